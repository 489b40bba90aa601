/*
 * Shows a static image creative in an AdView and forwards taps to the interactor as static-content
 * clicks. State moves from NONE to PROGRESS to the mapped load result, and loadAsync runs load on
 * a main-thread scope. destroy cancels that scope and detaches the listener before destroying the
 * view, so after destroy, loadAsync launches into a cancelled scope.
 */
package ad.composite.render

import android.content.Context
import ads.ui.AdView
import app.ad.AdContent
import app.ad.AdResult
import app.ad.TaskState
import app.ad.toTaskState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import ads.model.CompositeCreative

internal class CompositeImageCreativeController(
    private val context: Context,
    private val creative: CompositeCreative,
    private val interactor: CompositeAdInteractor,
    private val controller: AdView = AdView(context),
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
) : CompositeCreativeController {

    override var state: TaskState = TaskState.NONE
        private set(value) {
            field = value
        }

    init {
        // The listener is set once at construction and cleared in destroy.
        controller.setOnClickListener {
            interactor.onClick(AdContent.COMPOSITE_AD_STATIC)
        }
    }

    override suspend fun load(): AdResult<Unit, String> {
        // PROGRESS covers the whole suspended content load.
        state = TaskState.PROGRESS
        return controller.loadContent(creative.content).also { result ->
            state = result.toTaskState()
        }
    }

    override suspend fun show() {
        controller.show()
    }

    /**
     * Narrows the declared type to AdView, because the view is the controller itself.
     */
    override val view: AdView
        get() = controller

    override fun destroy() {
        state = TaskState.NONE
        // A pending load stops, and a later tap reports nothing.
        scope.cancel()
        controller.setOnClickListener(null)
        controller.destroy()
    }

    override fun loadAsync() {
        // Jobs launched here are cancelled when destroy cancels the scope.
        scope.launch { load() }
    }
}
