/*
 * Property delegate that keeps one value in SharedPreferences under the key name. It uses the
 * named private file when prefsName is given and the default preferences otherwise. The storage
 * call is chosen from the runtime type of the default, so a Boolean default reads with getBoolean
 * and writes with putBoolean, and so on. Lists are stored as a single comma-joined string.
 */
package com.syvonix.finochat.repository

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

open class DraftPreference<T>(val context: Context, private val name: String, default: T,private val prefsName: String? = null): ReadWriteProperty<Any?, T> {

    private val defaultValue = default
    private val preferences: SharedPreferences by lazy {
        (if (prefsName != null) context.getSharedPreferences(prefsName, Context.MODE_PRIVATE) else null)
                ?: PreferenceManager.getDefaultSharedPreferences(context)
    }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        // A null default or an unsupported type matches no branch and throws
        // IllegalArgumentException. List values are split on commas and empty parts dropped, so an
        // empty list stored as "" reads back empty and ["a","b"] round-trips through "a,b".
        return when (defaultValue) {
            is Boolean -> preferences.getBoolean(name, defaultValue) as T
            is String -> preferences.getString(name, defaultValue) as T
            is Int -> preferences.getInt(name, defaultValue) as T
            is Float -> preferences.getFloat(name, defaultValue) as T
            is Long -> preferences.getLong(name, defaultValue) as T
            is Set<*> -> preferences.getStringSet(name, defaultValue as MutableSet<String>) as T
            is List<*> -> preferences.getString(name, "")!!.split(",").filter { it.isNotEmpty() } as T
            else -> throw IllegalArgumentException("illegal type")
        }

    }

    @Suppress(names = ["CONFLICTING_OVERLOADS", "UNCHECKED_CAST"])
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        // The edit is committed with apply(), which updates the in-memory preferences at once and
        // writes to disk asynchronously.
        with(preferences.edit()) {
            when (defaultValue) {
                is Boolean -> putBoolean(name, value as Boolean)
                is String -> putString(name, value as String)
                is Int -> putInt(name, value as Int)
                is Float -> putFloat(name, value as Float)
                is Long -> putLong(name, value as Long)
                is Set<*> -> putStringSet(name, value as MutableSet<String>)
                is List<*> -> putString(name, (value as List<String>).joinToString(","))
                else -> throw IllegalArgumentException("illegal type")
            }
        }.apply()
    }

}
