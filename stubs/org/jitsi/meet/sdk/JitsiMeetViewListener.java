// Stand-in for the Jitsi Meet SDK's JitsiMeetViewListener: only the members this project calls.
package org.jitsi.meet.sdk;

import java.util.Map;

/** Told how the conference of a JitsiMeetView goes; data carries the conference "url". */
public interface JitsiMeetViewListener {
    void onConferenceFailed(Map<String, Object> data);

    void onConferenceJoined(Map<String, Object> data);

    void onConferenceLeft(Map<String, Object> data);

    void onConferenceWillJoin(Map<String, Object> data);

    void onConferenceWillLeave(Map<String, Object> data);

    void onLoadConfigError(Map<String, Object> data);
}
