/*
 * Ktor engine capability marker with no configuration and a readable toString.
 */
package app.capability

import io.ktor.client.engine.HttpClientEngineCapability

object WebSocketCapability : HttpClientEngineCapability<Unit> {

    override fun toString(): String = "WebSocketCapability"
}
