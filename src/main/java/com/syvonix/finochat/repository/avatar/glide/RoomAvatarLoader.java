/*
 * Chooses an image source for a room and loads it with Glide. Direct rooms use the other member's
 * user avatar. On Swan licenses, dispatch customer-service rooms pick a retail user, a staff user
 * or the room's own avatar, depending on app type and dispatch mode. All other rooms go to
 * loadAvatarFromCache. There, rooms without their own avatar get one built from members through
 * RoomAvatarCallable and RoomAvatarConsumer, while rooms with one load its media-cache URL.
 * roomAvatarUrl resolves only the URL, as a Single backed by RoomAvatarSource.
 */
package com.syvonix.finochat.repository.avatar.glide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.syvonix.finochat.repository.image.GlideOptions;
import com.syvonix.finochat.repository.image.ImageLoaders;
import com.syvonix.finochat.repository.avatar.api.RoomImageLoader;
import com.syvonix.finochat.repository.room.avatar.RoomAvatarHelper;
import com.syvonix.finochat.repository.matrix.CustRoomProperty;
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils;
import com.syvonix.finochat.repository.matrix.RoomTopicPropertyKt;
import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient;
import com.syvonix.finochat.sdkcore.model.FinoFeature;
import com.syvonix.finochat.services.AccountType;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.RxExtensionsKt;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Objects;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.data.store.IMXStore;
import org.gallarel.androidsdk.rest.model.User;

public final class RoomAvatarLoader implements RoomImageLoader {

    public static final Companion Companion = new Companion();

    public RoomAvatarLoader() {
    }

    @Override
    @NotNull
    public Single<String> roomAvatarUrl(@NotNull Context context, @NotNull final MXSession session, @NotNull final Room room) {
        // Nothing is resolved until the Single is subscribed; the work itself runs in
        // RoomAvatarSource.subscribe.
        Single<String> single = Single.create(new RoomAvatarSource(room, session, context));
        return RxExtensionsKt.asyncIO(single);
    }

    @Override
    public void loadUrl(@NotNull Context context, @NotNull String url, @NotNull ImageView view, boolean cached) {
        // The cached flag selects the noTransformation-based set. Both sets show the default
        // channel avatar while loading and on error.
        RequestOptions options = cached ? GlideOptions.cachedChannelAvatarOptions : GlideOptions.channelAvatarOptions;
        Glide.with(context)
            .load(url)
            .apply(options)
            .into(view);
    }

    @Override
    public void loadRoom(@NotNull Context context, @NotNull MXSession session, @NotNull Room room, @NotNull ImageView view) {
        // Routes through RoomImageLoader.ImageLoaderUtil with this loader, a null summary and
        // cached set to false.
        RoomImageLoader.ImageLoaderUtil.loadRoomWithSummary(this, context, session, room, null, view, false, 32, null);
    }

