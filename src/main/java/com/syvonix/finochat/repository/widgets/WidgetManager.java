package com.syvonix.finochat.repository.widgets;

import android.text.TextUtils;

import com.syvonix.finochat.services.ICallsManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.AppLogger;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.MatrixError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The widgets of the rooms, read from their state events: finds a room's active (conference)
 * widget, creates a Jitsi conference widget, and passes each widget event of the live stream to
 * the listeners and the calls manager.
 */
public class WidgetManager {
    private static final String LOG_TAG = "WidgetManager";

    /** The state event type that describes a widget; its state key is the widget id. */
    public static final String WIDGET_EVENT_TYPE = "m.modular.video";
    public static final String WIDGET_TYPE_JITSI = "jitsi";
    private static final String JITSI_SERVER_URL = "https://meet.videochat.example/";

    private static final WidgetManager instance = new WidgetManager();

    private static final Set<WidgetUpdateListener> listeners = new CopyOnWriteArraySet<>();

    /** Told of each widget event of the live stream. */
    public interface WidgetUpdateListener {
        void onWidgetUpdate(Widget widget);
    }

    // widget id -> callback of a createWidget waiting for its state event
    private final Map<String, ApiCallback<Widget>> pendingWidgetCreationCallbacks = new HashMap<>();

    private WidgetManager() {
    }

    public static WidgetManager getInstance() {
        return instance;
    }

    public static WidgetManager getSharedInstance() {
        return instance;
    }

