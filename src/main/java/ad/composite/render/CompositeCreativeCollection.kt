/*
 * Builds one controller per creative of an ad, in the ad's order, and hands them out by position,
 * with index zero as the primary. loadAd swaps in a new list and leaves the previous controllers
 * alone, while destroy tears every controller down and empties the list.
 */
package ad.composite.render

import android.content.Context
import app.ad.Destroyable
import model.Ad
import ads.model.CompositeCreative
import ads.model.CreativeType

/**
 * Collection of Creatives.
 * [Ad] contains multiple [CompositeCreative]s.
 * For each one, this [CompositeCreativeCollection] holds corresponding [CompositeCreativeController]
 */
internal class CompositeCreativeCollection : Destroyable {

    private var controllers: List<CompositeCreativeController> = emptyList()

    /**
     * The when has no else branch and is used as an expression, so each CreativeType value needs
     * its own branch here to compile.
     */
    private fun createController(
        context: Context,
        item: CompositeCreative,
        interactor: CompositeAdInteractor
    ) =
        when (item.type) {
            CreativeType.HTML -> CompositeHtmlCreativeController(context, item, interactor)
            CreativeType.IMAGE -> CompositeImageCreativeController(context, item, interactor)
        }

    /**
     * With three controllers this gives the ones at indices 1 and 2; with one or none it gives an
     * empty list.
     */
    fun getRemaining(): List<CompositeCreativeController> =
        if (controllers.size > 1) controllers.subList(1, controllers.size) else emptyList()

    override fun destroy() {
        controllers.forEach { it.destroy() }
        controllers = emptyList()
    }

    fun loadAd(context: Context, ad: Ad, interactor: CompositeAdInteractor) {
        controllers = ad.creatives.map { creative -> createController(context, creative, interactor) }
    }

    fun getController(index: Int) = controllers.getOrNull(index)
    fun getPrimary() = controllers.getOrNull(0)
    /**
     * getOrNull returns null for an out-of-range index, for example index 0 giving -1, instead of
     * throwing.
     */
    fun getPreviousController(currentIndex: Int) = controllers.getOrNull(currentIndex - 1)
}
