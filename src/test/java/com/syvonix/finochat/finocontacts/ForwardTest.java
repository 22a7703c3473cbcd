package com.syvonix.finochat.finocontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syvonix.finochat.finocontacts.contact.contacts.views.SelectorActivity;
import com.syvonix.finochat.finocontacts.contact.forward.view.ForwardActivity;
import com.syvonix.finochat.finocontacts.contact.forward.view.ForwardCreatingActivity;
import com.syvonix.finochat.finocontacts.contact.forward.view.ForwardMultipleActivity;
import com.syvonix.finochat.finocontacts.contact.forward.view.ForwardMultipleSearchActivity;
import com.syvonix.finochat.finocontacts.contact.forward.view.ForwardSearcherActivity;
import com.syvonix.finochat.model.forward.ForwardEventId;
import com.syvonix.finochat.model.forward.ForwardText;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;

import org.gallarel.androidsdk.data.store.IMXStore;
import org.gallarel.androidsdk.rest.model.Event;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Forwarding a message as the app starts it (the IForwardManager provider): the hub's recent rooms,
 * the confirm dialog, several rooms at once, a new room and the forward search; the message lands
 * in the chosen rooms on the homeserver.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class ForwardTest {

    private String user;
    private String token;

    @After
    public void endServices() {
        Sdk.endServices();
    }

    private void login(String name) throws Exception {
        user = name + System.nanoTime();
        Sdk.loginNewUser(user);
        token = Sdk.homeserver().login(user, "secret", "other-device").accessToken;
    }

    private static IMXStore store() {
        return FinoChatClient.getInstance().getSessionManager().getCurrentSession().getDataHandler().getStore();
    }

    private String room(String name) throws Exception {
        JsonObject params = new JsonObject();
        params.addProperty("name", name);
        String roomId = Sdk.homeserver().createRoom(token, params);
        assertTrue(Sdk.await(() -> store().getRoom(roomId) != null && store().getSummary(roomId) != null));
        return roomId;
    }

    private String say(String roomId, String body) throws Exception {
        JsonObject text = new JsonObject();
        text.addProperty("msgtype", "m.text");
        text.addProperty("body", body);
        String eventId = Sdk.homeserver().sendEvent(token, roomId, "m.room.message", text, "t" + System.nanoTime());
        assertTrue(Sdk.await(() -> store().getEvent(eventId, roomId) != null));
        return eventId;
    }

    /** Whether a message with this body is in the room on the homeserver. */
    private boolean arrived(String roomId, String body) {
        for (Event event : Sdk.homeserver().messages(token, roomId, null, "b", 50).chunk) {
            if ("m.room.message".equals(event.getType()) && event.getContent() != null
                    && event.getContent().getAsJsonObject().has("body")
                    && body.equals(event.getContent().getAsJsonObject().get("body").getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static ForwardActivity openHub(Object payload) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FinoChatClient.getInstance().getForwardManager().forward(host, (com.syvonix.finochat.model.forward.BaseForwardModel) payload);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ForwardActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ForwardActivity.class, started).setup().get();
    }

    private static View row(RecyclerView list, int titleId, String name) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(titleId);
            if (title != null && name.contentEquals(title.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The confirm dialog the screen shows; its confirm button sends. */
    private static void confirmIn(FragmentActivity screen) throws Exception {
        Fragment[] dialog = new Fragment[1];
        assertTrue(Sdk.await(() -> (dialog[0] = screen.getSupportFragmentManager()
                .findFragmentByTag("ForwardConfirmFragment")) != null && dialog[0].getView() != null));
        dialog[0].getView().findViewById(R.id.btnConfirm).performClick();
    }

    @Test
    public void aMessageForwardedFromTheHubsRecentRoomsArrivesThere() throws Exception {
        login("fwdhub");
        String source = room("Source");
        String target = room("Target");
        String eventId = say(source, "quarterly numbers");

        ForwardActivity hub = openHub(new ForwardEventId(eventId, source));
        RecyclerView recent = hub.findViewById(R.id.roomList);
        assertTrue(Sdk.await(() -> row(recent, R.id.contacts_name, "Target") != null));
        row(recent, R.id.contacts_name, "Target").performClick();

        confirmIn(hub);
        assertTrue(Sdk.await(() -> arrived(target, "quarterly numbers")));
        assertTrue(hub.isFinishing());
    }

    @Test
    public void theConfirmOfATextPreviewsTheText() throws Exception {
        login("fwdpreview");
        room("Jetty");
        ForwardActivity hub = openHub(new ForwardText("ferry at nine", new ArrayList<>()));
        RecyclerView recent = hub.findViewById(R.id.roomList);
        assertTrue(Sdk.await(() -> row(recent, R.id.contacts_name, "Jetty") != null));
        row(recent, R.id.contacts_name, "Jetty").performClick();
        Fragment[] dialog = new Fragment[1];
        assertTrue(Sdk.await(() -> (dialog[0] = hub.getSupportFragmentManager()
                .findFragmentByTag("ForwardConfirmFragment")) != null && dialog[0].getView() != null));
        assertEquals("[链接]ferry at nine", ((TextView) dialog[0].getView().findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void aTextForwardedToSeveralRoomsArrivesInEach() throws Exception {
        login("fwdmany");
        String first = room("First");
        String second = room("Second");
        room("Third");

        ForwardActivity hub = openHub(new ForwardText("see you at ten", new ArrayList<>()));
        shadowOf(hub).clickMenuItem(R.id.complete);
        Intent started = shadowOf(hub).getNextStartedActivity();
        assertEquals(ForwardMultipleActivity.class.getName(), started.getComponent().getClassName());
        ForwardMultipleActivity multiple = Robolectric.buildActivity(ForwardMultipleActivity.class, started).setup().get();
        RecyclerView rooms = multiple.findViewById(R.id.roomsList);
        assertTrue(Sdk.await(() -> row(rooms, R.id.tv_title, "Second") != null));
        row(rooms, R.id.tv_title, "First").performClick();
        row(rooms, R.id.tv_title, "Second").performClick();
        View confirm = multiple.findViewById(R.id.candidateContainer).findViewById(R.id.confirm);
        assertTrue(confirm.isEnabled());
        confirm.performClick();

        confirmIn(multiple);
        assertTrue(Sdk.await(() -> arrived(first, "see you at ten") && arrived(second, "see you at ten")));
    }

    @Test
    public void aTextForwardedToANewRoomArrivesOnceTheRoomIsMade() throws Exception {
        login("fwdnew");
        ForwardActivity hub = openHub(new ForwardText("welcome aboard", new ArrayList<>()));
        hub.findViewById(R.id.sendToNew).performClick();
        Intent picker = shadowOf(hub).getNextStartedActivity();
        assertEquals(SelectorActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(hub).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("EXTRA_RESULT_LIST", new ArrayList<>(Arrays.asList("@nobody:example.org"))));

        Intent creating = shadowOf(hub).getNextStartedActivity();
        assertEquals(ForwardCreatingActivity.class.getName(), creating.getComponent().getClassName());
        ForwardCreatingActivity screen = Robolectric.buildActivity(ForwardCreatingActivity.class, creating).setup().get();
        // The room settings screen made the room and reports it back.
        String made = room("Fresh");
        shadowOf(screen).callOnActivityResult(256, Activity.RESULT_OK, new Intent().putExtra("ROOM_ID", made));

        confirmIn(screen);
        assertTrue(Sdk.await(() -> arrived(made, "welcome aboard")));
    }

    @Test
    public void aRoomFoundByTheForwardSearchGetsTheMessage() throws Exception {
        login("fwdfind");
        String target = room("Harbour");
        room("Inland");

        ForwardActivity hub = openHub(new ForwardText("boat leaves at six", new ArrayList<>()));
        hub.findViewById(R.id.searcher).performClick();
        Intent started = shadowOf(hub).getNextStartedActivity();
        assertEquals(ForwardSearcherActivity.class.getName(), started.getComponent().getClassName());
        ForwardSearcherActivity search = Robolectric.buildActivity(ForwardSearcherActivity.class, started).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("Harb");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        RecyclerView results = search.findViewById(R.id.rv_search_result);
        assertTrue(Sdk.await(() -> row(results, R.id.tv_title, "Harbour") != null));
        assertEquals(null, row(results, R.id.tv_title, "Inland"));
        row(results, R.id.tv_title, "Harbour").performClick();

        confirmIn(search);
        assertTrue(Sdk.await(() -> arrived(target, "boat leaves at six")));
    }

    @Test
    public void aRoomFoundInTheSeveralRoomsSearchGetsTheMessage() throws Exception {
        login("fwdmfind");
        String target = room("Lighthouse");
        room("Quayside");

        ForwardActivity hub = openHub(new ForwardText("lamp check at dusk", new ArrayList<>()));
        shadowOf(hub).clickMenuItem(R.id.complete);
        ForwardMultipleActivity multiple = Robolectric.buildActivity(ForwardMultipleActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        multiple.findViewById(R.id.searcher).performClick();
        Intent started = shadowOf(multiple).getNextStartedActivity();
        assertEquals(ForwardMultipleSearchActivity.class.getName(), started.getComponent().getClassName());
        ForwardMultipleSearchActivity search = Robolectric.buildActivity(ForwardMultipleSearchActivity.class, started).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("Light");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        RecyclerView results = search.findViewById(R.id.roomsList);
        assertTrue(Sdk.await(() -> row(results, R.id.tv_title, "Lighthouse") != null));
        assertEquals(null, row(results, R.id.tv_title, "Quayside"));
        row(results, R.id.tv_title, "Lighthouse").performClick();
        View confirm = search.findViewById(R.id.candidateContainer).findViewById(R.id.confirm);
        assertTrue(confirm.isEnabled());
        confirm.performClick();

        confirmIn(search);
        assertTrue(Sdk.await(() -> arrived(target, "lamp check at dusk")));
    }
}
