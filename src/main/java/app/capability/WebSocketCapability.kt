package app.capability

import io.ktor.client.engine.HttpClientEngineCapability as Capability

object WebSocketCapability : Capability<Unit> {

    /**
     * Fixed name replaces the default object toString, which includes a hash.
     */
    override fun toString(): String = "WebSocketCapability"
}
