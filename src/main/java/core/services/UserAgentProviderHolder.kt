/*
 * Hands out one lazily created WebView-based user agent provider.
 */
package core.services

fun getUserAgentProvider(): UserAgentProvider = getUserAgentProviderImpl()

private fun getUserAgentProviderImpl() = providerLazy.value

private val providerLazy: Lazy<WebViewUserAgentProvider> = lazy(UserAgentProviderInitializer)
