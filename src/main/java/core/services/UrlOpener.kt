package core.services

/**
 * Obtain an instance through createUrlOpener.
 */
interface UrlOpener {
    /**
     * Opens an URL using an appropriate way and returns
     * if was able to perform the open op.
     */
    fun open(url: String): Boolean
}
