package com.syvonix.finochat.repository.widgets;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.rest.model.Event;

import java.io.Serializable;

/**
 * An app embedded in a room, such as a Jitsi conference, described by the room's latest state
 * event of type {@link WidgetManager#WIDGET_EVENT_TYPE} under the widget's id (the state key).
 */
public class Widget implements Serializable {
    private final String widgetId;
    private final Event widgetEvent;
    private final String sessionId;
    private final WidgetContent widgetContent;

    public Widget(MXSession session, Event event) {
        widgetId = event.stateKey;
        widgetEvent = event;
        sessionId = session != null ? session.getMyUserId() : null;
        WidgetContent content = event.content != null && event.content.isJsonObject()
                ? new Gson().fromJson(event.content, WidgetContent.class) : null;
        widgetContent = content != null ? content : new WidgetContent();
    }

    public String getWidgetId() {
        return widgetId;
    }

    public Event getWidgetEvent() {
        return widgetEvent;
    }

    /** The user id of the session that read the widget. */
    public String getSessionId() {
        return sessionId;
    }

    public String getRoomId() {
        return widgetEvent.roomId;
    }

    public WidgetContent getWidgetContent() {
        return widgetContent;
    }

    public WidgetContent getContent() {
        return widgetContent;
    }

    public String getType() {
        return widgetContent.type;
    }

    public String getUrl() {
        return widgetContent.url;
    }

    /** The conference name: the last path segment of the Jitsi URL. */
    public String getConferenceId() {
        return widgetContent.url != null ? Uri.parse(widgetContent.url).getLastPathSegment() : null;
    }

    /** Active while the state carries an app (type and URL) with its data; ending it drops the data. */
    public boolean isActive() {
        return !TextUtils.isEmpty(widgetContent.type) && !TextUtils.isEmpty(widgetContent.url) && widgetContent.data != null;
    }

    @Override
    public String toString() {
        return "Widget{" + widgetId + ", room " + getRoomId() + ", " + widgetContent.type + ", active " + isActive() + "}";
    }
}
