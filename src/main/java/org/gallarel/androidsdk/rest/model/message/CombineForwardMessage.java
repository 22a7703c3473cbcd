/*
 * Message that bundles forwarded events with their descriptions. events starts as an empty list,
 * while descriptions starts null.
 */
package org.gallarel.androidsdk.rest.model.message;

import java.util.ArrayList;

import org.gallarel.androidsdk.rest.model.Event;

public class CombineForwardMessage extends Message {
    public ArrayList<Event> events;
    public ArrayList<String> descriptions;

    public CombineForwardMessage() {
        events = new ArrayList<>();
        msgtype = "m.combine_forward";
    }
}
