/*
 * Loads one page of the task list for the current filter and exposes the page, the loading flag
 * and any error as LiveData for a screen to observe.
 */
package com.syvonix.finowork.task

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.RxExtensionsKt
import com.syvonix.finowork.api.TaskApi
import com.syvonix.finowork.api.TaskApi2
import com.syvonix.finowork.model.PageData
import com.syvonix.finowork.model.Task
import com.syvonix.finowork.model.TaskFilter

class TaskViewModel : ViewModel() {
    val filter = MutableLiveData<TaskFilter>().also { it.value = TaskFilter.UNFINISHED }
    val pageData = MutableLiveData<PageData<Task>>()
    val refreshing = MutableLiveData<Boolean>()
    val error = MutableLiveData<Throwable>()

    fun loadTask(page: Int = 1) {
        // The filter's enum name is lowercased for the request, so UNFINISHED is sent as
        // "unfinished". singleWithLoading reports the loading state through the trailing lambda,
        // which copies it into refreshing.
        RxExtensionsKt.singleWithLoading(RxExtensionsKt.asyncIO(TaskApi.Companion.getTaskList(TaskApi2.create(),
                filter.value!!.name.toLowerCase(), page, 0, null, 12, null))) { refreshing.value = it }
            .subscribe({
                // Unchecked cast. Each load replaces the shown page rather than appending to it.
                pageData.value = it as PageData<Task>
            }, {
                // A failure is both published to observers and logged.
                error.value = it
                AppLogger.logErrorWithThrowable("TaskViewModel", "tasklist", it)
            })
    }

    companion object
}
