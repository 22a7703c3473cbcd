/*
 * Plain data record of eleven string fields and two string lists; being a data class, it gets
 * value equality, copy and toString, and holds no logic.
 */
package com.syvonix.finochatmessage.model.knowledge

data class Source(
    val standardQuestion: String,
    val available: String,
    val avatarUrl: String,
    val detailUrl: String,
    val nickname: String,
    val answer: String,
    val similarQuestion: String,
    val expire: List<String>,
    val tag: List<String>,
    val group: String,
    val updateTime: String,
    val satisfaction: String,
    val evaluateNum: String
)
