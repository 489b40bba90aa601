/*
 * Runs a fullscreen VAST ad: the linear player plays first, and the companion is presented after
 * the linear ad completes, fails or is skipped, or the ad is dismissed when no usable companion
 * exists. The collectors started in init receive both players' events, report them to the tracker
 * and republish them as ControllerEvents on a shared flow. Boolean flags make the linear start,
 * the companion handoff and the impression happen once each, and the click flag changes what
 * completion does. destroy cancels the scope, tears both players down and clears the flags.
 */
package io.voodoo.adn.sdk.internal.core.fullscreen.vast

import app.ad.AdContent
import app.ad.ClickCoordinate
import app.ad.TaskState
import companion.CompanionEvent
import companion.CompanionController
import model.AdErrorCode
import fullscreen.FullscreenAdController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import model.VastAdConfig
import model.VastAd
import ad.playback.LinearAdController
import ad.playback.PlaybackEvent
import tracking.VastTracker

internal class VastFullscreenAdControllerImpl(
    ad: VastAd,
    private val linearController: LinearAdController,
    private val companionController: CompanionController?,
    private val vastAdConfig: VastAdConfig,
    private val tracker: VastTracker = VastTracker.create(ad),
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main),
) : FullscreenAdController {

    override val events: Flow<ControllerEvent>
        get() = eventFlow

    private var linearStarted: Boolean = false
    private var companionStarted: Boolean = false
    private var impressionSent: Boolean = false
    private var clicked: Boolean = false

    /**
     * With no replay and no buffer, an event emitted while nobody collects events is dropped, and
     * emit suspends until every current collector has taken it.
     */
    private val eventFlow = MutableSharedFlow<ControllerEvent>()

    init {
        // The linear events are collected from construction onward, before showLinear is called.
        scope.launch {
            linearController.observeEvents().collect(LinearEventCollector())
        }
        companionController?.let {
            scope.launch {
                it.events.collect(CompanionEventCollector())
            }
        }
    }

    private suspend fun onLinearComplete() {
        tracker.trackCompletion()
        emitEvent(event = ControllerEvent.Complete)

        // With a forced skip and no click-through, completion stops here and the companion waits
        // for the skip button.
        if (vastAdConfig.waitsForSkip() && !clicked) {
            return
        }

        // Completion counts as an automatic transition, unlike a skip.
        showCompanion(autoTransition = true)
    }

    /**
     * Reached only when there is no companion or it failed, so this path does not call
     * trackDismiss as the companion's own Dismiss does.
     */
    private fun dismiss() {
        companionController?.destroy()
        emitEvent(event = ControllerEvent.Dismiss)
    }

    /**
     * Each emit runs in its own coroutine, so callers never suspend while a collector is slow.
     */
    private fun emitEvent(event: ControllerEvent) = scope.launch {
        eventFlow.emit(event)
    }

    private inner class LinearEventCollector : FlowCollector<PlaybackEvent> {
        override suspend fun emit(value: PlaybackEvent) {
            when (value) {
                is PlaybackEvent.ErrorEvent -> {
                    tracker.trackError(errorCode = AdErrorCode.VastLinearError)

                    emitEvent(event = ControllerEvent.Error(assetType = AdContent.VAST_MAIN, message = value.message))
                    // A linear error still hands off to the companion, or dismisses the ad if
                    // there is none.
                    showCompanion(autoTransition = true)
                }

                is PlaybackEvent.ClickThroughEvent -> {
                    handleClickThrough(clickCoordinate = value.clickCoordinate)
                }

                PlaybackEvent.SkipEvent -> {
                    emitEvent(event = ControllerEvent.Skip)

                    showCompanion(autoTransition = false)
                }

                PlaybackEvent.CompleteEvent -> {
                    onLinearComplete()
                }

                PlaybackEvent.DisplayedEvent -> {
                    checkImpression()
                }
            }
        }
    }

    private inner class CompanionEventCollector : FlowCollector<CompanionEvent> {
        override suspend fun emit(value: CompanionEvent) {
            when (value) {
                is CompanionEvent.Error -> {
                    tracker.trackError(errorCode = AdErrorCode.VastCompanionError)

                    emitEvent(
                        event = ControllerEvent.Error(
                            assetType = AdContent.VAST_COMPANION,
                            message = value.message,
                        ),
                    )
                }

                is CompanionEvent.ClickThrough -> {
                    // Unlike a linear click, this path neither tracks the click nor sets clicked.
                    emitEvent(event = ControllerEvent.ClickThrough(assetType = AdContent.VAST_COMPANION))
                }

                CompanionEvent.Dismiss -> {
                    // This is the only path that reports a dismiss to the tracker.
                    tracker.trackDismiss()

                    emitEvent(event = ControllerEvent.Dismiss)
                }

                CompanionEvent.Displayed -> {
                    checkImpression()
                }
            }
        }
    }

    /**
     * If trackImpression returns false, impressionSent stays false and the next Displayed from
     * either player tries again, e.g. linear displayed with false, then companion displayed with
     * true, gives one Impression.
     */
    private fun checkImpression() {
        if (impressionSent || !tracker.trackImpression()) {
            return
        }

        impressionSent = true

        emitEvent(event = ControllerEvent.Impression)
    }

    private fun handleClickThrough(clickCoordinate: ClickCoordinate?) {
        // Once set, completion shows the companion even when the config waits for the skip button.
        clicked = true
        tracker.trackClick()

        emitEvent(
            event = ControllerEvent.ClickThrough(
                assetType = AdContent.VAST_MAIN,
                clickCoordinate = clickCoordinate,
            ),
        )

        companionController?.complete()
    }

    /**
     * The first caller wins, so a skip after an error cannot present the companion twice.
     */
    private suspend fun showCompanion(autoTransition: Boolean) {
        if (companionStarted) {
            return
        }

        companionStarted = true

        val assetRenderState = companionController?.state

        // A missing companion gives a null state and goes to dismiss, as does FAIL; any other
        // state presents the companion.
        if (assetRenderState != null && assetRenderState != TaskState.FAIL) {
            scope.launch {
                companionController?.present()

                // The linear player is destroyed only after present returns.
                linearController.destroy()
            }
        } else {
            scope.launch {
                dismiss()
            }
        }


        // AdTransition is sent whenever a companion exists, even in FAIL, but never when there is
        // no companion.
        assetRenderState?.let {
            emitEvent(event = ControllerEvent.AdTransition(autoTransition, it))
        }
    }

    private suspend fun startLinear() {
        if (linearStarted) {
            return
        }

        linearStarted = true

        // Companion loading starts only after start returns.
        scope.launch {
            linearController.start()

            // load runs only after start returns, in the same coroutine.
            companionController?.load()
        }
    }

    override suspend fun showLinear() {

        startLinear()
    }

    override fun destroy() {
        // Cancelling first stops both collectors and any queued launches before the players are
        // destroyed.
        scope.cancel()

        linearController.destroy()
        companionController?.destroy()

        linearStarted = false
        companionStarted = false

        clicked = false
        impressionSent = false
    }
}
