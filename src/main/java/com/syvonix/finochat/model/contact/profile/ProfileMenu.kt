/*
 * Describes one profile menu entry; only baseUrl may be null.
 */
package com.syvonix.finochat.model.contact.profile

data class ProfileMenu(val type: String, val name: String, val icon: String, val url: String, val baseUrl: String?)
