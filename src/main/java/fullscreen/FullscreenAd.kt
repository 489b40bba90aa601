/*
 * Declares a destroyable fullscreen ad that loads with a timeout and is then shown, plus the
 * callbacks it reports through.
 */
package fullscreen

import app.ad.AdContent
import app.ad.ClickCoordinate
import app.ad.Destroyable
import app.ad.TaskState

internal interface FullscreenAd : Destroyable {
    fun load(timeoutMs: Long)
    fun show()

    interface Listener {
        // coordinate defaults to null when no click position is passed.
        fun onClick(content: AdContent, coordinate: ClickCoordinate? = null)
        fun onShown()
        fun onClosed()
        fun onDismissed()
        fun onExpired()
        fun onAdRewarded()
        fun onImpression()
        fun onError(message: String)
        fun onLoadTimeout()
        fun onLoaded()
        fun onShowError(content: AdContent?, msg: String?)
        fun onVisibilityChanged(autoTransition: Boolean, state: TaskState)
    }
}
