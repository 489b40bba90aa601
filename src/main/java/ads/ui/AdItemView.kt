/*
 * Contract for a view rendering an IconLayoutBase; alignItem positions it by viewId.
 */
package ads.ui

import app.ad.IconLayoutBase

internal interface AdItemView {
    fun showActiveIcon()
    val viewId: Int
    fun setRenderData(model: IconLayoutBase)
    fun showInactiveIcon()
    fun setVisible(visible: Boolean)
}
