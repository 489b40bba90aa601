/*
 * Callbacks through which a companion renderer reports load failures, clicks and dismissals.
 */
package companion

interface CompanionInteractor {
    fun onFailure(message: String)
    fun onClick()
    fun onDismiss()
}
