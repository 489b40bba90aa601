/*
 * Contract for a view rendering a TextLayout; alignRenderable positions it by viewId.
 */
package ads.ui

import app.ad.TextLayout

internal interface AdRenderable {
    fun setRenderData(model: TextLayout)
    val viewId: Int
    fun setVisible(visible: Boolean)
}
