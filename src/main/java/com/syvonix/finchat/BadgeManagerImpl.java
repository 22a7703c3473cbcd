/*
 * Keeps six badge counters for invites, unread messages, unhandled orders, notices, tasks and
 * sales, each backed by an observable property delegate. A delegate reports only when a value
 * actually changes; each report calls every registered listener and then posts to a LiveData.
 * start() attaches a listener to the current session's data handler, so each processed chunk of
 * live events triggers refresh(), and also refreshes once right away. refresh() runs two
 * asynchronous queries on the current session together and writes their results into the
 * unread-message and invite counters. Errors from those queries are only logged.
 */
package com.syvonix.finchat;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.annotation.SuppressLint;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.syvonix.finochat.repository.matrix.RoomSummaryUtils;
import com.syvonix.finochat.services.IBadgeManager;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.RxExtensionsKt;

import io.reactivex.Observable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.Delegates;
import kotlin.properties.ObservableProperty;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.listeners.MXEventListener;
import org.gallarel.androidsdk.util.Log;

@Route(path = "/finchat/badgeManager")
public final class BadgeManagerImpl implements IBadgeManager {
    private Context context;
    
    @NotNull
    private final MutableLiveData<Unit> updates = new MutableLiveData();

    @NotNull
    private final ReadWriteProperty inviteRoomCount$delegate = this.createCountDelegate();

    @NotNull
    private final ReadWriteProperty unReadMessageCount$delegate = this.createCountDelegate();

    @NotNull
    private final ReadWriteProperty unhandledOrderCount$delegate = this.createCountDelegate();

    @NotNull
    private final ReadWriteProperty unReadNoticeCount$delegate = this.createCountDelegate();

    @NotNull
    private final ReadWriteProperty unReadTaskCount$delegate = this.createCountDelegate();