    public static void addListener(WidgetUpdateListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public static void removeListener(WidgetUpdateListener listener) {
        listeners.remove(listener);
    }

    /**
     * The active widgets of the room whose type is one of types (all types when null), newest
     * first; only the latest state of each widget id counts.
     */
    public List<Widget> getActiveWidgets(MXSession session, Room room, Set<String> types) {
        List<Widget> widgets = new ArrayList<>();
        if (session == null || room == null || room.getState() == null) {
            return widgets;
        }
        List<Event> events = new ArrayList<>(room.getState().getStateEvents(Collections.singleton(WIDGET_EVENT_TYPE)));
        Collections.sort(events, (e1, e2) -> Long.compare(e2.originServerTs, e1.originServerTs));
        Map<String, Event> latest = new LinkedHashMap<>();
        for (Event event : events) {
            if (event.stateKey != null && !latest.containsKey(event.stateKey)) {
                latest.put(event.stateKey, event);
            }
        }
        for (Event event : latest.values()) {
            if (event.roomId == null) {
                event.roomId = room.getRoomId();
            }
            Widget widget = new Widget(session, event);
            if (widget.isActive() && (types == null || types.contains(widget.getType()))) {
                widgets.add(widget);
            }
        }
        return widgets;
    }

    /** The newest active widget of the room, of any type. */
    public Widget findActiveWidget(MXSession session, Room room) {
        List<Widget> widgets = getActiveWidgets(session, room, null);
        return widgets.isEmpty() ? null : widgets.get(0);
    }

    /** The newest active Jitsi widget of the room. */
    public Widget findJitsiWidget(MXSession session, Room room) {
        List<Widget> widgets = getActiveWidgets(session, room, Collections.singleton(WIDGET_TYPE_JITSI));
        return widgets.isEmpty() ? null : widgets.get(0);
    }

    /** The room's ongoing conference: its newest active Jitsi widget. */
    public Widget getActiveWidget(MXSession session, Room room) {
        return findJitsiWidget(session, room);
    }

    /**
     * Starts a Jitsi conference in the room: writes the widget's state event, owned by ownerId, who
     * is its first joined member. The callback gets the widget once its state event comes back in
     * the live stream.
     */
    public void createWidget(MXSession session, Room room, boolean isVideo, boolean withAudio,
                             String ownerId, String ownerName, List<String> userIds, List<String> mediaDirection,
                             final ApiCallback<Widget> callback) {
        String widgetSessionId = UUID.randomUUID().toString().replace("-", "").toLowerCase();
        final String widgetId = WIDGET_TYPE_JITSI + "_" + ownerId + "_" + System.currentTimeMillis();
        String roomId = room.getRoomId();
        String roomPart = roomId.replace("!", "");
        if (roomPart.contains(":")) {
            roomPart = roomPart.substring(0, roomPart.indexOf(':'));
        }
        String conferenceId = roomPart + widgetSessionId;

        Map<String, Object> data = new HashMap<>();
        data.put("isCreate", true);
        data.put("isVideo", isVideo);
        data.put("withAudio", withAudio);
        data.put("widgetSessionId", widgetSessionId);
        data.put("owner", ownerId);
        data.put("ownerName", ownerName);
        data.put("members", userIds != null ? new ArrayList<>(userIds) : new ArrayList<String>());
        List<String> joinedMembers = new ArrayList<>();
        joinedMembers.add(ownerId);
        data.put("joinedMembers", joinedMembers);
        if (mediaDirection != null) {
            data.put("mediaDirection", new ArrayList<>(mediaDirection));
        }

        Map<String, Object> content = new HashMap<>();
        content.put("url", JITSI_SERVER_URL + conferenceId);
        content.put("type", WIDGET_TYPE_JITSI);
        content.put("timeStamp", System.currentTimeMillis());
        content.put("data", data);

        // registered before sending: the state event may come back before the reply
        synchronized (pendingWidgetCreationCallbacks) {
            pendingWidgetCreationCallbacks.put(widgetId, callback);
        }
        session.getRoomsApiClient().sendStateEvent(roomId, WIDGET_EVENT_TYPE, widgetId, content, new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void info) {
                AppLogger.logInfo(LOG_TAG, "createWidget " + widgetId + " sent");
            }

            @Override
            public void onNetworkError(Exception e) {
                ApiCallback<Widget> pending = takePendingCallback(widgetId);
                if (pending != null) {
                    pending.onNetworkError(e);
                }
            }

            @Override
            public void onMatrixError(MatrixError e) {
                ApiCallback<Widget> pending = takePendingCallback(widgetId);
                if (pending != null) {
                    pending.onMatrixError(e);
                }
            }

            @Override
            public void onUnexpectedError(Exception e) {
                ApiCallback<Widget> pending = takePendingCallback(widgetId);
                if (pending != null) {
                    pending.onUnexpectedError(e);
                }
            }
        });
    }

    /** A live event of the session: widget events go to a waiting createWidget, the calls manager and the listeners. */
    public void handleEvent(MXSession session, Event event) {
        if (event == null || !TextUtils.equals(event.getType(), WIDGET_EVENT_TYPE) || event.stateKey == null) {
            return;
        }
        Widget widget = new Widget(session, event);
        AppLogger.logInfo(LOG_TAG, "handleEvent " + widget);

        ApiCallback<Widget> pending = takePendingCallback(widget.getWidgetId());
        if (pending != null) {
            if (widget.isActive()) {
                pending.onSuccess(widget);
            } else {
                pending.onUnexpectedError(new Exception("the widget " + widget.getWidgetId() + " is not active"));
            }
        }

        ICallsManager callsManager = ServiceLocator.getInstance().getCallsManager();
        if (callsManager != null) {
            if (widget.isActive()) {
                callsManager.addWidget(widget);
            } else {
                callsManager.removeWidget(widget);
            }
        }

        for (WidgetUpdateListener listener : listeners) {
            try {
                listener.onWidgetUpdate(widget);
            } catch (Exception e) {
                AppLogger.logError(LOG_TAG, "onWidgetUpdate failed " + e.getMessage());
            }
        }
    }

    private ApiCallback<Widget> takePendingCallback(String widgetId) {
        synchronized (pendingWidgetCreationCallbacks) {
            return pendingWidgetCreationCallbacks.remove(widgetId);
        }
    }
}
