package app.ad

/**
 * Where a countdown button's click zone sits: [ratio] while counting down, [ratioOverride] once the
 * button is hidden again (null keeps the first one).
 */
class ClickRatio(private val ratio: Float, private val override: Float? = null) {
    fun ratio(): Float = ratio

    fun ratioOverride(): Float? = override
}
