package helpers

import app.ad.AdResult
import model.AdErrorCode
import model.VastAd as LoadedVastAd

public interface VastAdLoader {
    /**
     * The result holds either the loaded ad or an AdErrorCode.
     */
    public suspend operator fun invoke(url: String): AdResult<LoadedVastAd, AdErrorCode>
}
