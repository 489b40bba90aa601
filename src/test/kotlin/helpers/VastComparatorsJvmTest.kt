package helpers

import model.CompanionResource
import model.Creative
import model.CreativeWrapper
import model.MediaFile
import model.VastAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class VastComparatorsJvmTest {
    private fun media(w: Int?, h: Int?, bitrate: Int? = null, min: Int? = null, max: Int? = null) =
        MediaFile("http://127.0.0.1/m", "video/mp4", null, w, h, bitrate, min, max)

    private val companion = Creative.Companion(null, 1, 1, CompanionResource.Html("<p/>"), null, emptyList(), emptyList())

    private fun ad(w: Int?, h: Int?, withCompanion: Boolean = false) =
        VastAd(null, emptyList(), emptyList(), if (withCompanion) listOf(companion) else emptyList(), width = w, height = h)

    @Test
    fun sizeRulesPreferTheAreaAndRatioClosestToTheScreen() {
        val byScreen = mediaFileComparator(0.0, null, 1000, 1000)
        // same ratio: the area nearer 1000x1000 wins
        assertTrue(byScreen.compare(media(900, 900), media(300, 300)) < 0)
        // equal distances both ways: the smaller size wins
        assertTrue(byScreen.compare(media(500, 1000), media(1500, 1000)) < 0)
        // a file without a size loses
        assertTrue(byScreen.compare(media(null, 720), media(300, 300)) > 0)
        // without a screen size nothing counts
        assertEquals(0, mediaFileComparator(0.0, null, null, null).compare(media(900, 900), media(300, 300)))
    }

    @Test
    fun bitrateEstimatePrefersTheSizeNearestTheBudget() {
        // 30 s: 2048 kbps is 7.5 MB, 8192 kbps is 30 MB; the budget is 10 MB
        val byBudget = mediaFileComparator(10.0, 30_000, null, null)
        assertTrue(byBudget.compare(media(null, null, 2048), media(null, null, 8192)) < 0)
        // the middle of the min..max range stands for a missing bitrate: 4096 is 15 MB, nearer
        // the budget than 1024's 3.75 MB
        assertTrue(byBudget.compare(media(null, null, min = 4096, max = 4096), media(null, null, 1024)) < 0)
        assertTrue(byBudget.compare(media(null, null), media(null, null, 8192)) > 0)
        // no duration: no estimate for either
        assertEquals(0, mediaFileComparator(10.0, null, null, null).compare(media(null, null, 2048), media(null, null, 8192)))
    }

    @Test
    fun adRulesCountSizeAndCompanion() {
        val byScreen = adComparator(1280, 720)
        assertTrue(byScreen.compare(ad(1280, 720, withCompanion = true), ad(1280, 720)) < 0)
        assertTrue(byScreen.compare(ad(640, 360), ad(1280, 720)) > 0)
        // a companion doesn't outweigh both size rules
        assertTrue(byScreen.compare(ad(320, 480, withCompanion = true), ad(1280, 720)) > 0)
    }

    @Test
    fun creativesSortCompanionThenNonLinearThenLinear() {
        val linear = Creative.Linear(null, null, emptyList(), emptyList(), null, emptyList())
        val sorted = listOf(linear, Creative.NonLinear, companion).map(::CreativeWrapper).sortedWith(creativeTypeComparator)
        assertEquals(listOf(companion, Creative.NonLinear, linear), sorted.map { it.creative })
    }
}
