/*
 * Holds thirty nullable string fields that kotlinx.serialization maps to object keys by property
 * name, except bValue, which uses "b"; with no defaults, each key must be present when decoding.
 */
package app.ads

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The format records this serial name, not the class name, wherever it writes a type name.
 */
@Serializable
@SerialName("io.voodoo.adn.sdk.internal.data.model.Lc")
data class ConfigModel(
    val scbc: String?,
    val cbp: String?,
    val cbt: String?,
    val cbc: String?,
    val cbs: String?,
    val cbcr: String?,
    val cbde: String?,
    val sbp: String?,
    val sbt: String?,
    val sbc: String?,
    val sbs: String?,
    val sbcr: String?,
    val sbde: String?,
    val sbe: String?,
    val mbp: String?,
    val mbs: String?,
    val mbc: String?,
    @SerialName("b")
    val bValue: String?,
    val fs: String?,
    val ts: String?,
    val ibp: String?,
    val ibs: String?,
    val ibc: String?,
    val pbe: String?,
    val pbc: String?,
    val lmbp: String?,
    val lmbs: String?,
    val lmbc: String?,
    val lmbtc: String?,
    val lmbe: String?
) {
    /**
     * The serialization plugin adds serializer() to this companion.
     */
    companion object
}
