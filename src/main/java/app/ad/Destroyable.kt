/*
 * Contract for types that can be torn down through destroy().
 */
package app.ad

interface Destroyable {
    fun destroy()
}
