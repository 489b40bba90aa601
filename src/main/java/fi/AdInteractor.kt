package fi

import app.ad.AdContent

/**
 * The user's actions on a composite ad, from its renderer and creatives.
 */
internal interface AdInteractor {
    fun openPrivacyPolicy()
    fun close()
    fun advance()
    fun onClick(assetType: AdContent)
}
