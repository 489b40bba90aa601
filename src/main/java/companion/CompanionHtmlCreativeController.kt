/*
 * Renders a companion from an HTML string through an MRAID ad controller and reports back to a
 * CompanionInteractor. At construction it starts collecting the controller's events in the scope.
 * Click-throughs go to onClick, dismissals go to onDismiss, and other events are ignored. load()
 * moves state from NONE to PROGRESS and then to SUCCESS or FAIL, passing any failure message to
 * the interactor. destroy() resets state to NONE.
 */
package companion

import ads.mraid.AdEvent
import ads.mraid.AttachMode
import ads.mraid.MraidAdController
import ads.mraid.MraidAdControllerImpl
import android.content.Context
import android.view.View
import app.ad.AdResult
import app.ad.TaskState
import io.voodoo.adn.sdk.internal.core.ad.vast.render.companion.CompanionRenderer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import ad.model.AdFormat

internal class CompanionHtmlCreativeController(
    private val context: Context,
    private val content: String,
    private val interactor: CompanionInteractor,
    private val controller: MraidAdController = MraidAdControllerImpl(context, AdFormat.Interstitial),
    scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
) : CompanionRenderer {

    init {
        controller.events.onEach {
            if (it == AdEvent.ClickThrough) {
                interactor.onClick()
            } else if (it == AdEvent.Dismiss) {
                interactor.onDismiss()
            }
        }.launchIn(scope)
        controller.setTag("AdCompanionPlayable")
    }

    /**
     * Callers can read this, but only load() and destroy() change it.
     */
    override var state: TaskState = TaskState.NONE
        private set

    override val view: View
        get() = controller.view

    override suspend fun load() {
        state = TaskState.PROGRESS
        when (val result = controller.load(content, AttachMode.None)) {
            is AdResult.Failure -> {
                state = TaskState.FAIL
                interactor.onFailure(result.valueAsString())
            }

            is AdResult.Success -> {
                state = TaskState.SUCCESS
            }
        }
    }

    override fun destroy() {
        controller.destroy()
        state = TaskState.NONE
    }

    override fun show() {
        controller.show()
    }
}
