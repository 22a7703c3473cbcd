package com.syvonix.finochatmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.syvonix.finochat.finocontacts.contact.forward.view.ForwardCreatingActivity;
import com.syvonix.finochat.model.forward.ForwardText;
import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;
import com.syvonix.finochatmessage.chat.ui.RoomActivity;
import com.syvonix.finochatmessage.create.ui.ChannelTypeActivity;
import com.syvonix.finochatmessage.create.ui.CreateChannelActivity;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.publicroom.PublicRoom;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Creating a channel: from the home menu it opens the new channel's room; asked by the forward hub, it hands back the id. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class CreateChannelTest {

    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        Sdk.endServices();
    }

    private <A extends Activity> A build(Class<A> type, Intent intent) {
        ActivityController<A> screen = Robolectric.buildActivity(type, intent);
        screens.add(screen);
        screen.get().setTheme(com.syvonix.finchat.amac.R.style.AppTheme_NoActionBar);
        return screen.setup().get();
    }

    /** The next screen the app opens (a permission request, which has no component, is passed over). */
    private static Intent nextStarted() throws InterruptedException {
        Intent[] started = new Intent[1];
        Sdk.await(() -> {
            if (started[0] == null || started[0].getComponent() == null) {
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            return started[0] != null && started[0].getComponent() != null;
        });
        return started[0];
    }

    private static void fill(Activity screen, String name, String topic) {
        ((EditText) screen.findViewById(R.id.channelName)).setText(name);
        ((EditText) screen.findViewById(R.id.channel_description)).setText(topic);
    }

    @Test
    public void aChannelMadeFromTheHomeMenuOpensItsRoom() throws Exception {
        long n = System.nanoTime();
        Sdk.loginNewUser("skipper" + n);
        BaseActivity host = build(BaseActivity.class, null);

        Sdk.client().chatUIManager().createChannel(host);
        Intent started = nextStarted();
        assertEquals(CreateChannelActivity.class.getName(), started.getComponent().getClassName());
        CreateChannelActivity create = build(CreateChannelActivity.class, started);

        // The type is picked on the type screen: a private channel.
        create.findViewById(R.id.channel_type).performClick();
        ShadowActivity.IntentForResult typePick = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(ChannelTypeActivity.class.getName(), typePick.intent.getComponent().getClassName());
        assertEquals(typePick.intent, nextStarted());
        ChannelTypeActivity types = build(ChannelTypeActivity.class, typePick.intent);
        types.findViewById(R.id.private_channel).performClick();
        assertTrue(types.isFinishing());
        shadowOf(create).receiveResult(typePick.intent, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        assertEquals(create.getString(R.string.fc_create_channel_type_private),
                ((TextView) create.findViewById(R.id.channel_type_name)).getText().toString());

        String name = "Crew " + n;
        fill(create, name, "Watches and shifts");
        create.findViewById(R.id.btnFinishCreate).performClick();

        Intent room = nextStarted();
        assertNotNull(room);
        assertEquals(RoomActivity.class.getName(), room.getComponent().getClassName());
        String roomId = room.getStringExtra("roomId");
        assertTrue(create.isFinishing());
        assertEquals(name, Sdk.homeserver().stateString(roomId, "m.room.name", "name"));
        assertEquals("Watches and shifts", Sdk.homeserver().stateString(roomId, "m.room.topic", "topic"));
        assertEquals("a private channel is joined by invitation", "invite",
                Sdk.homeserver().stateString(roomId, "m.room.join_rules", "join_rule"));
        RoomActivity screen = build(RoomActivity.class, room);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void forwardingToANewChannelGetsItsIdBackAndSendsThere() throws Exception {
        long n = System.nanoTime();
        String user = "bosun" + n;
        Sdk.loginNewUser(user);
        String mate = Sdk.homeserver().registerUser("deckhand" + n, "secret", "Deckhand");
        Activity host = build(Activity.class, null);
        ForwardCreatingActivity.Companion.start(host, new ForwardText("all hands on deck", null),
                new ArrayList<>(Collections.singletonList(mate)), 1);
        ForwardCreatingActivity creating = build(ForwardCreatingActivity.class, shadowOf(host).getNextStartedActivity());

        creating.findViewById(R.id.createChannel).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(creating).getNextStartedActivityForResult();
        assertEquals(CreateChannelActivity.class.getName(), asked.intent.getComponent().getClassName());
        CreateChannelActivity create = build(CreateChannelActivity.class, asked.intent);
        fill(create, "Deck " + n, "");
        create.findViewById(R.id.btnFinishCreate).performClick();
        assertTrue(Sdk.await(create::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        String channelId = shadowOf(create).getResultIntent().getStringExtra("EXTRA_CREATED_CHANNEL_ID");
        assertNotNull(channelId);
        assertEquals("public", Sdk.homeserver().stateString(channelId, "m.room.join_rules", "join_rule"));

        shadowOf(creating).receiveResult(asked.intent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        Fragment[] dialog = new Fragment[1];
        assertTrue(Sdk.await(() -> (dialog[0] = creating.getSupportFragmentManager()
                .findFragmentByTag("ForwardConfirmFragment")) != null && dialog[0].getView() != null));
        dialog[0].getView().findViewById(R.id.btnConfirm).performClick();
        String token = Sdk.homeserver().login(user, "secret", "other-device").accessToken;
        assertTrue("the text reaches the new channel", Sdk.await(() -> {
            for (Event event : Sdk.homeserver().messages(token, channelId, null, "b", 50).chunk) {
                if ("m.room.message".equals(event.getType()) && event.getContent().toString().contains("all hands on deck")) {
                    return true;
                }
            }
            return false;
        }));
        String mateToken = Sdk.homeserver().login("deckhand" + n, "secret", "mate-device").accessToken;
        boolean invited = false;
        for (Event event : Sdk.homeserver().getStateEvents(mateToken, channelId)) {
            invited |= "m.room.member".equals(event.getType()) && mate.equals(event.getStateKey())
                    && event.getContent().toString().contains("\"invite\"");
        }
        assertTrue("the forward's member was invited to the channel", invited);
    }

    @Test
    public void aNameInUseIsRefusedAndNoChannelIsMade() throws Exception {
        long n = System.nanoTime();
        Sdk.loginNewUser("purser" + n);
        String name = "Galley " + n;
        BaseActivity host = build(BaseActivity.class, null);
        Sdk.client().chatUIManager().createChannel(host);
        CreateChannelActivity first = build(CreateChannelActivity.class, nextStarted());
        fill(first, name, "");
        first.findViewById(R.id.btnFinishCreate).performClick();
        assertEquals(RoomActivity.class.getName(), nextStarted().getComponent().getClassName());

        Sdk.client().chatUIManager().createChannel(host);
        CreateChannelActivity second = build(CreateChannelActivity.class, nextStarted());
        fill(second, name, "");
        second.findViewById(R.id.btnFinishCreate).performClick();
        assertTrue(Sdk.await(() -> second.getString(R.string.fc_create_channel_name_taken).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(second.isFinishing());
        assertTrue("the button can be used again", second.findViewById(R.id.btnFinishCreate).isEnabled());
        int named = 0;
        for (PublicRoom room : Sdk.homeserver().publicRooms()) {
            if (name.equals(room.name)) named++;
        }
        assertEquals(1, named);
    }

    /** The row of the "#" channel list above the composer that shows [text]. */
    private static View channelRow(RoomActivity room, String text) {
        ViewGroup container = room.findViewById(R.id.candidateContainer);
        if (container.getVisibility() != View.VISIBLE || container.getChildCount() == 0) return null;
        RecyclerView list = (RecyclerView) container.getChildAt(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tvName);
            if (name != null && text.contentEquals(name.getText())) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void aChannelMadeFromTheHashListIsMentionedInTheComposerAndSent() throws Exception {
        long n = System.nanoTime();
        String user = "coxswain" + n;
        String me = Sdk.loginNewUser(user);
        String token = Sdk.homeserver().login(user, "secret", "other-device").accessToken;
        JsonObject params = new JsonObject();
        params.addProperty("name", "Bridge " + n);
        String roomId = Sdk.homeserver().createRoom(token, params);
        MXSession session = Sdk.client().getSessionManager().getCurrentSession();
        assertTrue(Sdk.await(() -> session.getDataHandler().getRoom(roomId, false) != null
                && session.getDataHandler().getRoom(roomId, false).getMember(me) != null));
        ARouter.getInstance().build("/finoroom/roomActivity").withString("roomId", roomId)
                .navigation(RuntimeEnvironment.getApplication());
        RoomActivity room = build(RoomActivity.class, nextStarted());
        assertTrue(Sdk.await(() -> room.getMessageSender() != null));

        EditText input = room.findViewById(R.id.et_input);
        input.append("#");
        assertTrue("typing # offers to create a channel", Sdk.await(() -> channelRow(room, "# 创建新频道") != null));
        channelRow(room, "# 创建新频道").performClick();
        ShadowActivity.IntentForResult asked = shadowOf(room).getNextStartedActivityForResult();
        assertEquals(CreateChannelActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(RoomActivity.REQUEST_NEW_CHANNEL, asked.requestCode);
        CreateChannelActivity create = build(CreateChannelActivity.class, asked.intent);
        String name = "Lookout " + n;
        fill(create, name, "");
        create.findViewById(R.id.btnFinishCreate).performClick();
        assertTrue(Sdk.await(create::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        String channelId = shadowOf(create).getResultIntent().getStringExtra(CreateChannelActivity.EXTRA_CREATED_CHANNEL_ID);
        assertNotNull("the new channel is in the store when the id comes back", session.getDataHandler().getStore().getSummary(channelId));

        shadowOf(room).receiveResult(asked.intent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        assertEquals("#" + name + " ", input.getText().toString());
        room.findViewById(R.id.btn_send).performClick();
        JsonObject[] sent = new JsonObject[1];
        assertTrue("the message links the new channel", Sdk.await(() -> {
            for (Event event : Sdk.homeserver().messages(token, roomId, null, "b", 50).chunk) {
                if ("m.room.message".equals(event.getType())) {
                    sent[0] = event.getContent().getAsJsonObject();
                    return sent[0].has("signals");
                }
            }
            return false;
        }));
        String body = sent[0].get("body").getAsString();
        assertEquals("#" + name + " ", body);
        JsonObject signal = sent[0].getAsJsonArray("signals").get(0).getAsJsonObject();
        assertEquals("#", signal.get("type").getAsString());
        assertEquals(channelId, signal.getAsJsonObject("val").get("roomId").getAsString());
        assertEquals(me, signal.getAsJsonObject("val").get("inviter").getAsString());
        assertEquals(name, body.substring(signal.get("start").getAsInt(), signal.get("end").getAsInt()));
    }
}
