/*
 * Models a navigation entry that may nest child NavItems through items; action, url and items are
 * nullable.
 */
package com.syvonix.finochatmessage.model.convo

data class NavItem(
    val type: String,
    val title: String,
    val action: String?,
    val url: String?,
    val items: List<NavItem>?
) {
    /**
     * type stays a plain String, so values outside these constants still pass.
     */
    companion object {
        const val TYPE_APPLET = "applet"
        const val TYPE_HREF = "href"
        const val TYPE_SUBMENU = "submenu"
        const val TYPE_BUTTON = "button"
    }
}
