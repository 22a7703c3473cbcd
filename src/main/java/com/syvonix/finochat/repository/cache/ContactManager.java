/*
 * Keeps the locally stored contact list in step with the server. Room membership events and
 * requestRefresh push a value into one shared subject. Once 500 ms pass with no new value, its
 * subscriber calls refreshContact(true) through RefreshContactAdapter and FunctionConsumer.
 * refreshContact subscribes to fetchContact, which asks the account API for the current user's
 * contacts on the IO scheduler. ContactSaver then writes them to the database before the success
 * handler logs. Without a usable user id the stream fails instead, and that failure is only
 * logged.
 */
package com.syvonix.finochat.repository.cache;

import android.annotation.SuppressLint;

import com.syvonix.finochat.api.AccountApiFactory;
import com.syvonix.finochat.model.db.GroupBusiness;
import com.syvonix.finochat.repository.matrix.CustRoomProperty;
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils;
import com.syvonix.finochat.repository.matrix.RoomTopicPropertyKt;
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient;
import com.syvonix.finochat.sdkcore.client.IFinoLicenseService;
import com.syvonix.finochat.sdkcore.model.FinoFeature;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;
import kotlin.text.StringsKt;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomState;
import org.gallarel.androidsdk.rest.model.Event;

@SuppressLint({"CheckResult"})
public final class ContactManager {

    public static final ContactManager INSTANCE = new ContactManager();

    // Shared by every caller for the life of the process. The only subscription is made in the
    // static block below, so values pushed here reach refreshContact only through that debounced
    // chain.
    private static final io.reactivex.subjects.PublishSubject<Boolean> refreshSubject;

    static {
        refreshSubject = io.reactivex.subjects.PublishSubject.create();
        // Bursts of refresh requests are collapsed into a single contact refresh.
        refreshSubject.debounce(500L, TimeUnit.MILLISECONDS).subscribe(new FunctionConsumer((Function1)(new RefreshContactAdapter(INSTANCE))), (Consumer)RefreshErrorHandler.INSTANCE);
    }

    // The pushed value true becomes the sendUiEvent argument of the debounced refreshContact call.
    // Debounced refreshes therefore always post a ContactsUpdateEvent after saving.
    private final void notifyRefresh() {
        refreshSubject.onNext(true);
    }

    // Public way into the debounced path. For example, three calls within 500 ms of each other
    // lead to a single fetch, sent 500 ms after the last call.
    public final void requestRefresh() {
        this.notifyRefresh();
    }

    // Refreshes contacts when a member joins or leaves a direct room, or a dispatch room in Swan mode.
    public final void onRoomEvent(@NotNull Event event, @NotNull RoomState roomState) {
        ISessionManager sessionManager = ServiceLocator.getInstance().getSessionManager();
        MXSession session = sessionManager.getCurrentSession();
        MXDataHandler dataHandler = session.getDataHandler();
        // Member events that arrive before the initial sync completes are ignored, so they never
        // schedule a refresh.
        if (!dataHandler.isInitialSyncComplete()) {
            return;
        }

        ISessionManager directCheckManager = ServiceLocator.getInstance().getSessionManager();
        MXSession directCheckSession = directCheckManager.getCurrentSession();
        // A non-direct room only passes if the license reports Swan and the room topic's
        // customer-service property has type "dispatch". If there is no property, the type is null
        // and the equals check fails, so the method returns.
        if (!RoomSummaryUtils.isDirectRoomById(directCheckSession.getDataHandler(), roomState.roomId)) {
            IFinoLicenseService licenseService = FinoChatSDKCoreClient.getInstance().finoLicenseService();
            FinoFeature feature = licenseService.getFeature();
            if (!feature.isSwan()) {
                return;
            }

            ISessionManager roomManager = ServiceLocator.getInstance().getSessionManager();
            MXSession roomSession = roomManager.getCurrentSession();
            Room room = roomSession.getDataHandler().getRoom(roomState.roomId);
            CustRoomProperty property = RoomTopicPropertyKt.roomTopicProperty(room).getCustService();
            if (!"dispatch".equals(null != property ? property.getType() : null)) {
                return;
            }
        }

        // Only join and leave count; any other membership value, or an event that is not
        // m.room.member, schedules nothing.
        boolean membershipChanged = "join".equals(event.getEventContent().membership) || "leave".equals(event.getEventContent().membership);
        if ("m.room.member".equals(event.getType()) && membershipChanged) {
            this.notifyRefresh();
        }

    }

