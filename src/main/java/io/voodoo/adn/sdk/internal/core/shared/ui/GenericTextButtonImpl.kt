/*
 * A text button styled from a TextLayout: it sets the text colour and size, then draws a 1 dp
 * border in the text colour and a fill in the background colour on its existing GradientDrawable
 * background.
 */
package io.voodoo.adn.sdk.internal.core.shared.ui

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import ads.ui.AdRenderable
import ads.ui.dpToPx
import app.ad.TextLayout

class GenericTextButtonImpl(context: Context, attrs: AttributeSet?):
    AppCompatTextView(context, attrs),
    AdRenderable
{

    override fun setRenderData(render: TextLayout) {
        runCatching {
            setTextColor(render.textColor)
            textSize = render.textSize.toFloat()

            (background as GradientDrawable).apply {
                // mutate keeps the stroke and colour changes from reaching other views that share
                // the drawable's constant state.
                mutate()
                setStroke(1.dpToPx(), render.textColor)
                setColor(render.backgroundColor)
            }
        }
    }

    override fun setVisible(visible: Boolean) {
        isVisible = visible
    }

    override val viewId: Int get() = id

    fun setOnClick(onClick: () -> Unit) {
        setOnClickListener { onClick() }
    }
}
