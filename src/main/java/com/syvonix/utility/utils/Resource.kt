package com.syvonix.utility.utils

import android.content.Context
import android.util.TypedValue

/** The colour that the theme gives the attribute. */
fun Context.attrColor(attr: Int): Int {
    val value = TypedValue()
    theme.resolveAttribute(attr, value, true)
    return value.data
}
