/*
 * Renders a companion image creative inside an AdView. load() feeds the markup to the view and
 * moves state from PROGRESS to SUCCESS or FAIL. Failures and clicks are reported to the
 * interactor.
 */
package companion

import android.content.Context
import android.view.View
import ads.ui.AdView
import app.ad.AdResult
import app.ad.TaskState
import io.voodoo.adn.sdk.internal.core.ad.vast.render.companion.CompanionRenderer

class CompanionImageCreativeController(
    private val context: Context,
    private val content: String,
    private val interactor: CompanionInteractor,
    private val adView: AdView = AdView(context)
) : CompanionRenderer {

    /**
     * The click listener is attached at construction, so clicks reach the interactor whether or
     * not load() has run.
     */
    init {
        adView.setOnClickListener(::onClick)
        adView.tag = "AdCompanionImage"
    }

    override val view: AdView
        get() {
            return adView
        }

    override var state: TaskState = TaskState.NONE
        private set

    override suspend fun load() {
        state = TaskState.PROGRESS
        when (val result = adView.loadContent(content)) {
            is AdResult.Failure -> {
                state = TaskState.FAIL
                // The failure value goes to the interactor as text, while state has already been
                // set to FAIL.
                interactor.onFailure(result.valueAsString())
            }

            is AdResult.Success -> state = TaskState.SUCCESS
        }
    }

    /**
     * Resetting to NONE makes state read the same after teardown as before any load.
     */
    override fun destroy() {
        adView.destroy()
        state = TaskState.NONE
    }

    override fun show() {
        adView.show()
    }

    private fun onClick(v: View?) {
        interactor.onClick()
    }
}
