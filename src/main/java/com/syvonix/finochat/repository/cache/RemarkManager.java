/*
 * Caches per-user contact remarks (a name and a description) in memory and works out the name to
 * show for a user. getRemark reads the cache and, on a miss, falls back to the friend's room
 * account data, then saves what it finds through putRemark. putRemark sends the remark to the
 * remark API and stores it in the cache through RemarkPutAction only once that call completes.
 * refreshRemarks replaces the whole cache from the API through RemarksLoadedHandler, which also
 * posts a ContactsUpdateEvent. The display-name methods put the remark ahead of the session user's
 * display name, the friend record and finally a name cut from the user ID.
 */
package com.syvonix.finochat.repository.cache;

import android.annotation.SuppressLint;

import com.syvonix.finochat.api.RemarkApi;
import com.syvonix.finochat.api.RemarkApiProvider;
import com.syvonix.finochat.model.contact.Remark;
import com.syvonix.finochat.model.db.Friend;
import com.syvonix.finochat.model.db.FriendDao;
import com.syvonix.finochat.repository.DatabaseHolder;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.RxExtensionsKt;

import io.reactivex.Completable;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomAccountData;
import org.gallarel.androidsdk.rest.model.User;

@SuppressLint("CheckResult")
public final class RemarkManager {

    public static final RemarkManager instance = new RemarkManager();

    private RemarkManager() {
    }

    /**
     * Static cache keyed by user ID. It starts empty; RemarkPutAction adds entries, and
     * RemarksLoadedHandler swaps in a whole new map through the static accessors at the end of the
     * class.
     */
    private static Map<String, Remark> remarks = new LinkedHashMap<String, Remark>();

    // The remark name is stored in the room's account data as a key prefixed with "fino.remarkName@".
    private final String findRemarkName(Room room) {
        // A missing room, missing account data or no key with the prefix all lead to null.
        if (room == null) {
            return null;
        } else {
            RoomAccountData accountData = room.getAccountData();
            Set<String> keys = accountData != null ? accountData.getKeys() : null;
            String item;
            if (keys != null) {
                item = null;
                // The loop stops at the first key with the prefix, so if there are several, the
                // key set's iteration order decides which one is used.
                for (String key : keys) {
                    Intrinsics.checkExpressionValueIsNotNull((Object) key, "it");
                    if (StringsKt.startsWith(key, "fino.remarkName@", false)) {
                        item = key;
                        break;
                    }
                }
            } else {
                item = null;
            }

            String key = item;
            // The name is the key's own suffix; for example, key "fino.remarkName@Bob" gives
            // "Bob". A key that is only the prefix gives an empty name, not null. The third
            // argument would apply only if the prefix were absent, which the loop has already
            // ruled out.
            return key == null ? null : StringsKt.substringAfter(key, "fino.remarkName@", key);
        }
    }

    // The remark description is stored in the room's account data as a key prefixed with "fino.remarkDescription@".
    private final String findRemarkDescription(Room room) {
        // Same lookup as findRemarkName but with the description prefix; for example, key
        // "fino.remarkDescription@colleague" gives "colleague".
        if (room == null) {
            return null;
        } else {
            RoomAccountData accountData = room.getAccountData();
            Set<String> keys = accountData != null ? accountData.getKeys() : null;
            String item;
            if (keys != null) {
                item = null;
                for (String key : keys) {
                    Intrinsics.checkExpressionValueIsNotNull((Object) key, "it");
                    if (StringsKt.startsWith(key, "fino.remarkDescription@", false)) {
                        item = key;
                        break;
                    }
                }
            } else {
                item = null;
            }

            return item == null ? null : StringsKt.substringAfter(item, "fino.remarkDescription@", item);
        }
    }

