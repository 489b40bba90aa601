package callback

import ad.display.AdData
import ad.display.AdErrorReason

/**
 * The outcome of one ad request.
 */
interface RequestAdCallback {
    fun onSuccess(adData: AdData)
    fun onError(reason: AdErrorReason)
}
