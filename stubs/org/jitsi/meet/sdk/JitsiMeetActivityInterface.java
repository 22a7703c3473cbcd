// Stand-in for the Jitsi Meet SDK's JitsiMeetActivityInterface: only the members this project calls.
package org.jitsi.meet.sdk;

import com.facebook.react.modules.core.PermissionListener;

/** An activity hosting a JitsiMeetView, asked for the permissions the conference needs. */
public interface JitsiMeetActivityInterface {
    void requestPermissions(String[] permissions, int requestCode, PermissionListener listener);
}
