package com.syvonix.finochat.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.modules.common.QrCodeHandler;
import com.syvonix.finochat.modules.common.RouterActivity;
import com.syvonix.finochat.modules.common.TextViewerActivity;
import com.syvonix.finochat.modules.common.WebViewActivity;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;
import com.syvonix.finochatapp.MainActivity;
import com.syvonix.finochatmessage.chat.ui.RoomActivity;
import com.syvonix.finowork.todo.TodoListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Scanned QR texts reach their screens; deep links open through RouterActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class QrCodeAndRouterTest {

    @After
    public void tearDown() {
        Sdk.endServices();
    }

    private static Activity anActivity() {
        return Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    private static String className(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void scannedTextsGoToTheirScreens() {
        Activity activity = anActivity();
        List<String> calls = new ArrayList<>();

        // A room invitation from this server goes to the room-adding step with its room and sender.
        JsonObject payload = new JsonObject();
        payload.addProperty("roomId", "!room:local");
        payload.addProperty("senderId", "@inviter:local");
        payload.addProperty("expireTs", System.currentTimeMillis() + 60_000);
        payload.addProperty("domain", Uri.parse(Sdk.client().getOptions().getApiURL()).getHost());
        JsonObject qr = new JsonObject();
        qr.addProperty("version", 1);
        qr.addProperty("type", "roomAdding");
        qr.addProperty("payload", payload.toString());
        QrCodeHandler.INSTANCE.handleScanResult(activity, null, qr.toString(), null,
                (roomId, senderId, preset, domain, federation) -> {
                    calls.add(roomId + " " + senderId);
                    return kotlin.Unit.INSTANCE;
                }, null);
        assertEquals(List.of("!room:local @inviter:local"), calls);

        // A user card opens that user's profile, then the scanner is told.
        JsonObject user = new JsonObject();
        user.addProperty("senderId", "@carded:local");
        qr.addProperty("type", "userAdding");
        qr.addProperty("payload", user.toString());
        QrCodeHandler.INSTANCE.handleScanResult(activity, null, qr.toString(), null, null, () -> {
            calls.add("user");
            return kotlin.Unit.INSTANCE;
        });
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertTrue(profile.toUri(0), profile.toUri(0).contains("carded"));
        assertEquals("user", calls.get(calls.size() - 1));

        // A web address opens the web page screen, then the scanner is told it is done.
        QrCodeHandler.INSTANCE.handleScanResult(activity, null, "https://example.org/qr", () -> {
            calls.add("done");
            return kotlin.Unit.INSTANCE;
        }, null, null);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), className(web));
        assertEquals("https://example.org/qr", web.getBundleExtra("args").getString("EXTRA_URL"));
        assertEquals("done", calls.get(calls.size() - 1));

        // Anything else is shown as text.
        QrCodeHandler.INSTANCE.handleScanResult(activity, null, "just some words", null, null, null);
        Intent text = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextViewerActivity.class.getName(), className(text));
        assertEquals("just some words", text.getStringExtra("text"));
    }

    private static Intent deepLink() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("fino://work/todoList"));
    }

    @Test
    public void aDeepLinkBeforeLoginRestartsTheApp() {
        RouterActivity router = Robolectric.buildActivity(RouterActivity.class, deepLink()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(router).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), className(started));
        assertNull(shadowOf(router).getNextStartedActivity());
        assertTrue(router.isFinishing());
    }

    @Test
    public void aDeepLinkWhileTheSessionStartsWaitsForIt() throws Exception {
        Sdk.loginNewUser("early");
        // The process ends with the login kept: the session is gone, its stored config stays.
        Sdk.endServices();
        Sdk.client().getSessionManager().startSession(RuntimeEnvironment.getApplication(), null, false);
        assertTrue(Sdk.client().accountManager().isLogin());
        org.junit.Assert.assertFalse(Sdk.client().isSessionInitSuccess());

        RouterActivity router = Robolectric.buildActivity(RouterActivity.class, deepLink()).setup().get();
        assertEquals(MainActivity.class.getName(), className(shadowOf(router).getNextStartedActivity()));

        org.junit.Assert.assertFalse(router.isFinishing());
        // The restarted app starts the session from the stored login, as its start does.
        Sdk.client().getSessionManager().init(RuntimeEnvironment.getApplication(),
                new com.syvonix.finochat.sdk.SimpleCallBack<Object>() {
                });
        assertTrue(Sdk.await(router::isFinishing));
        assertEquals(TodoListActivity.class.getName(), className(shadowOf(router).getNextStartedActivity()));
    }

    @Test
    public void aDeepLinkWithTheSessionReadyOpensItsScreen() throws Exception {
        Sdk.loginNewUser("linker");
        assertTrue(Sdk.await(() -> Sdk.client().isSessionInitSuccess()));
        RouterActivity router = Robolectric.buildActivity(RouterActivity.class, deepLink()).setup().get();
        Sdk.await(router::isFinishing);

        Intent started = shadowOf(router).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(TodoListActivity.class.getName(), className(started));
        assertTrue(router.isFinishing());

        // A chat link opens its room.
        RouterActivity chat = Robolectric.buildActivity(RouterActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("fino://chat/room/!linked:local"))).setup().get();
        Sdk.await(chat::isFinishing);
        Intent room = shadowOf(chat).getNextStartedActivity();
        assertEquals(RoomActivity.class.getName(), className(room));
        assertEquals("!linked:local", room.getStringExtra("roomId"));
    }
}
