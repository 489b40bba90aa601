/*
 * An image button that takes its icon set and tint from an IconLayoutBase and can switch between
 * the active and inactive icons of that set. setRenderData stores the icons and shows the active
 * one; until it succeeds, both show methods do nothing.
 */
package io.voodoo.adn.sdk.internal.core.shared.ui

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.view.isVisible
import ads.ui.AdItemView
import app.ad.IconLayoutBase
import app.ad.IconList
import io.voodoo.adn.sdk.R.drawable as DrawableIds

class GenericIconButtonImpl(context: Context, attrs: AttributeSet?):
    AppCompatImageButton(context, attrs),
    AdItemView
{

    // Null until setRenderData succeeds.
    private var iconState: IconList? = null

    init {
        setBackgroundResource(DrawableIds.adn__icon_button_bgd)
    }

    override fun setRenderData(render: IconLayoutBase) {
        runCatching {
            iconState = render.icons

            // Shows the active icon right away; showInactiveIcon later switches to the inactive one.
            showActiveIcon()
            // The tint applies to whichever icon is shown later.
            imageTintList = ColorStateList.valueOf(render.tintColor)
        }
    }

    override fun setVisible(visible: Boolean) {
        isVisible = visible
    }

    override fun showInactiveIcon() {
        iconState?.inactiveIcon()?.let(::setImageResource)
    }

    override fun showActiveIcon() {
        iconState?.activeIcon()?.let(::setImageResource)
    }

    override val viewId: Int get() = id

    fun setOnClick(onClick: () -> Unit) {
        setOnClickListener { onClick() }
    }
}
