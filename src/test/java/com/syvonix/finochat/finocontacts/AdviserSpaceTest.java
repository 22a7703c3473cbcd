package com.syvonix.finochat.finocontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.syvonix.finochat.finocontacts.contact.adviser.AdviserSpaceActivity;
import com.syvonix.finochat.repository.upload.FileUploadService;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The adviser space as the SDK opens it: the adviser's feed page, and the file tab with the adviser's files. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class AdviserSpaceTest {

    private final List<ActivityController<?>> screens = new ArrayList<>();

    private <A extends Activity> A open(Class<A> type, Intent intent) {
        ActivityController<A> screen = Robolectric.buildActivity(type, intent);
        screens.add(screen);
        return screen.setup().get();
    }

    @After
    public void endServices() {
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        Sdk.endServices();
    }

    @Test
    public void theOwnSpaceShowsTheFeedPageAndTheFileTabTheOwnFiles() throws Exception {
        String user = "adviser" + System.nanoTime();
        String me = Sdk.loginNewUser(user);
        String token = Sdk.homeserver().login(user, "secret", "other-device").accessToken;
        Sdk.homeserver().upload(token, "notes".getBytes(StandardCharsets.UTF_8), "text/plain", "portfolio-notes.txt");
        Application app = RuntimeEnvironment.getApplication();
        FileUploadService upload = Robolectric.buildService(FileUploadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileUploadService.class),
                upload.onBind(new Intent(app, FileUploadService.class)));

        Activity host = open(Activity.class, null);
        FinoChatClient.getInstance().chatUIManager().startAdviserZone(host, me);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(AdviserSpaceActivity.class.getName(), started.getComponent().getClassName());
        AdviserSpaceActivity space = open(AdviserSpaceActivity.class, started);

        String base = FinoChatClient.getInstance().getOptions().getApiURL().replaceAll("/$", "");
        List<String> pages = new ArrayList<>();
        assertTrue(Sdk.await(() -> webPages(space.getWindow().getDecorView(), pages).contains(base + "/h5/investor/tweets.html#/" + me)));
        assertEquals("投顾空间", space.getTitle().toString());

        ((ViewGroup) space.findViewById(R.id.bottomNav)).getChildAt(1).performClick();
        assertEquals("文件空间", space.getTitle().toString());
        assertTrue(Sdk.await(() -> hasText(space.getWindow().getDecorView(), "portfolio-notes")));
    }

    /** The URLs the web views in the tree loaded. */
    private static List<String> webPages(View view, List<String> urls) {
        if (view instanceof WebView) urls.add(shadowOf((WebView) view).getLastLoadedUrl());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) webPages(((ViewGroup) view).getChildAt(i), urls);
        }
        return urls;
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof android.widget.TextView && view.isShown()
                && ((android.widget.TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
