/*
 * Parses an ad request into AdData through the repository off the main thread, then reports
 * onSuccess or onError to the callback on the main dispatcher.
 */
package controller

import ad.display.AdData
import ad.display.AdErrorReason
import app.tracking.AdnSdkProvider
import common.result.Result
import callback.RequestAdCallback
import io.voodoo.adn.sdk.open.AdnAdRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import repository.AdRepository

class RequestAdController(
    private val requestAdCallback: RequestAdCallback,
    private val adRepository: AdRepository = AdnSdkProvider.getSdkInjector().getAdRepository(),
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)
) {
    fun execute(adRequest: AdnAdRequest) {
        scope.launch {
            val result = adRepository.parseBid(adRequest)
            // Only the callback delivery switches to Main. The parse itself stays on the scope's
            // dispatcher.
            withContext(Dispatchers.Main) {
                when (result) {
                    is Result.Success -> result.data.deliver()
                    is Result.Error -> notifyError()
                }
            }
        }
    }

    /**
     * A success that carries null data is treated as a failure.
     */
    private fun AdData?.deliver() {
        this?.also { requestAdCallback.onSuccess(it) } ?: notifyError()
    }

    /**
     * Every failure maps to PARSE_RESPONSE_ERROR, whatever the repository's error was.
     */
    private fun notifyError() {
        requestAdCallback.onError(AdErrorReason.PARSE_RESPONSE_ERROR)
    }
}
