/*
 * Implements the chat module's room-service interface and registers under a router path, so other
 * modules can look it up at run time without depending on this class. Each method either forwards
 * to a screen or builder in this module or returns a fixed answer. Room intents go to
 * RoomActivity, image viewing to ImageVideoViewerActivity and custom message parsing to
 * ConvoLayoutFactory. File sharing opens a single-target chat selector for the current session's
 * user. No state is kept between calls.
 */
package com.syvonix.finochatmessage.service;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.syvonix.finochat.model.room.MediaViewerData;
import com.syvonix.finochat.model.share.SharedFile;
import com.syvonix.finochat.modules.room.router.ChatSelectorBuilder;
import com.syvonix.finochat.modules.room.router.ChatSelectorNavigator;
import com.syvonix.finochat.repository.upload.UploadItem;
import com.syvonix.finochat.services.IRoomManager;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochatmessage.chat.ui.ImageVideoViewerActivity;
import com.syvonix.finochatmessage.chat.ui.RoomActivity;
import com.syvonix.finochatmessage.model.convo.ConvoLayoutFactory;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.RoomState;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.Message;

@Route(path = "/finoroom/roomManager")
public final class RoomManager implements IRoomManager {

    /**
     * Nothing needs setting up, so the context is ignored and this call can come before or after
     * any other.
     */
    @Override
    public void init(@Nullable Context context) {

    }

    @Override
    @NotNull
    public Intent createRoomIntent(@NotNull Context context,@NotNull String roomId,@Nullable String eventId) {
        // mask 24 leaves the last two arguments at their Kotlin defaults
        return RoomActivity.Companion.createIntent(context, roomId, eventId, null, false);
    }


    /**
     * Always returns null, so callers get no summary text for any event from this implementation.
     */
    @Override
    @Nullable
    public CharSequence getEventSummary(@NotNull Context context,@NotNull Event event,@NotNull RoomState roomState) {
        return null;
    }

    @Nullable
    @Override
    public Message parseMessage(@NotNull JsonObject jsonObject) {
        // When the key is absent msgType stays null, and the literal-first equals call then
        // returns false instead of throwing. Only the one custom type becomes a Message here; any
        // other type yields null, leaving the caller to parse it another way.
        JsonElement jsonElement = jsonObject.get("msgtype");
        String msgType = null;
        if (jsonElement != null) {
            msgType = jsonElement.getAsString();
        }
        if ("fc.convo.ui".equals(msgType)) {
            return ConvoLayoutFactory.Companion.toConvMessage(jsonObject);
        }
        return null;
    }

    @Override
    public void startImageViewer(@NotNull Activity activity,@NotNull ArrayList<MediaViewerData> mediaViewerData,int position,@Nullable View sharedElement,@Nullable String transitionName,boolean isSupportReorder) {
        // mask 64 leaves the last argument at its Kotlin default
        ImageVideoViewerActivity.Companion.start(activity, mediaViewerData, position, sharedElement, null, false, false);
    }

    @Override
    public void shareFiles(@NotNull Context context, @NotNull ArrayList<UploadItem> sharedDataItems) {
        // The current session is read at call time, and with no session the selector gets a null
        // user id. A maximum count of 1 limits the picker to one chat. The upload items reach it
        // wrapped in a SharedFile as the first parameter.
        ChatSelectorBuilder builder = ChatSelectorNavigator.Companion.fromContext(context);
        ISessionManager sessionManager = ServiceLocator.getInstance().getSessionManager();
        MXSession session = sessionManager.getCurrentSession();
        builder.setUserId(session != null ? session.getMyUserId() : null)
                .setTitle("发送设置")
                .setMaxSelectableCount(1)
                .setParams1(new SharedFile(sharedDataItems, null, false, null))
                .build()
                .navigate();
    }
}
