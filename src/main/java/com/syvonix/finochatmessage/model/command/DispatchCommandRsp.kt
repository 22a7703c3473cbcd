/*
 * Response carrying a return type string and its list of content items.
 */
package com.syvonix.finochatmessage.model.command

data class DispatchCommandRsp(val returnType: String, val contents: List<DispatchCommandContent>)
