/*
 * Loads a VastAd from markup, reporting failures as AdErrorCode results.
 */
package helpers

import app.ad.AdResult
import model.AdErrorCode
import model.VastAd

public interface VastAdLoader {
    public suspend operator fun invoke(markup: String): AdResult<VastAd, AdErrorCode>
}
