package ad.display

import io.voodoo.adn.sdk.open.AdnMediationType

/**
 * Settable mediation type holder that starts at NONE until assigned.
 */
class MutableMediationType : MediationTypeSource {
    override var mediationType: AdnMediationType = AdnMediationType.NONE
}
