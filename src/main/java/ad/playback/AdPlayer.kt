/*
 * Declares an ad player contract that exposes progress, error, first-frame and playing state as
 * flows, with URL loading, a mute switch, destruction and lifecycle binding.
 */
package ad.playback

import adn.util.LifecycleBindable
import app.ad.Destroyable
import ad.playback.PlaybackMessage
import kotlinx.coroutines.flow.StateFlow

interface AdPlayer : Destroyable, LifecycleBindable {
    val progressFlow: StateFlow<PlaybackMessage?>
    val errorFlow: StateFlow<String?>
    val firstFrameFlow: StateFlow<Boolean>
    fun load(url: String?)
    var isMuted: Boolean
    val isPlaying: StateFlow<Boolean>
}
