/*
 * Produces a bid token for a placement and reports it through the callback's onComplete, passing
 * either the token or an encoded error string. execute() runs on the scope, waits for SDK
 * initialization, and only then asks the lazily fetched service to build the token.
 */
package controller

import app.misadex.encodeError
import app.sdk.SdkInitializer
import app.sdk.SdkInitializerProvider
import app.tracking.AdnSdkProvider
import app.tracking.SdkInjector
import common.result.Result
import io.voodoo.adn.sdk.open.AdnAdError
import io.voodoo.adn.sdk.open.AdnAdPlacement
import io.voodoo.adn.sdk.open.AdnMisaDexCallback
import io.voodoo.adn.sdk.open.AdnInitializationStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import repository.BidTokenService

internal class MisaDexController(
    private val misaDexLoadCallback: AdnMisaDexCallback,
    private val sdkInitializer: SdkInitializer = SdkInitializerProvider.getSdkInitializer(),
    private val sdkInjector: SdkInjector = AdnSdkProvider.getSdkInjector(),
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)
) {

    /**
     * It is first resolved only after initialization has succeeded in execute().
     */
    private val misaDexService: BidTokenService by lazy { sdkInjector.getMisaDexService() }

    fun execute(adPlacement: AdnAdPlacement) {
        scope.launch {
            // Any status other than INITIALIZED_SUCCESS ends the request early with
            // SDK_INIT_FAILURE, without touching the service.
            if (sdkInitializer.awaitInitializationComplete() != AdnInitializationStatus.INITIALIZED_SUCCESS) {
                invokeError(AdnAdError.SDK_INIT_FAILURE.toString())
                return@launch
            }

            when (val result = misaDexService.buildMisaDex(adPlacement)) {
                is Result.Success -> result.data.also(::invokeToken)
                is Result.Error -> invokeError(
                    result.exception.message ?: AdnAdError.BID_TOKEN_ERROR.toString()
                )
            }
        }
    }

    /**
     * Errors share onComplete with tokens, so the caller receives them in encoded form.
     */
    private fun invokeError(message: String) {
        misaDexLoadCallback.onComplete(encodeError(message))
    }

    /**
     * This runs on the scope's dispatcher, which is IO by default, not the main thread.
     */
    private fun invokeToken(token: String) {
        misaDexLoadCallback.onComplete(token)
    }
}
