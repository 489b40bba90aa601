/*
 * Renders an HTML creative through an MRAID controller in interstitial format, and tracks load
 * progress in state. From construction onward, the controller's events are collected on a
 * main-thread scope: click-through and dismiss go to the interactor. load attaches the content to
 * the root and sets state from the result, and loadAsync runs load on the same scope.
 */
package ad.composite.render

import android.content.Context
import android.view.View
import ads.mraid.AdEvent
import ads.mraid.AttachMode
import ads.mraid.MraidAdController
import ads.mraid.MraidAdControllerImpl
import app.ad.AdContent
import app.ad.AdResult
import app.ad.TaskState
import app.ad.toTaskState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import ads.model.CompositeCreative
import ad.model.AdFormat

internal class CompositeHtmlCreativeController(
    private val context: Context,
    private val creative: CompositeCreative,
    private val interactor: CompositeAdInteractor,
    private val controller: MraidAdController = MraidAdControllerImpl(context, AdFormat.Interstitial),
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
) : CompositeCreativeController {

    override var state: TaskState = TaskState.NONE
        private set(value) {
            field = value
        }

    init {
        // Collection starts here and runs as long as the scope does; every other event is ignored.
        controller.events.onEach { event ->
            if (event == AdEvent.ClickThrough) {
                interactor.onClick(AdContent.COMPOSITE_AD_MRAID)
            } else if (event == AdEvent.Dismiss) {
                interactor.onClose()
            }
        }.launchIn(scope)
    }

    override suspend fun load(): AdResult<Unit, String> {
        // State reads PROGRESS while the load suspends, then whatever toTaskState maps the result
        // to.
        state = TaskState.PROGRESS
        return controller.load(creative.content, AttachMode.AttachToRoot).also { result ->
            state = result.toTaskState()
        }
    }

    override suspend fun show() {
        controller.show()
    }

    override val view: View
        get() = controller.view

    override fun destroy() {
        // Resets state so that it reads NONE after teardown.
        state = TaskState.NONE
        controller.destroy()
    }

    override fun loadAsync() {
        // The result is not returned to the caller; it can only be observed through state.
        scope.launch { load() }
    }
}
