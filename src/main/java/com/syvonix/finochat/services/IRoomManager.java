/*
 * Routed service contract for room features: showing a media viewer, parsing message JSON into a
 * Message, building room-opening intents, sharing upload items and summarising events against a
 * room state. The nested helper fills omitted startImageViewer arguments from a bit mask and then
 * calls the manager's own method.
 */
package com.syvonix.finochat.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.syvonix.finochat.model.room.MediaViewerData;
import com.syvonix.finochat.repository.upload.UploadItem;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.data.RoomState;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.Message;

public interface IRoomManager extends IProvider {

    void startImageViewer(@NotNull Activity activity, @NotNull ArrayList<MediaViewerData> mediaList, int position, @Nullable View sharedImage, @Nullable String transitionName, boolean forceScaleDown);

    @Nullable
    Message parseMessage(@NotNull JsonObject jsonObject);

    @NotNull
    Intent createRoomIntent(@NotNull Context ctx, @NotNull String roomId, @Nullable String permalink);

    void shareFiles(@NotNull Context activity, @NotNull ArrayList<UploadItem> files);

    @Nullable
    CharSequence getEventSummary(@NotNull Context context, @NotNull Event event, @NotNull RoomState roomState);

    public static final class RoomManagerDefaults {
        public static void startImageViewer(IRoomManager manager, Activity activity, ArrayList mediaList, int position, View sharedImage, String transitionName, boolean forceScaleDown, int mask, Object superCall) {
            // A non-null superCall is rejected before any default is applied.
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: startImageViewer");
            } else {
                // Bit value 16 marks transitionName as omitted and bit value 32 marks
                // forceScaleDown as omitted; mask 48 therefore passes null and false, while
                // activity, mediaList, position and sharedImage pass through as given.
                if ((mask & 16) != 0) {
                    transitionName = (String)null;
                }

                if ((mask & 32) != 0) {
                    forceScaleDown = false;
                }

                manager.startImageViewer(activity, mediaList, position, sharedImage, transitionName, forceScaleDown);
            }
        }
    }
}
