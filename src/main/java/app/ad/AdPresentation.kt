/*
 * Holds what is needed to show one ad: its placement, markup, creative format, layout config and
 * an optional orientation, plus a privacy page address that falls back to a fixed default. The
 * companion builds one straight from AdData, mapping markup to adm and adType to creativeType.
 */
package app.ad

import ad.display.AdData
import ad.display.AdLayoutConfig
import ad.display.Orientation
import io.voodoo.adn.sdk.open.AdnAdPlacement

internal class AdPresentation(
    val placement: AdnAdPlacement,
    val adm: String,
    val creativeType: AdFormat,
    val layoutConfig: AdLayoutConfig,
    val orientation: Orientation? = null,
    val privacyUrl: String = "https://www.adnetwork.example/privacy"
) {
    companion object {
        /**
         * Copies the AdData fields across; privacyUrl keeps its default.
         */
        fun create(placement: AdnAdPlacement, ad: AdData): AdPresentation {
            return AdPresentation(placement, ad.markup, ad.adType, ad.layoutConfig, ad.orientation)
        }
    }
}
