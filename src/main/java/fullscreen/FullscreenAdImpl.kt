/*
 * Forwards to a fullscreen ad chosen by the presentation's creative type. load launches on a
 * main-dispatcher scope, which builds the VAST or composite delegate and passes it the timeout.
 * show and destroy forward to that delegate, so show does nothing until the launched load has run.
 * destroy cancels the scope first, dropping a load that has not started.
 */
package fullscreen

import android.app.Activity
import app.ad.AdFormat
import app.ad.AdPresentation
import composite.CompositeFullscreenAdFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import vast.VastFullscreenAdFactory

internal class FullscreenAdImpl(
    private val activity: Activity,
    private val data: AdPresentation,
    var listener: FullscreenAd.Listener?
) :
    FullscreenAd {
    private var delegate: FullscreenAd? = null
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)

    // Picks the concrete ad implementation for the creative type.
    private fun createDelegate() {
        // This when has no else, so every AdFormat value needs its own branch here.
        delegate = when (data.creativeType) {
            AdFormat.VAST -> VastFullscreenAdFactory.create(activity, data, listener)
            AdFormat.COMPOSITE -> CompositeFullscreenAdFactory.create(activity, data, listener)
        }
    }

    override fun destroy() {
        scope.cancel()
        delegate?.destroy()
    }

    override fun load(timeoutMs: Long) {
        scope.launch {
            createDelegate()
            delegate?.load(timeoutMs)
        }
    }

    override fun show() {
        delegate?.show()
    }

}
