// Stand-in for the Jitsi Meet SDK's JitsiMeetView: only the members this project calls.
package org.jitsi.meet.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A conference view. The stand-in has no media and no conference server: loading a URL joins that
 * conference at once (will-join, then joined, told on the main thread); its hang-up button leaves
 * it (will-leave, then left). It shows the conference URL and whether the video starts muted.
 */
public class JitsiMeetView extends FrameLayout {
    private static final Set<JitsiMeetView> views = new CopyOnWriteArraySet<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView conferenceText;
    private final Button hangupButton;
    private JitsiMeetViewListener listener;
    private String url;
    private boolean videoMuted;
    private boolean joined;
    private boolean pictureInPicture;

    public JitsiMeetView(Context context) {
        super(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        conferenceText = new TextView(context);
        hangupButton = new Button(context);
        hangupButton.setText("hangup");
        hangupButton.setOnClickListener(v -> leave());
        column.addView(conferenceText);
        column.addView(hangupButton);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        views.add(this);
    }

    public JitsiMeetViewListener getListener() {
        return listener;
    }

    public void setListener(JitsiMeetViewListener listener) {
        this.listener = listener;
    }

    public String getUrl() {
        return url;
    }

    public boolean isVideoMuted() {
        return videoMuted;
    }

    public boolean isJoined() {
        return joined;
    }

    public boolean isPictureInPicture() {
        return pictureInPicture;
    }

    public Button getHangupButton() {
        return hangupButton;
    }

    public void loadURL(URL url) {
        load(url != null ? url.toString() : null, false);
    }

    /** urlObject: "url", and "config" with "startWithVideoMuted". */
    public void loadURLObject(Bundle urlObject) {
        Bundle config = urlObject.getBundle("config");
        load(urlObject.getString("url"), config != null && config.getBoolean("startWithVideoMuted", false));
    }

    /** Loads the URL in the views already showing that conference; false when there is none. */
    public static boolean loadURLStringInViews(String urlString) {
        boolean loaded = false;
        for (JitsiMeetView view : views) {
            if (urlString != null && urlString.equals(view.url)) {
                view.load(urlString, view.videoMuted);
                loaded = true;
            }
        }
        return loaded;
    }

    static void disposeViewsOf(Context context) {
        for (JitsiMeetView view : views) {
            if (view.getContext() == context) {
                view.dispose();
            }
        }
    }

    private void load(String url, boolean videoMuted) {
        if (joined && url != null && url.equals(this.url)) {
            return;
        }
        this.url = url;
        this.videoMuted = videoMuted;
        conferenceText.setText(url + (videoMuted ? " (audio)" : " (video)"));
        final Map<String, Object> data = data();
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            if (this.url == null) {
                listener.onLoadConfigError(data);
                return;
            }
            listener.onConferenceWillJoin(data);
            joined = true;
            listener.onConferenceJoined(data);
        });
    }

    /** The hang-up of the conference UI. */
    private void leave() {
        if (!joined) {
            return;
        }
        joined = false;
        Map<String, Object> data = data();
        if (listener != null) {
            listener.onConferenceWillLeave(data);
            listener.onConferenceLeft(data);
        }
    }

    private Map<String, Object> data() {
        Map<String, Object> data = new HashMap<>();
        data.put("url", url);
        return data;
    }

    public void enterPictureInPicture() {
        pictureInPicture = true;
    }

    public void dispose() {
        joined = false;
        listener = null;
        handler.removeCallbacksAndMessages(null);
        views.remove(this);
    }
}
