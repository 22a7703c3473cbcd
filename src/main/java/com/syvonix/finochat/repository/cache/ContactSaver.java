/*
 * Stores one fetched GroupBusiness. It runs as the doOnNext step of ContactManager.fetchContact,
 * so it executes on the IO scheduler before any subscriber receives the value. It fills
 * StringCache with each RCS friend's toFcid→roomId pair, then replaces the friend, external-user
 * and dynamic-group tables, and can post a ContactsUpdateEvent at the end.
 */
package com.syvonix.finochat.repository.cache;

import com.syvonix.finochat.model.db.ExternalUserDao;
import com.syvonix.finochat.model.db.Friend;
import com.syvonix.finochat.model.db.FriendDao;
import com.syvonix.finochat.model.db.GroupBusiness;
import com.syvonix.finochat.model.db.GroupDynamicDao;
import com.syvonix.finochat.repository.DatabaseHolder;
import com.syvonix.finochat.repository.StringCache;
import com.syvonix.finochat.repository.event.ContactsUpdateEvent;
import com.syvonix.finochat.repository.event.RxBus;

import kotlin.jvm.internal.DefaultConstructorMarker;

import io.reactivex.functions.Consumer;

import java.util.Collection;
import java.util.Iterator;

final class ContactSaver<T> implements Consumer {

    /**
     * Set by the caller of fetchContact; true for debounced refreshes and false for
     * refreshContacts.
     */
    final boolean sendUiEvent;

    /**
     * Each table is cleared with deleteAll before insertOrReplaceInTx, so rows the server no
     * longer returns are dropped rather than kept beside the new ones.
     */
    public final void saveContacts(GroupBusiness groupBusiness) {
        StringCache.accessor.getCache();
        Iterator friends = groupBusiness.RCSContacts.iterator();

        while(friends.hasNext()) {
            Friend it = (Friend)friends.next();
            StringCache.accessor.put(it.toFcid, it.roomId);
        }

        FriendDao friendDao = DatabaseHolder.INSTANCE.getDaoSession().getFriendDao();
        friendDao.deleteAll();
        friendDao.insertOrReplaceInTx(groupBusiness.RCSContacts);
        Collection externalContacts = groupBusiness.ExternalContacts;
        boolean empty;
        // A null list and an empty list both count as empty, so neither one wipes the stored
        // external users.
        if (null != externalContacts && !externalContacts.isEmpty()) {
            empty = false;
        } else {
            empty = true;
        }

        // Stored external contacts are only replaced when the server sent some.
        if (!empty) {
            ExternalUserDao externalUserDao = DatabaseHolder.INSTANCE.getDaoSession().getExternalUserDao();
            externalUserDao.deleteAll();
            externalUserDao.insertOrReplaceInTx(groupBusiness.ExternalContacts);
        }

        // Unlike external contacts, dynamic groups are replaced every time, so an empty
        // CustomContacts list clears the table.
        GroupDynamicDao groupDynamicDao = DatabaseHolder.INSTANCE.getDaoSession().getGroupDynamicDao();
        groupDynamicDao.deleteAll();
        groupDynamicDao.insertOrReplaceInTx(groupBusiness.CustomContacts);
        // The event is posted only after all three tables are written, so listeners that read the
        // database see the new rows.
        if (this.sendUiEvent) {
            RxBus.instance.post(new ContactsUpdateEvent(false, 1, (DefaultConstructorMarker)null));
        }

    }

    ContactSaver(boolean sendUiEvent) {
        super();
        this.sendUiEvent = sendUiEvent;
    }

    @Override
    public void accept(Object value) {
        this.saveContacts((GroupBusiness)value);
    }
}
