package app.capability

import engine.Capability

object WebSocketCapability : Capability<Unit> {

    /**
     * Fixed name replaces the default object toString, which includes a hash.
     */
    override fun toString(): String = "WebSocketCapability"
}
