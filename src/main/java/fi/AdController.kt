package fi

import app.ad.AdResult
import app.ad.Destroyable
import io.voodoo.adn.sdk.internal.core.fullscreen.composite.CompositeEvent
import kotlinx.coroutines.flow.Flow

/**
 * Drives a composite ad: load it, then show it in a screen whose renderer is attached; what
 * happens is reported on events.
 */
internal interface AdController : Destroyable {
    val events: Flow<CompositeEvent>
    suspend fun load(): AdResult<Unit, String>
    fun canShow(): Boolean
    fun getOrientationIndex(): Int?
    fun attachRenderer(adRender: AdRenderer)
    suspend fun show()
}
