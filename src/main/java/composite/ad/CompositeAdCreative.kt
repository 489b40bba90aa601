package composite.ad

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import ads.model.CompositeCreative
import ads.model.CreativeType

/**
 * Ad creative mapped from internal domain response
 *
 * @property type Creative type proposed by server
 * @property content Creative content proposed by server
 * @property clickThrough Creative clickthrough proposed by server
 * @property clickTrackers Creative click trackers urls proposed by server
 */
@Serializable
@SerialName("io.voodoo.adn.sdk.internal.core.ad.composite.model.CompositeAdCreative")
internal class CompositeAdCreative(
    val type: String,
    val content: String,
    @SerialName("clickthrough")
    val clickThrough: String,
    @SerialName("clicktrackers")
    val clickTrackers: List<String>
) {

    /**
     * Returns null when CreativeType.fromType finds no match for the server type, so CompositeAd
     * can drop this creative instead of failing the whole ad.
     */
    fun toModel(): CompositeCreative? {
        val creativeType = CreativeType.fromType(type)

        return if (creativeType != null) {
            // Other fields are passed through unchanged; only the type is converted.
            CompositeCreative(
                type = creativeType,
                content = content,
                clickThrough = clickThrough,
                clickTrackers = clickTrackers,
            )
        } else {
            null
        }
    }

}
