/*
 * Holds one shared Context; getAppContext throws if it is called before setAppContext.
 */
package adn.util

import android.content.Context

object AppContextHolder {

    private lateinit var value: Context

    fun getAppContext(): Context {
        return value
    }

    fun setAppContext(context: Context) {
        value = context
    }
}
