/*
 * Groups a task id, fcid, an UpdateTaskStatus and an Int needNotice value.
 */
package com.syvonix.finowork.model

data class UpdateTask(val taskId:String,val fcid:String,val status: UpdateTaskStatus,val needNotice:Int)
