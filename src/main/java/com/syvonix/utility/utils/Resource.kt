package com.syvonix.utility.utils

import android.content.Context
import android.util.TypedValue

/** The colour that the theme gives the attribute. */
fun Context.attrColor(attr: Int): Int {
    val value = TypedValue()
    theme.resolveAttribute(attr, value, true)
    return value.data
}

/** The dimension, in whole pixels, that the theme gives the attribute. */
fun attrDimensionPixelSize(context: Context, attr: Int): Int {
    val value = TypedValue()
    context.theme.resolveAttribute(attr, value, true)
    return TypedValue.complexToDimensionPixelSize(value.data, context.resources.displayMetrics)
}
