/*
 * Outcome type where Success carries data and Error an exception; Error is Result<Nothing>, so it
 * fits any Result<T>.
 */
package common.result

sealed class Result<out T> {

    companion object {

        fun <T> success(data: T): Result<T> = Success(data)

        fun failure(exception: Exception): Result<Nothing> = Error(exception)

    }

    data class Success<T>(val data: T) : Result<T>()

    data class Error(val exception: Exception) : Result<Nothing>()

}
