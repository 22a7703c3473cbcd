/*
 * Singleton that posts a system notice for customer-service rooms of type "dispatch", and exposes
 * the sensitive-words option. sendSystemNotice reads the room's customer-service property and
 * takes a session level and an enabled flag from SwanConfig. It then decides which member is the
 * visitor and which is the staff by comparing each member with the current user, in a way that
 * depends on the app's account type. The request is sent on the io scheduler and its result and
 * any error are both ignored.
 */
package com.syvonix.finochatmessage.chat.attach;

import com.syvonix.finochat.repository.swan.SwanConfig;
import com.syvonix.finochat.repository.matrix.CustRoomProperty;
import com.syvonix.finochat.repository.matrix.RoomTopicPropertyKt;
import com.syvonix.finochat.services.AccountType;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.api.ApiClient;
import com.syvonix.finochatmessage.api.CustomerApi;
import com.syvonix.finochatmessage.model.SendRoomSystemNoticeRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.rest.model.RoomMember;

public final class DispatchNotifier {

    public static final DispatchNotifier INSTANCE = new DispatchNotifier();

    private DispatchNotifier() {
    }

    public final void sendSystemNotice(@NotNull Room room) {
        Intrinsics.checkParameterIsNotNull(room, "room");
        CustRoomProperty property = RoomTopicPropertyKt.roomTopicProperty(room).getCustService();
        // Rooms with no customer-service property, or with any other type, send nothing.
        if (Objects.equals(property != null ? property.getType() : null, "dispatch")) {
            // The session level is truncated to an int, with 0 when it is unset; 2.7 becomes 2.
            int coffee = SwanConfig.Companion.getSessionLevel() != null ?
                    (int) SwanConfig.Companion.getSessionLevel().doubleValue() :
                    0;
            boolean hostingFlag = SwanConfig.Companion.isEnabled();
            String visitorId = null;
            String staffId = null;
            String userId = ServiceLocator.getInstance().getSessionManager().getCurrentSession().getMyUserId();
            // In the retail app the current user is the visitor and any other member is the staff.
            // With several other members, the last one iterated wins.
            if (Intrinsics.areEqual((Object) ServiceLocator.getInstance().getOptions().getAppType(), (Object) AccountType.RETAIL.getValue())) {
                for (RoomMember member : room.getMembers()) {
                    Intrinsics.checkExpressionValueIsNotNull(member, "it");
                    if(Intrinsics.areEqual((Object) member.getUserId(), (Object) userId)) {
                        visitorId = member.getUserId();
                    } else {
                        staffId = member.getUserId();
                    }
                }
            } else if (Intrinsics.areEqual((Object) ServiceLocator.getInstance().getOptions().getAppType(), (Object) AccountType.STAFF.getValue())) {
                for (RoomMember member : room.getMembers()) {
                    Intrinsics.checkExpressionValueIsNotNull(member, "it");
                    if(Intrinsics.areEqual((Object) member.getUserId(), (Object) userId)) {
                        staffId = member.getUserId();
                    } else {
                        visitorId = member.getUserId();
                    }
                }
            }
            // staffId or visitorId may still be null here when the app type matched neither branch
            // or the room has no member for that role.
            SendRoomSystemNoticeRequest dispatchSys = new SendRoomSystemNoticeRequest(
                    1,
                    coffee,
                    hostingFlag,
                    room.getRoomId(),
                    staffId,
                    visitorId
            );
            // Fire-and-forget. Passing an error consumer keeps a failed call from surfacing as an
            // unhandled RxJava error.
            ApiClient.getRetrofit().create(CustomerApi.class).sendSystemNotice(dispatchSys)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(NoopStringConsumer.INSTANCE, NoopThrowableConsumer.INSTANCE);
        }
    }

    public final boolean isSensitiveWordsEnabled() {
        // Read straight from the live options on each call, so it reflects the current
        // configuration.
        return ServiceLocator.getInstance().getOptions().swan.sensitiveWords;
    }
}
