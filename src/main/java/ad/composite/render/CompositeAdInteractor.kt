/*
 * Controllers report a dismissal, or a click tagged with its content kind, through this.
 */
package ad.composite.render

import app.ad.AdContent

internal interface CompositeAdInteractor {
    fun onClose()
    fun onClick(content: AdContent)
}
