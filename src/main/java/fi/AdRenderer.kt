package fi

import android.view.View
import androidx.lifecycle.Lifecycle
import app.ad.Destroyable
import th.AdConfig

/**
 * The screen part of a composite ad: shows one creative view at a time with its buttons.
 */
internal interface AdRenderer : Destroyable {
    fun bind(adConfig: AdConfig, adInteractor: AdInteractor)
    fun showAd(adView: View, index: Int)
    fun hide()
    fun bindLifecycle(lifecycle: Lifecycle)
}