    @Nullable
    public final Remark getRemark(@NotNull String userId) {
        Intrinsics.checkParameterIsNotNull(userId, "userId");
        // On a cache hit, the cached name and description are copied into a new Remark at the end,
        // so callers never receive the cached instance itself.
        Remark remark = remarks.get(userId);
        String remarkName = remark != null ? remark.getRemarkName() : null;
        String desc = remark != null ? remark.getDesc() : null;
        if (remark == null) {
            // On a miss, the friend row whose ToFcid equals userId leads to the room. A missing
            // friend, session or data handler leaves room null, and both lookups below then return
            // null.
            Friend friend = DatabaseHolder.INSTANCE.getDaoSession().getFriendDao().queryBuilder()
                    .where(FriendDao.Properties.ToFcid.eq(userId)).unique();
            Room room = null;
            if (friend != null) {
                ServiceLocator instance = ServiceLocator.getInstance();
                Intrinsics.checkExpressionValueIsNotNull(instance, "ServiceFactory.getInstance()");
                ISessionManager sessionManager = instance.getSessionManager();
                Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
                MXSession currentSession = sessionManager.getCurrentSession();
                MXDataHandler dataHandler = currentSession != null ? currentSession.getDataHandler() : null;
                if (dataHandler != null) {
                    room = dataHandler.getRoom(friend.roomId);
                }
            }

            remarkName = findRemarkName(room);
            desc = findRemarkDescription(room);
            // Only a found name is saved back, and it goes through putRemark, so the cache is
            // filled only after the API call succeeds; this method returns without waiting for it.
            // Success posts a ContactsUpdateEvent and failure is logged as "setRemark". When no
            // name is found nothing is cached, so later calls repeat the database and room
            // lookups.
            if (remarkName != null) {
                RxExtensionsKt.completableIoMain(putRemark(userId, new Remark(remarkName, desc)))
                        .subscribe(RemarkSavedAction.INSTANCE, RemarkSetErrorHandler.INSTANCE);
            }
        }

        // A Remark object is returned on every path; when nothing is cached or stored, both of its
        // fields are null.
        return new Remark(remarkName, desc);
    }

    @NotNull
    public final Completable putRemark(
            @NotNull String userId,
            @NotNull final Remark remark) {
        Intrinsics.checkParameterIsNotNull(userId, "userId");
        Intrinsics.checkParameterIsNotNull(remark, "remark");
        RemarkApi api = RemarkApiProvider.getRemarkApi();
        ServiceLocator instance = ServiceLocator.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(instance, "ServiceFactory.getInstance()");
        ISessionManager sessionManager = instance.getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
        MXSession currentSession = sessionManager.getCurrentSession();
        // With no current session this throws a NullPointerException at call time, before any
        // Completable is built.
        if (currentSession == null) {
            Intrinsics.throwNpe();
        }

        String myUserId = currentSession.getMyUserId();
        Intrinsics.checkExpressionValueIsNotNull((Object) myUserId, "currentSession!!.myUserId");
        // The request body maps only this one user to the remark. doOnComplete holds back the
        // cache write until the returned Completable is subscribed and completes, so an error, or
        // a result nobody subscribes to, leaves the cache unchanged.
        Completable completable = api.updateRemark(myUserId,
                MapsKt.mapOf(TuplesKt.to(userId, remark))).doOnComplete(new RemarkPutAction(remark, userId));
        Intrinsics.checkExpressionValueIsNotNull(completable, "remarkApi.putRemark(curr…emarks[userId] = remark }");
        return completable;
    }

    public final void refreshRemarks() {
        RemarkApi api = RemarkApiProvider.getRemarkApi();
        // getRemark$default with mask 1 calls getRemark using the default value for its first
        // parameter. On success RemarksLoadedHandler replaces the cache and posts a
        // ContactsUpdateEvent; on failure the error is logged as "getRemark".
        RxExtensionsKt.asyncIO(RemarkApi.RemarkApiDefaults.getRemark$default(api, null, 1, null))
                .subscribe(RemarksLoadedHandler.INSTANCE, RemarkGetErrorHandler.INSTANCE);
    }

    @Nullable
    public final String getRemarkName(@NotNull String userId) {
        Intrinsics.checkParameterIsNotNull(userId, "userId");
        // Goes through getRemark, so a cache miss here can query the database and start a
        // background save.
        Remark remark = getRemark(userId);
        return remark != null ? remark.getRemarkName() : null;
    }

