// Stand-in for Anko support-v4's fragment helpers (startActivity, toast): only the members this project calls.
package org.jetbrains.anko.support.v4

import android.app.Activity
import android.support.v4.app.Fragment
import android.widget.Toast
import org.jetbrains.anko.internals.AnkoInternals

/** Starts the Activity T from the fragment's activity with the given extras. */
inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(activity!!, T::class.java, params)

/** Shows a short toast with the given text. */
fun Fragment.toast(message: CharSequence): Toast =
    Toast.makeText(activity, message, Toast.LENGTH_SHORT).apply { show() }

/** Shows a short toast with the given string resource. */
fun Fragment.toast(message: Int): Toast =
    Toast.makeText(activity, message, Toast.LENGTH_SHORT).apply { show() }
