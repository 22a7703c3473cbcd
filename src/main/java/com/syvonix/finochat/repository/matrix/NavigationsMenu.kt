/*
 * Carries the optional bot id of a navigation menu.
 */
package com.syvonix.finochat.repository.matrix

import android.support.annotation.Keep

@Keep
data class NavigationsMenu(
    val botId: String?
)
