/*
 * Creates the WebView-based user agent provider from the application context for the lazy holder.
 */
package core.services

import adn.util.AppContextHolder.getAppContext

internal object UserAgentProviderInitializer : () -> WebViewUserAgentProvider {
    override operator fun invoke(): WebViewUserAgentProvider {
        return WebViewUserAgentProvider(getAppContext())
    }
}
