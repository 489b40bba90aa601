/*
 * Defines the closed set of events a composite fullscreen ad reports; handleEvent covers every
 * case in one when.
 */
package io.voodoo.adn.sdk.internal.core.fullscreen.composite

import app.ad.AdContent
import app.ad.TaskState

sealed class CompositeEvent {
    data object Impression : CompositeEvent()
    data class AdTransition(
        val assetRenderState: TaskState
    ) : CompositeEvent()

    data class ClickThrough(val assetType: AdContent) : CompositeEvent()
    data object Dismiss : CompositeEvent()
}
