package com.syvonix.finochatmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.syvonix.finochat.finocontacts.contact.forward.view.ForwardCreatingActivity;
import com.syvonix.finochat.model.forward.ForwardText;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;
import com.syvonix.finochatmessage.create.ui.RoomCreateSettingActivity;

import org.gallarel.androidsdk.rest.model.Event;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The room-creation route from its callers: forwarding to a new room goes through the room settings screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class RoomRoutesTest {

    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        Sdk.endServices();
    }

    private <A extends Activity> A build(Class<A> type, Intent intent) {
        ActivityController<A> screen = Robolectric.buildActivity(type, intent);
        screens.add(screen);
        return screen.setup().get();
    }

    private static boolean arrived(String token, String roomId, String body) {
        for (Event event : Sdk.homeserver().messages(token, roomId, null, "b", 50).chunk) {
            if ("m.room.message".equals(event.getType()) && event.getContent() != null
                    && event.getContent().getAsJsonObject().has("body")
                    && body.equals(event.getContent().getAsJsonObject().get("body").getAsString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void forwardingToANewRoomMakesItOnTheRoomSettingsScreen() throws Exception {
        long n = System.nanoTime();
        String user = "router" + n;
        String myId = Sdk.loginNewUser(user);
        String mate = Sdk.homeserver().registerUser("mate" + n, "secret", "Mate");
        Activity host = build(Activity.class, null);
        ForwardCreatingActivity.Companion.start(host, new ForwardText("rope and sails", null),
                new ArrayList<>(Arrays.asList(myId, mate)), 1);
        ForwardCreatingActivity creating = build(ForwardCreatingActivity.class, shadowOf(host).getNextStartedActivity());

        creating.findViewById(R.id.createRoom).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(creating).getNextStartedActivityForResult();
        assertNotNull(settings);
        assertEquals(RoomCreateSettingActivity.class.getName(), settings.intent.getComponent().getClassName());
        RoomCreateSettingActivity create = build(RoomCreateSettingActivity.class, settings.intent);
        assertTrue("the screen took the caller's user and members", Sdk.await(() -> create.findViewById(R.id.etRoomName) != null));
        ((EditText) create.findViewById(R.id.etRoomName)).setText("Deck crew");
        create.findViewById(R.id.btnFinishCreate).performClick();
        assertTrue(Sdk.await(create::isFinishing));
        String roomId = shadowOf(create).getResultIntent().getStringExtra("ROOM_ID");
        assertEquals("Deck crew", Sdk.homeserver().stateString(roomId, "m.room.name", "name"));

        shadowOf(creating).receiveResult(settings.intent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        Fragment[] dialog = new Fragment[1];
        assertTrue(Sdk.await(() -> (dialog[0] = creating.getSupportFragmentManager()
                .findFragmentByTag("ForwardConfirmFragment")) != null && dialog[0].getView() != null));
        dialog[0].getView().findViewById(R.id.btnConfirm).performClick();
        String token = Sdk.homeserver().login(user, "secret", "other-device").accessToken;
        assertTrue("the text reaches the new room", Sdk.await(() -> arrived(token, roomId, "rope and sails")));
    }
}
