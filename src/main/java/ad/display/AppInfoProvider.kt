package ad.display

/**
 * Exposes the host app's version name and package name.
 */
interface AppInfoProvider {
    val appVersion: String
    val packageName: String
}
