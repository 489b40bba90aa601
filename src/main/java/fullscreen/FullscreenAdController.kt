package fullscreen

import app.ad.Destroyable
import io.voodoo.adn.sdk.internal.core.fullscreen.vast.ControllerEvent
import kotlinx.coroutines.flow.Flow

/**
 * Drives what a fullscreen ad screen shows and reports what happens on it through [events].
 */
internal interface FullscreenAdController : Destroyable {
    val events: Flow<ControllerEvent>

    /**
     * Starts the video; the screen calls it once its views are ready.
     */
    suspend fun showLinear()
}
