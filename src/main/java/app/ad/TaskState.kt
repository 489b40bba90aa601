/*
 * Stages of a task, each paired with a lowercase string key.
 */
package app.ad

enum class TaskState(val key: String) {
    NONE("not_started"),
    PROGRESS("in_progress"),
    SUCCESS("success"),
    FAIL("failed")

}
