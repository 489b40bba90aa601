package core.services

import io.ktor.client.plugins.UserAgent

internal object ContentNegotiationInstaller {
    /**
     * Sets the UserAgent plugin's agent from the shared provider when the client is built.
     */
    fun installUserAgent(config: UserAgent.Config) {
        config.agent = getUserAgentProvider().invoke()
    }

}
