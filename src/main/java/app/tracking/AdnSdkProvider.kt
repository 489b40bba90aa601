package app.tracking

import sdk.api.SdkCoreApi
import sdk.internal.SdkCore

/**
 * Holds the SDK core and the object graph built over it, one of each per process.
 */
internal object AdnSdkProvider {
    private val sdkCore = SdkCore()
    private val injector by lazy { SdkInjector(sdkCore) }

    fun getSdkCore(): SdkCore = sdkCore

    /** Initializing the core also sets the application context that the services read. */
    fun getInitializer(): SdkCoreApi = sdkCore

    fun getSdkInjector(): SdkInjector = injector
}
