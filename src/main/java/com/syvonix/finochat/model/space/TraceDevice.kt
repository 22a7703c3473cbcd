/*
 * Describes the running device, taking brand, model and OS version from Build at construction.
 */
package com.syvonix.finochat.model.space

import android.os.Build

data class TraceDevice(
        val brand: String = Build.BRAND,
        val model: String = Build.MODEL,
        val os: String = "Android",
        val osVersion: String = Build.VERSION.RELEASE,
        val type: String = "APP"
)
