package app.sdk

/**
 * Provide an SDK initializer
 */
internal object SdkInitializerProvider {

    /**
     * Always the same singleton, so every caller shares one initialization state.
     */
    fun getSdkInitializer(): SdkInitializer {
        return SdkInitializationManager
    }
}
