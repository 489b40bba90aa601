package app.sdk

import android.content.Context
import io.voodoo.adn.sdk.open.AdnInitializationCallback
import io.voodoo.adn.sdk.open.AdnInitializationStatus
import io.voodoo.adn.sdk.open.AdnMediationType
import io.voodoo.adn.sdk.open.OnSdkInitializedListener
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import logging.AdnLogger
import app.tracking.AdnSdkProvider

/**
 * The Adn SDK initialization manager
 */
internal object SdkInitializationManager : SdkInitializer {

    /**
     * Set on the first call and never reset, so a failed initialization is never retried.
     */
    private val initialized = AtomicBoolean(false)
    // Be default the SDK is not initialized
    private val statusFlow = MutableStateFlow(AdnInitializationStatus.NOT_INITIALIZED)
    private var onInitializedListener: OnSdkInitializedListener? = null

    private fun updateStatus(newStatus: AdnInitializationStatus): AdnInitializationStatus =
        newStatus.also { statusFlow.value = newStatus }

    /**
     * Suspends past NOT_INITIALIZED and INITIALIZING; if initialize() is never called, this never
     * returns.
     */
    override suspend fun awaitInitializationComplete(): AdnInitializationStatus {
        return statusFlow
            // We wait until the initialization when either failure or success will be complete
            .first {
                it == AdnInitializationStatus.INITIALIZED_SUCCESS ||
                        it == AdnInitializationStatus.INITIALIZED_FAILURE
            }
    }

    override fun initialize(
        context: Context,
        mediationType: AdnMediationType,
        callback: AdnInitializationCallback?
    ) {
        // We initialize the Adn SDK only once
        if (initialized.compareAndSet(false, true)) {
            // Status becomes INITIALIZED_SUCCESS before the callback and listener run, so
            // isInitialized() is already true inside them.
            try {
                // Update the current SDK status to INITIALIZING
                updateStatus(AdnInitializationStatus.INITIALIZING)
                // Initialize the Adn SDK
                AdnSdkProvider.getInitializer().init(context)
                // Set the mediation type
                AdnSdkProvider.getSdkCore().setMediationType(mediationType)
                // Update the SDK status to INITIALIZED_SUCCESS
                val status = updateStatus(AdnInitializationStatus.INITIALIZED_SUCCESS)
                // When the Adn SDK is initialized, we can notify the listener for initialization success
                callback?.onCompletion(status)
                // Notify the listener once the initialization succeeded
                onInitializedListener?.onComplete()
            } catch (e: Exception) {
                // Any errors during initialization must be logged
                AdnLogger.e("SdkInitializationManager", e)
                // Update the SDK status to INITIALIZED_FAILURE
                val status = updateStatus(AdnInitializationStatus.INITIALIZED_FAILURE)
                // When the Adn SDK is not initialized, we can notify the listener for initialization error
                callback?.onCompletion(status)
            }
        } else {
            // Initialization was already requested: report the current status
            callback?.onCompletion(statusFlow.value)
        }
    }

    /**
     * Only one pending listener is kept, and a later call replaces it. A listener stored here is
     * called only on success, never after failure.
     */
    override fun setOnInitializedListener(listener: OnSdkInitializedListener) {
        if (isInitialized()) {
            listener.onComplete()
        } else {
            onInitializedListener = listener
        }
    }

    /**
     * False while initializing and after a failure, not only before the first call.
     */
    override fun isInitialized(): Boolean =
        statusFlow.value == AdnInitializationStatus.INITIALIZED_SUCCESS
}
