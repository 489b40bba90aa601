/*
 * Builds a composite fullscreen ad; its controller gets the same activity and presentation data,
 * and the listener, which may be null, is handed to the ad.
 */
package composite

import android.app.Activity
import app.ad.AdPresentation
import fullscreen.FullscreenAd
import io.voodoo.adn.sdk.internal.core.fullscreen.composite.CompositeFullscreenAdControllerImpl
import io.voodoo.adn.sdk.internal.core.fullscreen.composite.CompositeFullscreenAdImpl

internal object CompositeFullscreenAdFactory {
    fun create(activity: Activity, data: AdPresentation, listener: FullscreenAd.Listener?): FullscreenAd =
        CompositeFullscreenAdImpl(activity, CompositeFullscreenAdControllerImpl(activity, data), listener)
}
