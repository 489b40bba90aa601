/*
 * Creates a screen metrics source that measures the given activity's display.
 */
package core.services

import android.app.Activity

fun createScreenMetricsSource(act: Activity): ScreenMetricsSource = ScreenMetricsProvider(act)
