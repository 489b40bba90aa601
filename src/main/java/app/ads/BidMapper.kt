/*
 * Turns the raw fields of a bid response into typed ad display settings. The three public entry
 * points only delegate to private helpers: the ad markup is checked to be VAST, a nullable
 * ConfigModel is expanded field by field into an AdLayoutConfig, and an orientation string is
 * matched against Orientation codes. Each lookup helper returns null for a null, unknown or
 * unparseable input. A partial or absent config therefore still yields a layout whose missing
 * settings are null, and only the ad-type check can throw.
 */
package app.ads

import android.graphics.Color
import ad.display.AdLayoutConfig
import ad.display.CloseButtonConfig
import ad.display.CloseButtonType
import ad.display.ClickableRatio
import ad.display.DelayOption
import ad.display.LearnMoreButtonConfig
import ad.display.Orientation
import ad.display.ProgressbarConfig
import ad.display.SkipButtonBase
import ad.display.SkipButtonConfig
import ad.display.SkipPosition
import ad.display.SkipSize
import app.ad.AdFormat

object BidMapper {

    @Throws(Exception::class)
    fun parseAdType(adm: String) = parseVastType(adm)

    fun toLayoutConfig(lc: ConfigModel?) = buildLayoutConfig(lc)

    fun toOrientation(sor: String?) = findOrientation(sor)

    @Throws(Exception::class)
    private fun parseVastType(adm: String) = if (adm.startsWith("<VAST", true))
        AdFormat.VAST else throw Exception("Unknown Ad type")

    /**
     * A null lc gives every helper a null input, so every setting in the result is null. Arguments
     * are passed by position, so each list must follow its constructor's parameter order.
     */
    private fun buildLayoutConfig(lc: ConfigModel?): AdLayoutConfig {
        val scbc = parseColor(lc?.scbc)
        val fs = parseBoolean(lc?.fs)
        val cbp = findSkipPosition(lc?.cbp)
        val cbs = findSkipSize(lc?.cbs)
        val cbc = parseColor(lc?.cbc)
        val cbt = findCloseButtonType(lc?.cbt)
        val cbde = findDelayOption(lc?.cbde)
        val cbcr = findClickableRatio(lc?.cbcr)
        val cb = CloseButtonConfig(
                cbp,
                cbs,
                cbc,
                cbt,
                cbde,
                cbcr
        )
        val sbp = findSkipPosition(lc?.sbp)
        val sbs = findSkipSize(lc?.sbs)
        val sbc = parseColor(lc?.sbc)
        val sbt = findCloseButtonType(lc?.sbt)
        val sbde = findDelayOption(lc?.sbde)
        val sbcr = findClickableRatio(lc?.sbcr)
        val sbe = parseBoolean(lc?.sbe)
        // The skip button goes through the same six lookups as the close button, plus the sbe
        // flag.
        val sb = SkipButtonConfig(
                sbp,
                sbs,
                sbc,
                sbt,
                sbde,
                sbcr,
                sbe
        )
        val mbp = findSkipPosition(lc?.mbp)
        val mbs = findSkipSize(lc?.mbs)
        val mbc = parseColor(lc?.mbc)
        // mb and ib reuse SkipButtonBase, carrying only the position, size and color
        // results.
        val mb = SkipButtonBase(
                mbp,
                mbs,
                mbc
        )
        val ibp = findSkipPosition(lc?.ibp)
        val ibs = findSkipSize(lc?.ibs)
        val ibc = parseColor(lc?.ibc)
        val ib = SkipButtonBase(
                ibp,
                ibs,
                ibc
        )
        val lmbp = findSkipPosition(lc?.lmbp)
        val lmbs = findSkipSize(lc?.lmbs)
        val lmbc = parseColor(lc?.lmbc)
        val lmbtc = parseColor(lc?.lmbtc)
        val lmbe = parseBoolean(lc?.lmbe)
        val lmb = LearnMoreButtonConfig(
                lmbp,
                lmbs,
                lmbc,
                lmbtc,
                lmbe
        )
        val pbc = parseColor(lc?.pbc)
        val pbe = parseBoolean(lc?.pbe)
        val pb = ProgressbarConfig(
                pbc,
                pbe
        )
        return AdLayoutConfig(
                scbc,
                fs,
                cb,
                sb,
                mb,
                ib,
                lmb,
                pb
        )
    }

    /**
     * Only the exact strings "0" and "1" are recognised; "true", "false", blank and null all give
     * null, which leaves the setting unset rather than false.
     */
    private fun parseBoolean(value: String?) = when {
        value == "0" -> false
        value == "1" -> true
        else -> null
    }

    // Unparseable colors yield null instead of failing the whole mapping
    private fun parseColor(value: String?) = runCatching {
        value?.let {
            // Color.parseColor throws IllegalArgumentException on input it cannot read; for
            // example "#FF0000" yields 0xFFFF0000, while "notacolor" throws and ends up as null.
            Color.parseColor(it)
        }
    }.getOrNull()

    private fun findOrientation(value: String?) = runCatching {
        value?.let {
            // Orientation is matched on its code property, while the enums below are matched on
            // value; the first equal entry wins and no match gives null.
            Orientation.entries.firstOrNull { item -> item.code == it }
        }
    }.getOrNull()

    private fun findSkipPosition(value: String?) = runCatching {
        value?.let {
            // The comparison uses equals, so for strings the input must equal the entry's value
            // exactly, including case.
            SkipPosition.entries.firstOrNull { item -> item.value == it }
        }
    }.getOrNull()

    private fun findSkipSize(value: String?) = runCatching {
        value?.let {
            SkipSize.entries.firstOrNull { item -> item.value == it }
        }
    }.getOrNull()

    private fun findClickableRatio(value: String?) = runCatching {
        value?.let {
            ClickableRatio.entries.firstOrNull { item -> item.value == it }
        }
    }.getOrNull()

    private fun findDelayOption(value: String?) = runCatching {
        value?.let {
            DelayOption.entries.firstOrNull { item -> item.value == it }
        }
    }.getOrNull()

    private fun findCloseButtonType(value: String?) = runCatching {
        value?.let {
            CloseButtonType.entries.firstOrNull { item -> item.value == it }
        }
    }.getOrNull()
}
