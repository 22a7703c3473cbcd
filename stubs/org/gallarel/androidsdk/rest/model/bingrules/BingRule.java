// Stand-in for the Matrix client SDK's BingRule: only the members this project calls.
package org.gallarel.androidsdk.rest.model.bingrules;

import java.util.List;

/** A push rule: when its conditions hold, its actions (notify, sound, highlight) apply. */
public class BingRule implements java.io.Serializable {
    public static final String KIND_OVERRIDE = "override";
    public static final String KIND_CONTENT = "content";
    public static final String KIND_ROOM = "room";
    public static final String KIND_SENDER = "sender";
    public static final String KIND_UNDERRIDE = "underride";
    public static final String ACTION_NOTIFY = "notify";
    public static final String ACTION_DONT_NOTIFY = "dont_notify";

    public String ruleId;
    public String kind;
    public List<Object> conditions;
    public List<Object> actions;
    public boolean isDefault;
    public boolean isEnabled = true;
    public boolean notify = true;
    public boolean sound = true;
    public boolean highlight;

    public BingRule() {
    }

    public BingRule(String ruleKind, String aPattern, Boolean notify, Boolean highlight, boolean sound) {
        this.kind = ruleKind;
        this.ruleId = aPattern;
        this.notify = notify == null || notify;
        this.highlight = highlight != null && highlight;
        this.sound = sound;
    }

    public boolean shouldNotify() {
        return notify;
    }

    public boolean isDefaultNotificationSound(String sound) {
        return "default".equals(sound);
    }

    public String getNotificationSound() {
        return sound ? "default" : null;
    }

    public boolean shouldHighlight() {
        return highlight;
    }
}
