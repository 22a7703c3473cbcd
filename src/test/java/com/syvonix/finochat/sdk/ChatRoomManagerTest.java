package com.syvonix.finochat.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.rest.callback.SimpleApiCallback;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Creating a group through chatRoomManager(), sending into it and leaving it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class ChatRoomManagerTest {

    /** The services the session started end with the test, as the process does. */
    @After
    public void tearDown() {
        Sdk.endServices();
    }

    private static String lastBody(String accessToken, String roomId) {
        for (Event event : Sdk.homeserver().messages(accessToken, roomId, null, "b", 10).chunk) {
            if ("m.room.message".equals(event.getType())) {
                return event.getContentAsJsonObject().get("body").getAsString();
            }
        }
        return null;
    }

    @Test
    public void aCreatedGroupInvitesItsMembersTakesMessagesAndCanBeLeft() throws Exception {
        Sdk.loginNewUser("cara");
        String dan = Sdk.homeserver().registerUser("dan_c", "secret", "Dan");
        String danToken = Sdk.homeserver().login("dan_c", "secret", null).accessToken;
        AtomicReference<String> created = new AtomicReference<>();
        Sdk.client().chatRoomManager().createRoom("Team", Collections.singletonList(dan), new SimpleApiCallback<String>() {
            @Override
            public void onSuccess(String roomId) {
                created.set(roomId);
            }
        });
        assertTrue(Sdk.await(() -> created.get() != null));
        String roomId = created.get();
        assertEquals("Team", Sdk.homeserver().stateString(roomId, "m.room.name", "name"));
        assertEquals("joined", Sdk.homeserver().stateString(roomId, "m.room.history_visibility", "history_visibility"));
        Sdk.homeserver().joinRoom(danToken, roomId);

        MXSession session = Sdk.client().getSessionManager().getCurrentSession();
        Room room = session.getDataHandler().getRoom(roomId);
        assertNotNull(room);
        Message message = new Message();
        message.msgtype = Message.MSGTYPE_TEXT;
        message.body = "hello team";
        Sdk.client().chatRoomManager().sendMessage(room, message);
        assertTrue(Sdk.await(() -> "hello team".equals(lastBody(danToken, roomId))));

        AtomicReference<Boolean> left = new AtomicReference<>();
        room.leave(new SimpleApiCallback<Void>() {
            @Override
            public void onSuccess(Void info) {
                left.set(true);
            }
        });
        assertTrue(Sdk.await(() -> left.get() != null));
        assertEquals(1, Sdk.homeserver().joinedCount(roomId));
    }

    @Test
    public void customSummariesPassedBackAfterAnEditAreKept() throws Exception {
        Sdk.loginNewUser("custom");
        IChatRoomManager manager = Sdk.client().chatRoomManager();
        manager.setCustomSummaries(Collections.singletonList(
                new IChatRoomManager.CustomSummary("first", null, 0, "custom", null, "First", "", 1L)), true);

        List<IChatRoomManager.CustomSummary> summaries = manager.getCustomSummaries();
        summaries.add(new IChatRoomManager.CustomSummary("second", null, 0, "custom", null, "Second", "", 2L));
        manager.setCustomSummaries(summaries, true);

        assertEquals(2, manager.getCustomSummaries().size());
    }
}
