/*
 * Contract for a view that renders an IconLayout, exposes the viewId that alignChild positions,
 * toggles visibility and drives a countdown.
 */
package ads.ui

import app.ad.Destroyable
import app.ad.IconLayout
import app.ad.IconMode
import adn.util.LifecycleBindable

internal interface AdChildView : Destroyable, LifecycleBindable {
    fun startCountdown()
    fun setRenderData(model: IconLayout)
    val viewId: Int
    fun applyClickRatioOverride()
    fun setCountdown(durationMs: Long, mode: IconMode)
    fun setTag(tag: String)
    fun setVisible(visible: Boolean)
    fun finishCountdown()
}
