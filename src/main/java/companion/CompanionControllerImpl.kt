/*
 * Connects a companion's markup to a renderer. load() and present() pass straight through to the
 * renderer. That renderer got this object as its listener at construction, so its callbacks come
 * back through onShown, onClickThrough, onDismiss, onError and onPrivacyClick. The callbacks make
 * tracker calls and emit CompanionEvent values on a shared flow, launching each emission in the
 * scope. clickTracked limits click tracking, and complete() releases the renderer and records
 * completion.
 */
package companion

import app.ad.TaskState
import app.tracking.Tracker
import model.VastAdConfig
import model.Creative.Companion as CreativeMarkup
import core.services.UrlOpener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

internal class CompanionControllerImpl(
    private val companion: CreativeMarkup,
    private val renderer: Creative,
    private val externalLinkHandler: UrlOpener,
    private val vastAdConfig: VastAdConfig,
    private val tracker: Tracker = Tracker.create(companion),
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
) : CompanionController {
    private var clickTracked = false
    /**
     * With no replay, an event emitted while nothing is collecting is dropped rather than kept for
     * later collectors.
     */
    private val _eventSink = MutableSharedFlow<CompanionEvent>()
    override val events: Flow<CompanionEvent> = _eventSink

    init {
        renderer.initialize(vastAdConfig, this)
    }

    override val state: TaskState
        get() = renderer.state

    override suspend fun load() {
        renderer.loadCreative(companion)
    }

    override suspend fun present() {
        renderer.show()
    }

    override fun destroy() {
        runCatching {
            // Once the scope is cancelled, events raised later are launched in a cancelled scope
            // and never reach collectors.
            scope.cancel()
            renderer.destroy()
            clickTracked = false
        }
    }

    override fun onPrivacyClick() {
        externalLinkHandler.open(vastAdConfig.privacyUrl)
    }

    override fun onShown() {
        tracker.trackImpression()
        emitEvent(CompanionEvent.Displayed)
    }

    override fun onClickThrough() {
        // Without a click-through URL nothing happens here, not even click tracking.
        companion.clickThroughUrl()?.let {
            // The click is tracked only once, on the first click-through.
            if (!clickTracked) {
                tracker.trackClick()
                clickTracked = true
            }
            externalLinkHandler.open(it)
            emitEvent(CompanionEvent.ClickThrough)
        }
    }

    override fun onDismiss() {
        emitEvent(CompanionEvent.Dismiss)
    }

    override fun onError(message: String) {
        emitEvent(CompanionEvent.Error(message))
    }

    override fun complete() {
        renderer.release()
        // Setting clickTracked means a later onClickThrough() tracks no click.
        clickTracked = true
        tracker.trackCompletion()
    }

    /**
     * Launching lets the non-suspending listener callbacks emit on the suspending flow.
     */
    private fun emitEvent(event: CompanionEvent): Job = scope.launch {
        _eventSink.emit(event)
    }
}
