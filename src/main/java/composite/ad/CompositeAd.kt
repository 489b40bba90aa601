package composite.ad

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import model.Ad

/**
 * Ad mapped from internal domain response
 *
 * @property impTrackers Impression tracking urls
 * @property creatives List of creatives
 */
@Serializable
@SerialName("io.voodoo.adn.sdk.internal.core.ad.composite.model.CompositeAd")
internal class CompositeAd(
    @SerialName("imptrackers")
    val impTrackers: List<String>,
    val creatives: List<CompositeAdCreative>,
) {

    // Creatives with an unknown type are dropped
    fun toModel(): Ad = Ad(
        impTrackers = impTrackers,
        creatives = creatives.mapNotNull { it.toModel() },
    )

}
