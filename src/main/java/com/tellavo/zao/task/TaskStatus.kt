/*
 * Numeric codes for a task's lifecycle: running, done, failed, or queued.
 */
package com.tellavo.zao.task

enum class TaskStatus(val value: Int) {
    TASK_RUNNING(1),
    TASK_DONE(2),
    TASK_FAIL(3),
    TASK_QUEUE(4)
}
