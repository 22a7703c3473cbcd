package com.syvonix.finochatapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.syvonix.finchat.amac.R;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;
import com.syvonix.finochatapp.views.TabContainerView;
import com.syvonix.finowork.api.NoticeApiFactory;
import com.syvonix.finowork.model.CreateNoticeReq;
import com.syvonix.finowork.model.NoticeContent;
import com.syvonix.finowork.model.NoticeUser;

import org.gallarel.androidsdk.MXSession;
import com.google.gson.JsonObject;

import org.gallarel.androidsdk.stub.InProcessHomeserver;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The start behind the licence: the launcher logs in with its extras and the SDK session starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class LicensedStartTest {

    private final List<ActivityController<MainActivity>> launchers = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<MainActivity> launcher : launchers) launcher.pause().stop().destroy();
        Sdk.endServices();
    }

    private ActivityController<MainActivity> launch(String user, String password) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_USER, user)
                .putExtra(MainActivity.EXTRA_PASSWORD, password);
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class, intent).setup();
        launchers.add(launcher);
        return launcher;
    }

    private static String badge(ActivityController<MainActivity> launcher, int tab) {
        TabContainerView tabs = launcher.get().findViewById(R.id.tab_container);
        TextView badge = tabs.getChildAt(tab).findViewById(R.id.tv_tab_badge);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    private static void say(String token, String roomId, String body) {
        JsonObject content = new JsonObject();
        content.addProperty("msgtype", "m.text");
        content.addProperty("body", body);
        Sdk.homeserver().sendEvent(token, roomId, "m.room.message", content, "txn" + System.nanoTime());
    }

    @Test
    public void theLauncherLogsInAndTheSessionStarts() throws Exception {
        assertNull(FinoChatApplication.startError);
        String url = FinoChatClient.getInstance().getOptions().getApiURL();
        String userId = InProcessHomeserver.forUrl(url).registerUser("starter", "secret", "Starter");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_USER, "starter")
                .putExtra(MainActivity.EXTRA_PASSWORD, "secret");
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class, intent).setup();

        assertTrue(Sdk.await(() -> FinoChatClient.getInstance().isSessionInitSuccess()));
        MXSession session = FinoChatClient.getInstance().getSessionManager().getCurrentSession();
        assertEquals(userId, session.getMyUserId());
        // Built again with the session: the first tab is the conversation list.
        Sdk.await(() -> launcher.get().findViewById(R.id.rvConversations) != null);
        assertNotNull(launcher.get().findViewById(R.id.rvConversations));
    }

    @Test
    public void theChatsAndWorkTabsShowTheSdksBadgeCounts() throws Exception {
        String me = Sdk.homeserver().registerUser("tabbadger", "secret", "Badger");
        ActivityController<MainActivity> launcher = launch("tabbadger", "secret");
        assertTrue(Sdk.await(() -> launcher.get().findViewById(R.id.rvConversations) != null));
        assertEquals("", badge(launcher, 0));

        String bob = Sdk.homeserver().registerUser("tabbadgebob", "secret", "Bob");
        String bobToken = Sdk.homeserver().login("tabbadgebob", "secret", null).accessToken;
        JsonObject params = new JsonObject();
        params.addProperty("name", "Chat");
        String chat = Sdk.homeserver().createRoom(bobToken, params);
        Sdk.homeserver().invite(bobToken, chat, me);
        Sdk.homeserver().joinRoom(FinoChatClient.getInstance().getSessionManager().getCurrentSession()
                .getCredentials().accessToken, chat);
        for (int i = 0; i < 3; i++) say(bobToken, chat, "news " + i);
        params.addProperty("name", "Invite");
        Sdk.homeserver().invite(bobToken, Sdk.homeserver().createRoom(bobToken, params), me);
        for (int i = 0; i < 2; i++) {
            NoticeApiFactory.createNoticeApi().publishNotice(new CreateNoticeReq("normal",
                    new NoticeContent("m.text", "Notice " + i, null), null, new NoticeUser(bob, "Bob", ""),
                    Collections.singletonList(new NoticeUser(me, me, "")), Collections.emptyList(), false)).blockingAwait();
        }

        // chats: 3 unread + 1 invitation; work: 2 notices
        assertTrue(Sdk.await(() -> "4".equals(badge(launcher, 0)) && "2".equals(badge(launcher, 2))));
        assertEquals("", badge(launcher, 1));
    }

    @Test
    public void aWrongPasswordShowsTheSdksMessage() throws Exception {
        Sdk.homeserver().registerUser("wrongpwd", "secret", "Wrong");
        launch("wrongpwd", "not-the-password");
        assertTrue(Sdk.await(() -> ShadowToast.getLatestToast() != null));
        assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
        assertFalse(FinoChatClient.getInstance().isSessionInitSuccess());
    }
}
