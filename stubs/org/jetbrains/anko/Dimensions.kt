// Stand-in for Anko commons' Dimensions.kt (facade DimensionsKt): only the members this project calls.
package org.jetbrains.anko

import android.content.Context
import android.view.View

/** Density-independent pixels to pixels, truncated. */
fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

fun Context.dip(value: Float): Int = (value * resources.displayMetrics.density).toInt()

fun View.dip(value: Int): Int = context.dip(value)
