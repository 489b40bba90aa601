/*
 * Defines SDK startup. initialize moves the status, isInitialized reads it,
 * setOnInitializedListener registers a hook for success, and awaitInitializationComplete suspends
 * until a final status is reached.
 */
package app.sdk

import android.content.Context
import io.voodoo.adn.sdk.open.AdnInitializationCallback
import io.voodoo.adn.sdk.open.AdnInitializationStatus
import io.voodoo.adn.sdk.open.AdnMediationType
import io.voodoo.adn.sdk.open.OnSdkInitializedListener

/**
 * The Adn SDK initialization contract
 */
internal interface SdkInitializer {
    suspend fun awaitInitializationComplete(): AdnInitializationStatus
    fun initialize(
        context: Context,
        mediationType: AdnMediationType,
        callback: AdnInitializationCallback?
    )

    fun setOnInitializedListener(listener: OnSdkInitializedListener)
    fun isInitialized(): Boolean
}