    @NotNull
    public final String getDisplayName(@NotNull String userId) {
        Intrinsics.checkParameterIsNotNull(userId, "userId");
        // Order of choice: a non-empty remark name, then the session user's display name, then a
        // name derived from the ID. Only emptiness is checked, so a whitespace-only name is
        // returned as it is, while getRemarkOrDisplayName tests for blank names instead.
        String remarkName = getRemarkName(userId);
        if (remarkName != null) {
            CharSequence name;
            if (((CharSequence) remarkName).length() > 0) {
                name = (CharSequence) remarkName;
            } else {
                name = null;
            }

            if (name != null) {
                return remarkName == null ? 
                        StringsKt.substringBefore(StringsKt.substringAfter(userId, "@", userId), 
                                ":", StringsKt.substringAfter(userId, "@", userId)) : remarkName;
            }
        }

        ServiceLocator instance = ServiceLocator.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(instance, "ServiceFactory.getInstance()");
        ISessionManager sessionManager = instance.getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
        MXSession currentSession = sessionManager.getCurrentSession();
        // Reached only when there is no usable remark name; with no current session it throws a
        // NullPointerException.
        if (currentSession == null) {
            Intrinsics.throwNpe();
        }

        User user = currentSession.getDataHandler().getUser(userId);
        String dn;
        if (user != null) {
            dn = user.displayname;
        } else {
            dn = null;
        }

        CharSequence displayName = (CharSequence) dn;
        if (displayName != null) {
            if (((CharSequence) displayName).length() > 0) {

                displayName = (CharSequence) dn;
            } else {
                displayName = null;
            }
        }

        if (displayName == null) {
            dn = null;
        }

        // The fallback drops everything up to the first "@" and everything from the first ":" on;
        // for example, "@u1:host" becomes "u1:host" and then "u1". An ID with neither character
        // comes back whole.
        return dn == null ? StringsKt.substringBefore(StringsKt.substringAfter(userId, "@", userId), ":", StringsKt.substringAfter(userId, "@", userId)) : dn;
    }

    @NotNull
    public final String getRemarkOrDisplayName(@NotNull String userId) {
        Intrinsics.checkParameterIsNotNull(userId, "userId");
        // Reads the cache directly and skips getRemark's room fallback, so a remark that is not
        // cached is not found here and no save is started.
        Remark remark = remarks.get(userId);
        String name = remark != null ? remark.getRemarkName() : null;
        CharSequence remarkName = (CharSequence) name;
        // The 0/1 expression is 0 only for a name that is non-null and not blank.
        if ((remarkName != null && !StringsKt.isBlank(remarkName) ? 0 : 1) == 0) {
            return name;
        }

        ServiceLocator instance = ServiceLocator.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(instance, "ServiceFactory.getInstance()");
        ISessionManager sessionManager = instance.getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
        MXSession currentSession = sessionManager.getCurrentSession();

        // Throws a NullPointerException when there is no current session, but only after the
        // cached remark name turned out to be unusable.
        if (currentSession == null) {
            Intrinsics.throwNpe();
        }

        User user = currentSession.getDataHandler().getUser(userId);
        String dn = user != null ? user.displayname : null;
        CharSequence displayName = (CharSequence) dn;
        if ((displayName != null && !StringsKt.isBlank(displayName) ? 0 : 1) == 0) {
            return dn;
        }

        // Third choice: the remark field stored on the friend row, used when neither the cache nor
        // the user's display name gives a non-blank value.
        Friend friend = DatabaseHolder.INSTANCE.getDaoSession().getFriendDao()
                .queryBuilder().where(FriendDao.Properties.ToFcid.eq(userId)).unique();
        String fr = friend != null ? friend.remark : null;
        CharSequence friendRemark = (CharSequence) fr;
        if ( ( friendRemark != null && ! StringsKt.isBlank( friendRemark ) ? 0 : 1 ) == 0 ) {
            return fr;
        } else {
            // Same ID-derived fallback as in getDisplayName; for example, "@u1:host" gives "u1".
            String fid = StringsKt.substringAfter(userId, "@", userId);
            return StringsKt.substringBefore( fid, ":", fid);
        }
    }

    /**
     * Static accessors used by RemarkPutAction and RemarksLoadedHandler. The RemarkManager
     * argument is ignored because the map is static.
     */
    public static final Map getRemarks(RemarkManager $this) {
        return remarks;
    }

    /**
     * Replaces the map reference outright, so the old map's entries are dropped rather than
     * merged.
     */
    public static final void setRemarks(RemarkManager $this, Map map) {
        remarks = map;
    }
}
