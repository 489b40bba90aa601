package ad.display

import io.voodoo.adn.sdk.open.AdnMediationType

/**
 * Gives read access to the current AdnMediationType value.
 */
interface MediationTypeSource {
    val mediationType: AdnMediationType
}