    @NotNull
    private final ReadWriteProperty unReadSalesCount$delegate = this.createCountDelegate();
    /**
     * addBadgeCountListener checks contains first, so each listener appears here at most once.
     */
    private final ArrayList<IBadgeManager.BadgeCountListener> listeners = new ArrayList<>();
    /**
     * Refreshes the counts after each chunk of live events the session processes; it is attached
     * in start().
     */
    private final MXEventListener eventListener = new MXEventListener() {
        @Override
        @SuppressLint(value={"CheckResult"})
        public void onLiveEventsChunkProcessed(@Nullable String fromToken, @Nullable String toToken) {
            super.onLiveEventsChunkProcessed(fromToken, toToken);
            BadgeManagerImpl.this.refresh();
        }
    };
    /**
     * Property metadata handed to the delegates. Index order is 0 invite, 1 unread message, 2
     * unhandled order, 3 notice, 4 task, 5 sales, and each getter and setter must use its matching
     * index.
     */
    static final KProperty[] countProperties = new KProperty[]{Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(BadgeManagerImpl.class), "inviteRoomCount", "getInviteRoomCount()I")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(BadgeManagerImpl.class), "unReadMessageCount", "getUnReadMessageCount()I")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(BadgeManagerImpl.class), "unhandledOrderCount", "getUnhandledOrderCount()I")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(BadgeManagerImpl.class), "unReadNoticeCount", "getUnReadNoticeCount()I")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(BadgeManagerImpl.class), "unReadTaskCount", "getUnReadTaskCount()I")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(BadgeManagerImpl.class), "unReadSalesCount", "getUnReadSalesCount()I"))};
    
    public static final BadgeManagerImpl.Companion companion = new BadgeManagerImpl.Companion(null);

    /**
     * Static bridge that lets CountChangeDelegate reach the private notifyListeners.
     */
    public static final void notifyChanged(BadgeManagerImpl impl) {
        impl.notifyListeners();
    }

    /**
     * Both constructor arguments are 0, and only the second becomes the delegate's stored starting
     * value.
     */
    private final ReadWriteProperty<Object, Integer> createCountDelegate() {
        Delegates delegates = Delegates.INSTANCE;
        Integer initialValue = 0;
        return new CountChangeDelegate(initialValue, initialValue, this);
    }

    /**
     * Calls listeners synchronously in registration order, then posts Unit so LiveData observers
     * are told as well.
     */
    private final void notifyListeners() {
        Iterator<IBadgeManager.BadgeCountListener> iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            IBadgeManager.BadgeCountListener listener = iterator.next();
            listener.onBadgeCountUpdate(this);
        }

        this.getBadgeChanged().postValue(Unit.INSTANCE);
    }

    @Override
    @NotNull
    public MutableLiveData<Unit> getBadgeChanged() {
        return this.updates;
    }

    @Override
    public void init(@NotNull Context context) {
        this.context = context;
    }

    /**
     * Goes through the delegate, so setting 2 when the count is 5 notifies, while setting 5 again
     * does not.
     */
    public void setInviteRoomCount(int value) {
        this.inviteRoomCount$delegate.setValue(this, countProperties[0], value);
    }

    @Override
    public void addBadgeCountListener(@NotNull IBadgeManager.BadgeCountListener listener) {
        // A repeat registration is ignored, and a new listener gets one immediate callback with
        // the current counts.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
            listener.onBadgeCountUpdate(this);
        }

    }

    @Override
    public int getTotalCount() {
        // Sums all six counters. For example, 2 notices, 1 task, 0 orders, 4 messages, 1 invite
        // and 0 sales give 8.
        return this.getNoticeCount() + this.getTaskCount() + this.getUnhandledOrderCount() + this.getUnReadMessageCount() + this.getInviteRoomCount() + this.getUnReadSalesCount();
    }

    public void setUnReadMessageCount(int value) {
        this.unReadMessageCount$delegate.setValue(this, countProperties[1], value);
    }

    @Override
    public void removeBadgeCountListener(@NotNull IBadgeManager.BadgeCountListener listener) {
        // Removing a listener that was never added changes nothing.
        this.listeners.remove(listener);
    }

    @Override
    public int getInviteRoomCount() {
        return (Integer)this.inviteRoomCount$delegate.getValue(this, countProperties[0]);
    }

    public void setUnhandledOrderCount(int value) {
        this.unhandledOrderCount$delegate.setValue(this, countProperties[2], value);
    }

    @Override
    public int getUnReadMessageCount() {
        return (Integer)this.unReadMessageCount$delegate.getValue(this, countProperties[1]);
    }

    @Override
    public void setUnReadNoticeCount(int value) {
        this.unReadNoticeCount$delegate.setValue(this, countProperties[3], value);
    }

    public int getUnhandledOrderCount() {
        return (Integer)this.unhandledOrderCount$delegate.getValue(this, countProperties[2]);
    }

    @Override
    public void setUnReadTaskCount(int value) {
        this.unReadTaskCount$delegate.setValue(this, countProperties[4], value);
    }

    @Override
    public int getNoticeCount() {
        return (Integer)this.unReadNoticeCount$delegate.getValue(this, countProperties[3]);
    }

    public void setUnReadSalesCount(int value) {
        this.unReadSalesCount$delegate.setValue(this, countProperties[5], value);
    }

    @Override
    public int getTaskCount() {
        return (Integer)this.unReadTaskCount$delegate.getValue(this, countProperties[4]);
    }

    public int getUnReadSalesCount() {
        return (Integer)this.unReadSalesCount$delegate.getValue(this, countProperties[5]);
    }

    @Override
    public int getNoticeAndTaskCount() {
        // Notices plus tasks only, so 2 notices and 1 task give 3 whatever the other counters
        // hold.
        return this.getNoticeCount() + this.getTaskCount();
    }

    @Override
    public void start() {
        // The not-null checks throw if the locator or session manager is null. With no current
        // session, no listener is attached and the refresh below finds no session either.
        ServiceLocator serviceFactory = ServiceLocator.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceFactory.getInstance()");
        ISessionManager sessionManager = serviceFactory.getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
        MXSession session = sessionManager.getCurrentSession();
        if (session != null) {
            MXDataHandler dataHandler = session.getDataHandler();
            if (dataHandler != null) {
                dataHandler.addListener(this.eventListener);
            }
        }

        this.refresh();
    }

    @Override
    public void clearBadges() {
        // Each setter notifies on its own when the old value was nonzero, so clearing can notify
        // up to six times.
        this.setUnReadMessageCount(0);
        this.setUnhandledOrderCount(0);
        this.setInviteRoomCount(0);
        this.setUnReadNoticeCount(0);
        this.setUnReadTaskCount(0);
        this.setUnReadSalesCount(0);
        // One more direct pass over the listeners, made even when every count was already 0. This
        // pass does not post to the LiveData.
        Iterator<IBadgeManager.BadgeCountListener> iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            IBadgeManager.BadgeCountListener listener = iterator.next();
            listener.onBadgeCountUpdate(this);
        }

    }

    @Override
    @SuppressLint(value = {"CheckResult"})
    public void refresh() {
        // Unlike start(), a null session manager here is skipped silently instead of throwing.
        ServiceLocator serviceFactory = ServiceLocator.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceFactory.getInstance()");
        ISessionManager sessionManager = serviceFactory.getSessionManager();
        if (sessionManager != null) {
            MXSession session = sessionManager.getCurrentSession();
            if (session != null) {
                // zip pairs the unread count with the room count one-for-one. The subscription
                // handle is not kept, hence the CheckResult suppression.
                RxExtensionsKt.observableIoMain(Observable.zip(RoomSummaryUtils.getUnreadCountAsync(session, false), RoomSummaryUtils.getRoomCountAsync(session), CountCombiner.instance)).subscribe(new Consumer() {
                    public final void handleCounts(Pair<Integer, Integer> counts) {
                        // The first value goes to unread messages and the second into the invite
                        // counter. Because messages are set first, listeners can briefly see new
                        // messages alongside old invites.
                        int messages = ((Number) counts.component1()).intValue();
                        int invitations = ((Number) counts.component2()).intValue();
                        BadgeManagerImpl.this.setUnReadMessageCount(messages);
                        BadgeManagerImpl.this.setInviteRoomCount(invitations);
                    }

                    @Override
                    public void accept(Object value) {
                        this.handleCounts((Pair) value);
                    }
                }, ErrorLogger.instance);
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Compares the old and new values as ints, so 3 to 3 stays silent and 3 to 0 notifies the
     * owner.
     */
    public static final class CountChangeDelegate extends ObservableProperty {
        final BadgeManagerImpl owner;

        public CountChangeDelegate(Object capturedInitialValue, Object initialValue, BadgeManagerImpl owner) {
            super(initialValue);
            this.owner = owner;
        }

        @Override
        protected void afterChange(@NotNull KProperty property, Object oldValue, Object newValue) {
            Intrinsics.checkParameterIsNotNull(property, "property");
            int newCount = ((Number) newValue).intValue();
            if (((Number) oldValue).intValue() != newCount) {
                BadgeManagerImpl.notifyChanged(this.owner);
            }

        }
    }

    /**
     * Stateless singleton that pairs the two zipped counts in order: messages first, invitations
     * second.
     */
    static final class CountCombiner<T1, T2, R> implements BiFunction {
        public static final CountCombiner instance = new CountCombiner<>();

        @NotNull
        public final Pair<Integer, Integer> combine(@NotNull Integer messages, @NotNull Integer invitations) {
            Intrinsics.checkParameterIsNotNull(messages, "messages");
            Intrinsics.checkParameterIsNotNull(invitations, "invitations");
            return new Pair<>(messages, invitations);
        }

        @Override
        public Object apply(Object first, Object second) {
            return combine((Integer) first, (Integer) second);
        }
    }

    /**
     * Logs failed count queries under the class tag with an empty message, leaving every counter
     * unchanged.
     */
    static final class ErrorLogger<T> implements Consumer {
        public static final ErrorLogger instance = new ErrorLogger<>();

        public final void logError(Throwable it) {
            Log.e("BadgeManagerImpl", "", it);
        }

        @Override
        public void accept(Object error) {
            logError((Throwable) error);
        }
    }
}
