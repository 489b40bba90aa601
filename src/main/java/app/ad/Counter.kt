/*
 * Open base class wrapping a single integer value for subclasses.
 */
package app.ad

open class Counter(val value: Int)
