/*
 * Adds a chat message to the net-disk favorites. Once the result subject holds a value, execute
 * gathers the message type, the message as JSON, the media URL when there is one, the sender and
 * the room id. It hands them, with that value, to Companion.addFavorite, which may refuse with a
 * toast before it calls NetdiskRepository.favorite. The static addFavorite forwards to the same
 * Companion method, so callers outside an action get the same checks.
 */
package com.syvonix.finochatmessage.chat.action;

import android.annotation.SuppressLint;
import android.content.Context;

import com.syvonix.finochat.model.space.FileReq;
import com.syvonix.finochat.repository.netdisk.NetdiskRepository;
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient;
import com.syvonix.finochat.sdkcore.client.IFinoLicenseService;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.ChatHelper;
import com.syvonix.finochat.util.SecurityWallHelper;
import com.syvonix.finochatmessage.R;

import org.jetbrains.anko.ToastsKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.MediaMessage;
import org.gallarel.androidsdk.rest.model.message.Message;

@SuppressLint("CheckResult")
public final class FavoriteAction extends ResultAction {

    /**
     * Single stateless instance; execute and the static addFavorite both go through it.
     */
    public static final Companion Companion = new Companion();

    private final int favoriteLabelRes = R.id.favorite;

    public FavoriteAction(@NotNull Event event, @NotNull Message message) {
        super(event, message);
    }

    @Override
    public int getMenuItemId() {
        return favoriteLabelRes;
    }

    /**
     * Accepts text, emote, location, file, image, audio and video messages plus the custom m.url,
     * m.alert and m.webview types; any other msgtype hides the item.
     */
    @Override
    public boolean isSupportedType(@NotNull String type) {
        switch (type) {
            case Message.MSGTYPE_TEXT:
            case Message.MSGTYPE_EMOTE:
            case Message.MSGTYPE_LOCATION:
            case "m.url":
            case Message.MSGTYPE_FILE:
            case Message.MSGTYPE_IMAGE:
            case Message.MSGTYPE_AUDIO:
            case Message.MSGTYPE_VIDEO:
            case "m.alert":
            case "m.webview":
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean isEnabled() {
        IFinoLicenseService licenseService = FinoChatSDKCoreClient.getInstance().finoLicenseService();
        // Shown only when the license enables the net-disk feature and the chat options do not
        // hide favorites; both are read fresh on each call.
        return licenseService.getFeature().isNetDisk() && !ServiceLocator.getInstance().getOptions().chat.isHideFavorite;
    }

    @Override
    public void execute() {
        // The value is unboxed into the boolean isSecurityEnabled parameter, so with no value yet
        // execute subscribes and runs again when the subject emits.
        if (getResultSubject().getValue() == null) {
            getResultSubject().subscribe(value -> execute());
            return;
        }
        String url = null;
        // Only media messages carry a URL; for text and other types url stays null.
        if (getMessage() instanceof MediaMessage) {
            MediaMessage mediaMessage = (MediaMessage) getMessage();
            url = mediaMessage.getUrl();
        }
        Companion.addFavorite(
                (Context) getActivity(),
                getMessage().msgtype,
                ChatHelper.toJson(getMessage()),
                url,
                getEvent().sender,
                getRoom().getRoomId(),
                getResultSubject().getValue()
        );
    }

    /** Static form of {@link Companion#addFavorite} for Kotlin callers. */
    public static void addFavorite(@NotNull Context context, @NotNull String type, @NotNull String content, @Nullable String url,
                                   @Nullable String sender, @Nullable String roomId, boolean isSecurityEnabled) {
        Companion.addFavorite(context, type, content, url, sender, roomId, isSecurityEnabled);
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * 添加收藏
         */
        public void addFavorite(@NotNull Context context, @NotNull String type, @NotNull String content, @Nullable String url,
                                 @Nullable String sender, @Nullable String roomId, boolean isSecurityEnabled) {
            ISessionManager sessionManager = ServiceLocator.getInstance().getSessionManager();
            // roomId may be null or unknown; a null room skips the room checks below, but the
            // isSecurityEnabled check still applies.
            Room room = sessionManager.getCurrentSession().getDataHandler().getRoom(roomId);
            if (room != null) {
                // Encrypted rooms are refused outright; otherwise a secret room is refused unless
                // its state sets enable_favorite.
                if (room.isEncrypted()) {
                    ToastsKt.toast(context, R.string.fc_e2ee_room_forbid_favorite);
                    return;
                } else if (room.getState().is_secret && !room.getState().enable_favorite) {
                    ToastsKt.toast(context, SecurityWallHelper.INSTANCE.replaceSecurityWallName("此群是保密群，已设置禁止收藏"));
                    return;
                }
            }
            // A false flag blocks the favorite with a toast, whatever the room allows.
            if (!isSecurityEnabled) {
                ToastsKt.toast(context, SecurityWallHelper.INSTANCE.replaceSecurityWallName("此文件是保密墙文件，已设置禁止收藏"));
                return;
            }
            // Reached only after every check passes; the request carries the values as given, with
            // null and false for the last two FileReq fields.
            NetdiskRepository.instance.favorite(
                    context,
                    new FileReq(
                            type,
                            content,
                            url,
                            sender,
                            roomId,
                            null,
                            false
                    )
            );
        }
    }
}
