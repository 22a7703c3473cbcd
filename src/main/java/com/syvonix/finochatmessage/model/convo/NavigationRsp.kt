/*
 * Holds a title and a list of NavItem entries, either of which may be null.
 */
package com.syvonix.finochatmessage.model.convo

data class NavigationRsp(
    val title: String?,
    val items: List<NavItem>?
)
