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

    fun toAdResponse(lc: ConfigModel?) = buildResponse(lc)

    fun toPlacement(sor: String?) = findFormat(sor)

    @Throws(Exception::class)
    private fun parseVastType(adm: String) = if (adm.startsWith("<VAST", true))
        AdFormat.VAST else throw Exception("Unknown Ad type")

    /**
     * A null lc still yields a complete config with every field null. Each field parses
     * independently, so one bad value nulls only itself.
     */
    private fun buildResponse(lc: ConfigModel?): AdLayoutConfig {
        val scbc = parseColor(lc?.scbc)
        val fs = parseBoolean(lc?.fs)
        val cbp = findSize(lc?.cbp)
        val cbs = findSource(lc?.cbs)
        val cbc = parseColor(lc?.cbc)
        val cbt = findQuality(lc?.cbt)
        val cbde = findCategory(lc?.cbde)
        val cbcr = findAction(lc?.cbcr)
        val cb = CloseButtonConfig(
                cbp,
                cbs,
                cbc,
                cbt,
                cbde,
                cbcr
        )
        val sbp = findSize(lc?.sbp)
        val sbs = findSource(lc?.sbs)
        val sbc = parseColor(lc?.sbc)
        // The skip button's type searches CloseButtonType, whereas the close button's uses
        // CloseButtonType via findQuality.
        val sbt = findPosition(lc?.sbt)
        val sbde = findCategory(lc?.sbde)
        val sbcr = findAction(lc?.sbcr)
        val sbe = parseBoolean(lc?.sbe)
        val sb = SkipButtonConfig(
                sbp,
                sbs,
                sbc,
                sbt,
                sbde,
                sbcr,
                sbe
        )
        val mbp = findSize(lc?.mbp)
        val mbs = findSource(lc?.mbs)
        val mbc = parseColor(lc?.mbc)
        // mb and ib reuse SkipButtonBase, carrying only the findSize, findSource and color
        // results.
        val mb = SkipButtonBase(
                mbp,
                mbs,
                mbc
        )
        val ibp = findSize(lc?.ibp)
        val ibs = findSource(lc?.ibs)
        val ibc = parseColor(lc?.ibc)
        val ib = SkipButtonBase(
                ibp,
                ibs,
                ibc
        )
        val lmbp = findSize(lc?.lmbp)
        val lmbs = findSource(lc?.lmbs)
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
     * Only exact "0" and "1" are recognized; "true", "", other text and null all give null.
     */
    private fun parseBoolean(value: String?) = when {
        value == "0" -> false
        value == "1" -> true
        else -> null
    }

    // Unparseable colors yield null instead of failing the whole mapping
    private fun parseColor(value: String?) = runCatching {
        value?.let {
            Color.parseColor(it)
        }
    }.getOrNull()

    /**
     * Lookups compare case-sensitively against the enum's code or value; no match or null input
     * gives null rather than an error.
     */
    private fun findFormat(value: String?) = runCatching {
        value?.let {
            Orientation.entries.firstOrNull { item -> item.code == it }
        }
    }.getOrNull()

    /**
     * findSize yields a SkipPosition and findSource a SkipSize, so go by the return type, not the
     * name, when adding fields.
     */
    private fun findSize(value: String?) = runCatching {
        value?.let {
            SkipPosition.entries.firstOrNull { item -> item.value == it }
        }
    }.getOrNull()

    private fun findSource(value: String?) = runCatching {
        value?.let {
            SkipSize.entries.firstOrNull { item -> item.value == it }
        }
    }.getOrNull()

    private fun findPosition(value: String?) = runCatching {
        value?.let {
            CloseButtonType.entries.firstOrNull { item -> item.value == it }
        }
    }.getOrNull()

    private fun findAction(value: String?) = runCatching {
        value?.let {
            ClickableRatio.entries.firstOrNull { item -> item.value == it }
        }
    }.getOrNull()

    private fun findCategory(value: String?) = runCatching {
        value?.let {
            DelayOption.entries.firstOrNull { item -> item.value == it }
        }
    }.getOrNull()

    private fun findQuality(value: String?) = runCatching {
        value?.let {
            CloseButtonType.entries.firstOrNull { item -> item.value == it }
        }
    }.getOrNull()
}
