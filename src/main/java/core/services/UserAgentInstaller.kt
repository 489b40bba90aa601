/*
 * Sets the Ktor client's user agent from the shared provider.
 */
package core.services

import io.ktor.client.plugins.UserAgentConfig

internal object UserAgentInstaller {
    fun installUserAgent(config: UserAgentConfig) {
        config.agent = getUserAgentProvider().invoke()
    }

}
