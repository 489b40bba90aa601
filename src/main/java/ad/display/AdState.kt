package ad.display

/**
 * Enumerates five ad lifecycle states, declared from NOT_LOADED through CLOSED.
 */
enum class AdState {
    NOT_LOADED,
    LOADING,
    LOADED,
    SHOWN,
    CLOSED
}
