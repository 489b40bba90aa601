/*
 * Contract for one creative: load it by suspending or fire-and-forget, show it, and expose its
 * view and load state.
 */
package ad.composite.render

import android.view.View
import app.ad.AdResult
import app.ad.Destroyable
import app.ad.TaskState

internal interface CompositeCreativeController: Destroyable {
    val view: View
    val state: TaskState
    fun loadAsync()
    suspend fun load(): AdResult<Unit, String>
    suspend fun show()
}
