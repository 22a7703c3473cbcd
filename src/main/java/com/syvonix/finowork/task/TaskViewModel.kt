package com.syvonix.finowork.task

import android.arch.lifecycle.m
import android.arch.lifecycle.r
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.observableIoMain
import com.syvonix.finochat.util.observableWithLoading
import com.syvonix.finowork.api.TaskApi2
import com.syvonix.finowork.model.PageData
import com.syvonix.finowork.model.Task
import com.syvonix.finowork.model.TaskFilter

class TaskViewModel : r() {
    /**
     * Seeded with UNFINISHED so the non-null read in loadPage always has a value.
     */
    val filter = m<TaskFilter>().also { it.b(TaskFilter.UNFINISHED) }
    val pageData = m<PageData<Task>>()
    val loading = m<Boolean>()
    val error = m<Throwable>()

    fun loadPage(page: Int = 1) {
        // The enum name is lowercased, e.g. UNFINISHED becomes "unfinished".
        TaskApi2.instance()
            .getTaskList(filter.a()!!.name.toLowerCase(), page)
            .observableIoMain()
            .observableWithLoading { loading.b(it) }
            .subscribe({
                pageData.b(it)
            }, {
                // On failure pageData is left as it was; only error and the log get the throwable.
                error.b(it)
                AppLogger.logErrorWithThrowable("TaskViewModel", "tasklist", it)
            })
    }

    companion object
}
