/*
 * Display-density and browser helpers: density falls back to 1 when metrics are missing, pixel
 * conversion divides by it, and a URI opens in a Custom Tab.
 */
package adn.util

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.browser.customtabs.CustomTabsIntent

val Context.density: Float
    get() = resources.displayMetrics?.density ?: 1f

@JvmName("densityOf")
fun Context.getDensity(): Float = density

fun Context.pxToDp(px: Int): Int {
    return pxToDpValue(px, density)
}

fun pxToDpValue(px: Int, density: Float): Int {
    // The conversion truncates, so 25 px at density 2.0 gives 12 dp.
    return (px / density).toInt()
}

fun Context.openCustomTab(uri: Uri): Boolean {
    try {
        val customTabBuilder = CustomTabsIntent.Builder()
            .setShowTitle(true)
        val customTabsIntent = customTabBuilder.build()
        customTabsIntent.launchUrl(this, uri)
        return true
    } catch (e: Exception) {
        Log.i("adn", "tryStartCustomTabs exception: $e")
        return false
    }
}
