package app.ad

import androidx.annotation.DrawableRes

/**
 * The drawables of a control: [activeIcon] in its normal state, [inactiveIcon] in its other one
 * (the mute button when muted). A single icon stands for both.
 */
class IconList(
    @DrawableRes private val active: Int,
    @DrawableRes private val inactive: Int = active
) {
    fun activeIcon(): Int = active

    fun inactiveIcon(): Int = inactive
}
