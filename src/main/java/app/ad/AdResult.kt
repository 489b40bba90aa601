/*
 * Outcome of an operation: a Success carrying a value, or a Failure with an optional error.
 */
package app.ad

sealed class AdResult<R, E> {
    data class Failure<R, E>(val value: E? = null) : AdResult<R, E>() {
        fun valueAsString() = "$value"
    }

    data class Success<R, E>(val value: R) : AdResult<R, E>()
}
