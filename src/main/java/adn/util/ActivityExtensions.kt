/*
 * Extension helpers that change an activity's behaviour and look: one swallows back presses, one
 * hides the status and navigation bars, and one applies an orientation while ignoring null and any
 * exception.
 */
package adn.util

import android.app.Activity
import android.os.Build
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

fun consumeBackPress(activity: AppCompatActivity) = with(activity) {
    // Passing the activity as lifecycle owner means the callback takes part only while the
    // activity is started, and it is removed when the activity is destroyed.
    onBackPressedDispatcher.addCallback(
        this,
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Intentionally empty: back presses are swallowed.
            }
        },
    )
}

fun hideSystemBars(activity: Activity) = with(activity) {
    val decorView = window.decorView
    // On API 30 and above, content is drawn behind the bars and a swipe shows them briefly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        controller.hide(WindowInsetsCompat.Type.systemBars())
        controller.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    } else {
        // Older releases use the visibility flags; the layout flags size content as if the bars
        // were absent.
        @Suppress("DEPRECATION")
        decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
            View.SYSTEM_UI_FLAG_FULLSCREEN or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }
}

fun setOrientationSafely(activity: Activity, orientation: Int?): Unit = with(activity) {
    if (orientation == null) return
    // An exception from the setter is discarded, and the call returns normally.
    runCatching {
        requestedOrientation = orientation
    }
}
