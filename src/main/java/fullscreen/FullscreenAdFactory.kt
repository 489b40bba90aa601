/*
 * Exposes a static create entry point returning FullscreenAdImpl, so callers see only the
 * FullscreenAd interface.
 */
package fullscreen

import android.app.Activity
import app.ad.AdPresentation

internal object FullscreenAdFactory {
    @JvmStatic
    fun create(activity: Activity, data: AdPresentation, listener: FullscreenAd.Listener?): FullscreenAd {
        return FullscreenAdImpl(activity, data, listener)
    }
}
