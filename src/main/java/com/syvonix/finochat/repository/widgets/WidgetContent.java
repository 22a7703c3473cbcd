package com.syvonix.finochat.repository.widgets;

import java.io.Serializable;
import java.util.Map;

/**
 * The content of a widget state event: the app's URL and type, and its data. For a Jitsi
 * conference the data holds isCreate, isVideo, widgetSessionId, owner, ownerName, members and
 * joinedMembers; the owner ending the conference writes the state without data.
 */
public class WidgetContent implements Serializable {
    public String url;
    public String type;
    public String name;
    public Map<String, Object> data;
}
