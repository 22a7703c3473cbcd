package com.syvonix.finochat.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syvonix.finochat.services.ServiceLocator;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.bingrules.BingRule;

/** Builds the system notifications for new room messages, one per room. */
public final class NotificationHelper {

    /** Channel of the event service's own ongoing notification. */
    public static final String LISTEN_FOR_EVENTS_CHANNEL_ID = "LISTEN_FOR_EVENTS_NOTIFICATION_CHANNEL_ID";
    /** Channel of room message notifications. */
    public static final String ROOM_MESSAGES_CHANNEL_ID = "ROOM_MESSAGES_NOTIFICATION_CHANNEL_ID";

    private NotificationHelper() {
    }

    /** One event that asks for a notification, with the push rule that matched it. */
    public static final class NotificationItem {
        public final String roomId;
        public final String eventId;
        public final BingRule bingRule;

        public NotificationItem(String roomId, String eventId, BingRule bingRule) {
            this.roomId = roomId;
            this.eventId = eventId;
            this.bingRule = bingRule;
        }
    }

    /** The notification of one room and the items it shows. */
    public static final class NotificationGroup {
        public final String roomId;
        public final List<NotificationItem> items;
        public final Notification notification;

        public NotificationGroup(String roomId, List<NotificationItem> items, Notification notification) {
            this.roomId = roomId;
            this.items = items;
            this.notification = notification;
        }
    }

    /** Creates the two channels (Android 8 and later); creating an existing channel changes nothing. */
    public static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        NotificationChannel listen = new NotificationChannel(LISTEN_FOR_EVENTS_CHANNEL_ID,
                context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_MIN);
        listen.setShowBadge(false);
        manager.createNotificationChannel(listen);
        NotificationChannel messages = new NotificationChannel(ROOM_MESSAGES_CHANNEL_ID,
                context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_HIGH);
        manager.createNotificationChannel(messages);
    }

    /**
     * One notification per room of roomItems: the room name as title, the last item's message body
     * as text, the number of items, and a tap that opens the room. Rooms the current session does
     * not know are left out. silent drops sound and vibration.
     */
    public static Map<String, NotificationGroup> getNotificationGroups(Context context,
                                                                       Map<String, List<NotificationItem>> roomItems,
                                                                       boolean silent) {
        Map<String, NotificationGroup> groups = new LinkedHashMap<>();
        MXSession session = ServiceLocator.getInstance().getSessionManager().getCurrentSession();
        if (session == null) {
            return groups;
        }
        createNotificationChannel(context);
        for (Map.Entry<String, List<NotificationItem>> entry : roomItems.entrySet()) {
            String roomId = entry.getKey();
            List<NotificationItem> items = entry.getValue();
            Room room = session.getDataHandler().getRoom(roomId);
            if (room == null || items == null || items.isEmpty()) {
                continue;
            }
            // A tap opens the room through the app's own link (RouterActivity, DeepLinkRouter chat/room/{id}).
            Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("fino://chat/room/" + roomId))
                    .setPackage(context.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent contentIntent = PendingIntent.getActivity(context, roomId.hashCode(), open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationItem last = items.get(items.size() - 1);
            Event event = session.getDataHandler().getStore().getEvent(last.eventId, roomId);
            String text = event != null ? bodyOf(event.getContent()) : null;
            Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new Notification.Builder(context, ROOM_MESSAGES_CHANNEL_ID)
                    : new Notification.Builder(context);
            builder.setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.sym_action_chat)
                    .setContentTitle(room.getName(session.getMyUserId()))
                    .setContentText(text != null ? text : "")
                    .setNumber(items.size())
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent);
            if (!silent) {
                builder.setDefaults(Notification.DEFAULT_ALL);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setGroup(roomId).setGroupAlertBehavior(Notification.GROUP_ALERT_SUMMARY);
            }
            groups.put(roomId, new NotificationGroup(roomId, items, builder.build()));
        }
        return groups;
    }

    private static String bodyOf(JsonElement content) {
        if (content == null || !content.isJsonObject()) {
            return null;
        }
        JsonObject object = content.getAsJsonObject();
        JsonElement body = object.get("body");
        return body != null && body.isJsonPrimitive() ? body.getAsString() : null;
    }
}
