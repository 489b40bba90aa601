package vast

import android.app.Activity
import app.ad.AdPresentation
import fullscreen.FullscreenAd
import helpers.createVastLoader
import io.voodoo.adn.sdk.internal.core.fullscreen.vast.VastFullscreenAdImpl

/**
 * Builds the VAST fullscreen ad with a VAST loader made for the given activity.
 */
internal object VastFullscreenAdFactory {
    fun create(activity: Activity, data: AdPresentation, listener: FullscreenAd.Listener?): FullscreenAd =
        VastFullscreenAdImpl(activity, data, listener, createVastLoader(activity))
}
