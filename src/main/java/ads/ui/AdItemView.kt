package ads.ui

import app.ad.IconLayoutBase

/**
 * Positioned by alignItem using viewId and IconLayoutBase alignment and margins.
 */
internal interface AdItemView {
    fun dismiss()
    val viewId: Int
    fun setRenderData(model: IconLayoutBase)
    fun onAttached()
    fun setVisible(visible: Boolean)
}
