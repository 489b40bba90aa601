/*
 * Declares an MRAID ad's contract: a view to place, suspending HTML loading, show(), an event
 * stream, and destruction.
 */
package ads.mraid

import android.view.View
import app.ad.AdResult
import app.ad.Destroyable
import kotlinx.coroutines.flow.Flow

interface MraidAdController : Destroyable {

    fun setTag(value: String)

    val view: View

    suspend fun load(
        html: String,
        attachMode: AttachMode
    ): AdResult<Unit, String>

    fun show()

    val events: Flow<AdEvent>
}