    // Fire-and-forget, with no debounce. The result is only logged: FetchSuccessHandler on
    // success, FetchErrorHandler on failure, including the missing-user-id error.
    public final void refreshContact(boolean sendUiEvent) {
        Consumer successHandler = (Consumer)FetchSuccessHandler.INSTANCE;
        Consumer errorHandler = (Consumer)FetchErrorHandler.INSTANCE;
        this.fetchContact(sendUiEvent).subscribe(successHandler, errorHandler);
    }

    // Bit 1 of mask means the caller left sendUiEvent out, so it becomes false. For example, mask
    // 1 with true passed still refreshes with false; mask 0 keeps the value passed in.
    public static void refreshContact$default(ContactManager manager, boolean sendUiEvent, int mask, Object unused) {
        if ((mask & 1) != 0) {
            sendUiEvent = false;
        }

        manager.refreshContact(sendUiEvent);
    }

    @NotNull
    public final Observable<GroupBusiness> fetchContact(boolean sendUIEvent) {
        ISessionManager sessionManager = ServiceLocator.getInstance().getSessionManager();
        MXSession session = sessionManager.getCurrentSession();
        String myUserId;
        if (null != session) {
            myUserId = session.getMyUserId();
        } else {
            myUserId = null;
        }

        Observable<GroupBusiness> contacts;
        // A null session, a null id and a blank id such as "  " all take the else branch and give
        // an Observable that only errors.
        if (null != myUserId && !StringsKt.isBlank((CharSequence)myUserId)) {
            contacts = AccountApiFactory.getAccountApi().getContacts(myUserId).subscribeOn(Schedulers.io()).doOnNext((Consumer)(new ContactSaver(sendUIEvent)));
        } else {
            contacts = Observable.create(EmptyContactSource.INSTANCE);
        }

        return contacts;
    }

    // Same mask rule as refreshContact$default: bit 1 set forces sendUIEvent to false.
    public static Observable fetchContact$default(ContactManager manager, boolean sendUIEvent, int mask, Object unused) {
        if ((mask & 1) != 0) {
            sendUIEvent = false;
        }

        return manager.fetchContact(sendUIEvent);
    }

    private ContactManager() {
    }

    // Exposes refreshContact as a one-argument Kotlin function bound to the given manager; the
    // name and signature it reports describe that method. invoke unboxes the Boolean and returns
    // Unit, matching Function1.
    private static final class RefreshContactAdapter extends FunctionReference implements Function1 {
        public final void refreshContact2(boolean sendUiEvent) {
            ((ContactManager)receiver).refreshContact(sendUiEvent);
        }

        @Override
        @NotNull
        public final String getName() {
            return "refreshContact";
        }

        @Override
        @NotNull
        public final KDeclarationContainer getOwner() {
            return Reflection.getOrCreateKotlinClass(ContactManager.class);
        }

        @Override
        @NotNull
        public final String getSignature() {
            return "refreshContact(Z)V";
        }

        RefreshContactAdapter(ContactManager manager) {
            super(1, manager);
        }

        @Override
        public Object invoke(Object value) {
            this.refreshContact2(((Boolean)value).booleanValue());
            return Unit.INSTANCE;
        }
    }

    // Refreshes at once through the defaulted path, so sendUiEvent is false and no
    // ContactsUpdateEvent is posted.
    public final void refreshContacts() {
        refreshContact$default(this, false, 1, null);
    }

}
