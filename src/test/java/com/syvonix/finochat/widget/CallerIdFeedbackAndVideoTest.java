package com.syvonix.finochat.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.syvonix.finochat.model.room.MediaViewerData;
import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.modules.common.WebViewActivity;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;
import com.syvonix.finochat.services.IRoomManager;
import com.syvonix.finochatmessage.chat.ui.ImageVideoViewerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Who is calling on the phone, the feedback screenshot bubble, and a video played in the viewer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class CallerIdFeedbackAndVideoTest {

    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        Sdk.endServices();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    @Test
    public void aRingingNumberOfAColleagueShowsWhoIsCalling() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String phone = "1380013" + (System.nanoTime() % 10000);
        // The directory lists a colleague with this phone number.
        JsonObject colleague = Sdk.backend().store().user("@caller" + System.nanoTime() + ":directory");
        colleague.addProperty("display_name", "Wang Fang");
        colleague.addProperty("position", "Adviser");
        colleague.addProperty("phone", phone);
        // The session starts the event stream service, which watches incoming calls (settings default).
        Sdk.loginNewUser("callee" + System.nanoTime());

        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, phone);
        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("incoming_number", phone);
        // The directory loads in the background: the phone keeps ringing until the name shows.
        assertTrue(Sdk.await(() -> {
            app.sendBroadcast(ringing);
            return ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("Wang Fang");
        }));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Adviser"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = shadowOf(notifications).getNotification(99);
        assertNotNull(notice);
        assertEquals("Wang Fang Adviser", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Hanging up ends the alert: the toast is not shown again.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowToast.reset();
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void theFeedbackBubbleShowsTheScreenshotAndATapOpensTheFeedbackPage() throws Exception {
        File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "screenshot.png");
        Files.write(shot.toPath(), new byte[]{1, 2, 3});
        BaseActivity host = open(BaseActivity.class, null);
        FeedbackFloatingView bubble = new FeedbackFloatingView(host);

        bubble.showFeedbackImage(shot.getPath());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bubble.isAttachedToWindow());

        bubble.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        Bundle args = page.getBundleExtra("args");
        assertEquals(Sdk.client().getOptions().getApiURLTrimmed() + "/webapps/pages/feedbacks/create?withScreenShot=true",
                args.getString("EXTRA_URL"));
        assertEquals(shot.getPath(), args.getString("EXTRA_FEEDBACK_IMAGE_URI"));
        assertFalse(bubble.isAttachedToWindow());

        // Untouched, the bubble goes away by itself after two seconds.
        FeedbackFloatingView second = new FeedbackFloatingView(host);
        second.showFeedbackImage(shot.getPath());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.isAttachedToWindow());
        assertTrue(Sdk.await(() -> !second.isAttachedToWindow()));
    }

    private static VideoView videoViewOf(View view) {
        if (view instanceof VideoView) {
            return (VideoView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                VideoView found = videoViewOf(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aVideoInTheViewerIsDownloadedAndPlayed() throws Exception {
        Sdk.loginNewUser("watcher" + System.nanoTime());
        String token = Sdk.client().getSessionManager().getCurrentSession().getCredentials().accessToken;
        byte[] clip = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 7, 7, 7};
        String url = Sdk.homeserver().upload(token, clip, "video/mp4", "clip.mp4");
        ArrayList<MediaViewerData> media = new ArrayList<>();
        media.add(new MediaViewerData("", "m.video", url, "video/mp4", null, null, null, null, "clip.mp4",
                "$clip", null, null, null));
        BaseActivity host = open(BaseActivity.class, null);

        ARouter.getInstance().navigation(IRoomManager.class).startImageViewer(host, media, 0, null, null, false);
        Intent started = shadowOf(host).getNextStartedActivity();
        if (started.getComponent() == null) {
            started = shadowOf(host).getNextStartedActivity(); // the call watcher's permission request came first
        }
        assertEquals(ImageVideoViewerActivity.class.getName(), started.getComponent().getClassName());
        ImageVideoViewerActivity viewer = open(ImageVideoViewerActivity.class, started);

        VideoView video = videoViewOf(viewer.getWindow().getDecorView());
        assertNotNull(video);
        File played = new File(viewer.getCacheDir(), "sliderMedia.mp4");
        assertTrue(Sdk.await(() -> played.getAbsolutePath().equals(shadowOf(video).getVideoPath())));
        assertArrayEquals(clip, Files.readAllBytes(played.toPath()));
        // The first video of the viewer plays by itself, a moment after it is loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }
}
