/*
 * Shorthand for AppContextHolder's stored Context, which must be set first.
 */
package adn.util

import android.content.Context

val appContext: Context
    get() = AppContextHolder.getAppContext()
