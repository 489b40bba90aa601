/*
 * Supplies the app version and package name from the given Context, reading both once at
 * construction.
 */
package ad.display

import android.content.Context

class DefaultAppInfo(
    private val context: Context
) : AppInfoProvider {
    /**
     * A failed package lookup or a null version name gives "".
     */
    override val appVersion: String = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (_: Exception) {
        ""
    }

    override val packageName: String = context.packageName
}
