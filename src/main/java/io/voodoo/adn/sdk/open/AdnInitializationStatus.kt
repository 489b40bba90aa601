/*
 * Where SDK initialization stands: not started, running, succeeded or failed.
 */
package io.voodoo.adn.sdk.open

enum class AdnInitializationStatus {
    NOT_INITIALIZED,
    INITIALIZING,
    INITIALIZED_SUCCESS,
    INITIALIZED_FAILURE
}
