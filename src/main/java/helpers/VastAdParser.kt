package helpers

import app.ad.AdResult
import model.AdErrorCode
import model.VastResult

/**
 * The result holds either the parsed VastResult or an AdErrorCode.
 */
public interface VastAdParser {
    /**
     * Parses input [xml] into a [VastResult] model.
     */
    public suspend operator fun invoke(xml: String): AdResult<VastResult, AdErrorCode>
}
