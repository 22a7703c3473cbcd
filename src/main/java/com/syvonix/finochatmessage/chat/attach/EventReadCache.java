/*
 * Tracks which events have been read, using an in-memory LRU cache of up to 1024 event ids in
 * front of the EventExt database table. handleInput answers true from the cache when possible;
 * otherwise it loads the row and caches only a positive answer. onSubmit marks an event read in
 * both places.
 */
package com.syvonix.finochatmessage.chat.attach;

import com.syvonix.finochat.model.db.EventExt;
import com.syvonix.finochat.model.db.EventExtDao;
import com.syvonix.finochat.repository.DatabaseHolder;

import org.jetbrains.annotations.NotNull;

public final class EventReadCache implements TextInputCallback {

    public static final EventReadCache INSTANCE = new EventReadCache();

    /**
     * Only true is ever stored, so an event that is still unread goes to the database on every
     * check.
     */
    private static final android.support.v4.util.LruCache<String, Boolean> readCache = new android.support.v4.util.LruCache<>(1024);

    private static final EventExtDao eventExtDao = DatabaseHolder.INSTANCE.getDaoSession().getEventExtDao();

    private EventReadCache() {
    }

    @Override
    public boolean handleInput(@NotNull String eventId) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(eventId, "eventId");
        if (!kotlin.jvm.internal.Intrinsics.areEqual(readCache.get(eventId), Boolean.valueOf(true))) {
            EventExt event = eventExtDao.load(eventId);
            boolean isRead = kotlin.jvm.internal.Intrinsics.areEqual(event == null ? null : event.getIsRead(), Boolean.valueOf(true));
            if(isRead) {
                readCache.put(eventId, true);
            }
            return isRead;
        }

        return true;
    }

    @Override
    public void onSubmit(@NotNull String eventId) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(eventId, "eventId");
        readCache.put(eventId, true);
        // insertOrReplace overwrites any existing row for this event id.
        eventExtDao.insertOrReplace(new EventExt(eventId, Boolean.valueOf(true)));
    }
}
