/*
 * Contract for a companion creative that loads, presents, emits events, completes and is
 * destroyed.
 */
package companion

import app.ad.Destroyable
import app.ad.TaskState
import kotlinx.coroutines.flow.Flow

internal interface CompanionController : Destroyable, CreativeListener {
    val state: TaskState

    suspend fun load()

    val events: Flow<CompanionEvent>

    suspend fun present()

    fun complete()
}
