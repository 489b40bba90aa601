/*
 * Maps an AdResult to the matching final TaskState: FAIL for a failure, SUCCESS for a success.
 */
package app.ad

internal fun AdResult<*, *>.toTaskState(): TaskState {
    return when(this) {
        is AdResult.Failure -> TaskState.FAIL
        is AdResult.Success -> TaskState.SUCCESS
    }
}
