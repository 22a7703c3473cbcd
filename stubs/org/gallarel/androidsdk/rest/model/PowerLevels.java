// Stand-in for the Matrix client SDK's PowerLevels: only the members this project calls.
package org.gallarel.androidsdk.rest.model;

import java.util.HashMap;
import java.util.Map;

/** Content of an m.room.power_levels state event, with this product's extra flags. */
public class PowerLevels implements java.io.Serializable {
    public int ban = 50;
    public int kick = 50;
    public int invite = 50;
    public int redact = 50;
    public int events_default = 0;
    public Map<String, Integer> events = new HashMap<>();
    public int users_default = 0;
    public Map<String, Integer> users = new HashMap<>();
    public int state_default = 50;
    public Map<String, Object> notifications = new HashMap<>();
    public boolean hide_in_out_channel_notice;
    public boolean join_group_verify;
    public boolean only_admin_can_at_all;
    public boolean share_to_WX;

    public int getUserPowerLevel(String userId) {
        if (userId == null || users == null) {
            return users_default;
        }
        Integer level = users.get(userId);
        return level != null ? level : users_default;
    }

    public void setUserPowerLevel(String userId, int powerLevel) {
        if (userId != null) {
            if (users == null) {
                users = new HashMap<>();
            }
            users.put(userId, powerLevel);
        }
    }

    public int minimumPowerLevelForSendingEventAsMessage(String eventTypeString) {
        Integer level = events != null ? events.get(eventTypeString) : null;
        return level != null ? level : events_default;
    }

    public int minimumPowerLevelForSendingEventAsStateEvent(String eventTypeString) {
        Integer level = events != null ? events.get(eventTypeString) : null;
        return level != null ? level : state_default;
    }

    public PowerLevels deepCopy() {
        PowerLevels copy = new PowerLevels();
        copy.ban = ban;
        copy.kick = kick;
        copy.invite = invite;
        copy.redact = redact;
        copy.events_default = events_default;
        copy.events = events != null ? new HashMap<>(events) : new HashMap<>();
        copy.users_default = users_default;
        copy.users = users != null ? new HashMap<>(users) : new HashMap<>();
        copy.state_default = state_default;
        copy.notifications = notifications != null ? new HashMap<>(notifications) : new HashMap<>();
        copy.hide_in_out_channel_notice = hide_in_out_channel_notice;
        copy.join_group_verify = join_group_verify;
        copy.only_admin_can_at_all = only_admin_can_at_all;
        copy.share_to_WX = share_to_WX;
        return copy;
    }
}
