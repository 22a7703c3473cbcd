package com.syvonix.finowork.model

data class TodoRefreshEvent(val todoListId:String, val todo:Todo?)
