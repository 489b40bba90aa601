/*
 * Defines the closed set of events a fullscreen VAST controller publishes: errors and
 * click-throughs tagged by asset type, one-off lifecycle signals, and the handoff from the linear
 * ad to the companion.
 */
package io.voodoo.adn.sdk.internal.core.fullscreen.vast

import app.ad.AdContent
import app.ad.ClickCoordinate
import app.ad.TaskState

sealed class ControllerEvent {

    data class Error(val assetType: AdContent, val message: String?) : ControllerEvent()

    data object Complete : ControllerEvent()

    data object Skip : ControllerEvent()

    data object Impression : ControllerEvent()

    data object Dismiss : ControllerEvent()

    /**
     * autoTransition is true when the companion follows completion or a linear error, and false
     * when it follows a skip.
     */
    data class AdTransition(
        val autoTransition: Boolean,
        val assetRenderState: TaskState,
    ) : ControllerEvent()

    /**
     * Companion clicks are sent without a coordinate, so it stays null for them.
     */
    data class ClickThrough(
        val assetType: AdContent,
        val clickCoordinate: ClickCoordinate? = null,
    ) : ControllerEvent()
}
