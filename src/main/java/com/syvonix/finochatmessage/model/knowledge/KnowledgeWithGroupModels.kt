package com.syvonix.finochatmessage.model.knowledge

//搜索列表返回Model
data class KnowledgeWithGroupModels(
        val tab: List<String>,
        val result: Result
)