    @Override
    public void loadRoomWithSummary(@NotNull Context context, @NotNull MXSession session,
                                    @NotNull final Room room, @Nullable RoomSummary summary, @NotNull ImageView view, boolean cached) {

        // A direct room is decided from the room and the optional summary, and shows the other
        // member's user avatar rather than any room avatar.
        if (RoomSummaryUtils.isDirectRoom(room, summary)) {
            String friendId = RoomSummaryUtils.getOtherMemberId(room, session.getMyUserId());
            ImageLoaders.userAvatarLoader().loadUser(context, friendId, view, cached);
        } else {
            FinoFeature feature = FinoChatSDKCoreClient.getInstance().finoLicenseService().getFeature();
            // Only Swan licenses read the custom service property. For other licenses, non-direct
            // rooms fall straight through to loadAvatarFromCache.
            if (feature.isSwan()) {
                CustRoomProperty property = RoomTopicPropertyKt.roomTopicProperty(room).getCustService();
                // Every path inside this branch returns, so dispatch rooms never reach
                // loadAvatarFromCache. A null property or a non-dispatch type falls through to it.
                if ("dispatch".equals(property != null ? property.getType() : null)) {
                    String userId = null;
                    FinoChatOption option = ServiceLocator.getInstance().getOptions();
                    String appType = option.getAppType();
                    // Staff apps show the retail customer. The retailId is looked up in the
                    // session store, and if the handler, store or user is missing, userId stays
                    // null and loadUser is still called with null.
                    if (Objects.equals(appType, AccountType.STAFF.getValue())) {
                        String retailId = property.getRetailId();
                        MXDataHandler dataHandler = session.getDataHandler();
                        if (dataHandler != null) {
                            IMXStore store = dataHandler.getStore();
                            if (store != null) {
                                User user = store.getUser(retailId);
                                if (user != null) {
                                    userId = user.user_id;
                                }
                            }
                        }
                    } else {
                        if (Objects.equals(appType, AccountType.RETAIL.getValue())) {
                            // Retail apps branch on the dispatch mode. A null or unknown mode, or
                            // any other app type, returns without touching the view.
                            String dispatchMode = ServiceLocator.getInstance().getOptions().swan.dispatchMode;
                            if (dispatchMode == null) {
                                return;
                            }
                            switch (dispatchMode) {
                                // Mode A shows the room state's own avatar with the user
                                // avatarOptions. A null avatar URL makes the model null, so Glide
                                // falls back to the def_avatar error drawable.
                                case "A":
                                    String avatarUrl = room.getState().getAvatarUrl();
                                    Glide.with(view)
                                            .load(avatarUrl == null ? null : ServiceLocator.getInstance().getSessionManager().getMediaCache().downloadableUrl(avatarUrl, -1, -1))
                                            .apply(GlideOptions.avatarOptions)
                                            .into(view);
                                    return;
                                // Mode B shows the assigned staff member looked up in the store;
                                // userId stays null if that user is unknown.
                                case "B":
                                    String staffId = property.getStaffId();
                                    User user = session.getDataHandler().getStore().getUser(staffId);
                                    if (user != null) {
                                        userId = user.user_id;
                                    }
                                    break;
                                default:
                                    return;
                            }
                        } else {
                            return;
                        }
                    }

                    ImageLoaders.userAvatarLoader().loadUser(context, userId, view, cached);
                    return;
                }
            }

            loadAvatarFromCache(context, room, view, cached);
        }
    }

    @SuppressLint("CheckResult")
    public void loadAvatarFromCache(@NotNull Context context, @NotNull final Room room, @NotNull ImageView view, boolean cached) {

        // Three cases choose the member-built avatar: state marked direct, no avatar URL, or one
        // that is only whitespace.
        if (room.getState().is_direct || room.getAvatarUrl() == null || StringsKt.isBlank(room.getAvatarUrl())) {
            // No own avatar: compose one from the room members off the main thread
            Observable<RoomAvatarHelper> observable = Observable.fromCallable(new RoomAvatarCallable(room, context));
            // On success the view and cached flag travel to RoomAvatarConsumer, while failures are
            // only logged. The returned Disposable is discarded, hence the CheckResult
            // suppression.
            RxExtensionsKt.observableIoMain(observable).subscribe(new RoomAvatarConsumer(view, cached), LogErrorConsumer.instance);
        } else {
            String url = ServiceLocator.getInstance().getSessionManager().getMediaCache().downloadableUrl(room.getAvatarUrl(), -1, -1);

            // Channels reuse loadUrl and its channel placeholders, while other rooms get group
            // placeholders. In both cases, cached picks the noTransformation variant.
            if (room.getState().isChannel) {
                loadUrl(context, url, view, cached);
            } else {
                RequestOptions options = cached ? GlideOptions.cachedGroupAvatarOptions : GlideOptions.groupAvatarOptions;
                Glide.with(context)
                        .load(url)
                        .apply(options)
                        .into(view);
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }

}
