/*
 * Keeps observers in lists keyed by event name and delivers events to them. Adding and removing
 * run under the object's lock. notifyEvent copies the key's list under that same lock and then
 * calls the observers outside it, so an observer may add or remove observers during delivery
 * without changing the current round. An observer is stored at most once per key, and lists
 * emptied by removal stay in the map.
 */
package com.syvonix.finchat

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Context
import com.syvonix.finochat.sdk.INotificationManager
import java.util.Vector
import java.util.concurrent.ConcurrentHashMap

@Route(path = "/finchat/notificationManager")
class NotificationManagerImpl: INotificationManager {
    override fun init(context: Context?) {
    }

    private val observersByKey = ConcurrentHashMap<String, Vector<INotificationManager.Observer>>()

    @Synchronized
    override fun addObserver(key: String, observer: INotificationManager.Observer) {
        // Creates the key's list on its first add. A repeated add of an equal observer is ignored.
        if (observersByKey[key] == null) {
            observersByKey[key] = Vector()
        }
        if (!observersByKey[key]!!.contains(observer)) {
            observersByKey[key]!!.addElement(observer)
        }
    }

    override fun hasObserver(key: String?): Boolean {
        // Returns false for a null key, an unknown key, or a list emptied by removals.
        return (key?.let { observersByKey[it] }?.size ?: 0) > 0
    }

    override fun notifyEvent(key: String, args: Map<String, Any?>?) {
        // Takes a snapshot so that observers run without holding the lock.
        val observersToArray = synchronized(this) { observersByKey[key]?.toTypedArray() }
        observersToArray?.forEach { it.onEvent(key, args) }
    }

    @Synchronized
    override fun removeObserver(key: String, observer: INotificationManager.Observer) {
        // Removing from an unknown key, or removing an absent observer, does nothing.
        observersByKey[key]?.removeElement(observer)
    }
}
