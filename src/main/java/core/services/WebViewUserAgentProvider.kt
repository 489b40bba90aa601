/*
 * Supplies the device WebView's default user agent, falling back to a fixed browser string if
 * reading it throws.
 */
package core.services

import android.content.Context
import android.webkit.WebSettings

class WebViewUserAgentProvider(val context: Context) : UserAgentProvider {
    private companion object {
        const val DEFAULT_USER_AGENT = "Mozilla/5.0 (Linux; Android 12; Pixel 6 " +
                "Build/SD1A.210817.023; wv) AppleWebKit/537.36 " +
                "(KHTML, like Gecko) Version/4.0 Chrome/94.0.4606.71 " +
                "Mobile Safari/537.36"
    }

    /**
     * Lazy, so the lookup runs on the first call only, and later calls reuse its result or the
     * fallback.
     */
    private val userAgent = lazy {
        try {
            WebSettings.getDefaultUserAgent(context)
        } catch (_: Exception) {
            DEFAULT_USER_AGENT
        }
    }

    private val userAgentValue: String
        get() = userAgent.value

    override operator fun invoke(): String {
        return userAgentValue
    }
}
