package com.syvonix.finowork.task

/**
 * One row of the task list: a Task, or the "finished" header label.
 */
data class TypeData(val value: Any)
