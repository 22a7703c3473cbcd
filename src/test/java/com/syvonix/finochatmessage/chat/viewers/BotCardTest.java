package com.syvonix.finochatmessage.chat.viewers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.chat.adapter.holders.ConvoMessageViewHolder;
import com.syvonix.finochatmessage.chat.ui.RoomActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** Bot cards (fc.convo.ui) in a room: a command button sends its command; an assist card shows in the panel above the list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class BotCardTest {

    private Rooms rooms;

    @Before
    public void logIn() throws Exception {
        rooms = new Rooms("botcard");
    }

    @After
    public void close() {
        rooms.close();
    }

    private static JsonObject card(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    @Test
    public void aCommandButtonOfABotCardSendsItsCommand() throws Exception {
        String roomId = rooms.roomWithOther("Bot room", false);
        rooms.say(rooms.other, roomId, card("{\"msgtype\":\"fc.convo.ui\",\"body\":\"Reports\",\"msgid\":\"card1\","
                + "\"layout\":{\"type\":\"table\",\"display\":{\"type\":\"inplace\"},\"params\":{\"text\":\"Which report?\","
                + "\"widgets\":[[{\"type\":\"button\",\"title\":\"Weekly\",\"params\":{\"action\":\"command\",\"value\":\"report\",\"payload\":[\"weekly\",\"pdf\"]}},"
                + "{\"type\":\"button\",\"title\":\"Monthly\",\"params\":{\"action\":\"command\",\"value\":\"report\",\"payload\":[\"monthly\"]}}]]}}}"));
        RoomActivity activity = rooms.openRoom(roomId);

        View[] row = new View[1];
        assertTrue("the card shows as a bot card row", Sdk.await(() -> (row[0] = Rooms.rowOf(activity, ConvoMessageViewHolder.class)) != null
                && Rooms.findText(row[0], "Weekly") != null));
        assertNotNull("with its text", Rooms.findText(row[0], "Which report?"));
        Button weekly = (Button) Rooms.findText(row[0], "Weekly");
        weekly.performClick();
        EditText input = activity.findViewById(R.id.et_input);
        assertEquals("the button puts its command in the composer", "/report weekly pdf", input.getText().toString());

        activity.findViewById(R.id.btn_send).performClick();
        assertTrue("the command reaches the room", Sdk.await(() ->
                rooms.find(roomId, c -> Rooms.is(c, "msgtype", "m.text") && Rooms.is(c, "body", "/report weekly pdf")) != null));
        assertEquals("and the composer is empty again", "", input.getText().toString());
    }

    @Test
    public void aRequestButtonWithDataAndNoMethodPostsItsData() throws Exception {
        okhttp3.mockwebserver.MockWebServer site = new okhttp3.mockwebserver.MockWebServer();
        site.enqueue(new okhttp3.mockwebserver.MockResponse().setBody("{}"));
        site.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        try {
            String roomId = rooms.roomWithOther("Request room", false);
            rooms.say(rooms.other, roomId, card("{\"msgtype\":\"fc.convo.ui\",\"body\":\"Orders\",\"msgid\":\"card3\","
                    + "\"layout\":{\"type\":\"table\",\"display\":{\"type\":\"inplace\"},\"params\":{\"text\":\"Confirm the order?\","
                    + "\"widgets\":[[{\"type\":\"button\",\"title\":\"Confirm\",\"params\":{\"action\":\"request\","
                    + "\"url\":\"http://127.0.0.1:" + site.getPort() + "/confirm\",\"data\":{\"order\":\"o1\"}}}]]}}}"));
            RoomActivity activity = rooms.openRoom(roomId);

            View[] row = new View[1];
            assertTrue(Sdk.await(() -> (row[0] = Rooms.rowOf(activity, ConvoMessageViewHolder.class)) != null
                    && Rooms.findText(row[0], "Confirm") != null));
            Rooms.findText(row[0], "Confirm").performClick();
            okhttp3.mockwebserver.RecordedRequest request = site.takeRequest(10, java.util.concurrent.TimeUnit.SECONDS);
            assertNotNull("the button's request reaches its server", request);
            assertEquals("POST", request.getMethod());
            assertEquals("{\"order\":\"o1\"}", request.getBody().readUtf8());
        } finally {
            site.shutdown();
        }
    }

    @Test
    public void aCardWhoseButtonHasANullActionIsStillRead() {
        com.syvonix.finochatmessage.model.convo.models.ConvoMessage message =
                com.syvonix.finochatmessage.model.convo.ConvoLayoutFactory.Companion.toConvMessage(card(
                        "{\"msgtype\":\"fc.convo.ui\",\"body\":\"Fees\",\"msgid\":\"card2\","
                        + "\"layout\":{\"type\":\"table\",\"display\":{\"type\":\"inplace\"},\"params\":{\"text\":\"Ask about fees\","
                        + "\"widgets\":[[{\"type\":\"button\",\"title\":\"Ask\",\"params\":{\"action\":null}}]]}}}"));
        assertEquals("table", message.layout.type);
    }

    @Test
    public void anAssistCardShowsInThePanelAboveTheListAndItsCloseHidesIt() throws Exception {
        String roomId = rooms.roomWithOther("Assist room", false);
        RoomActivity activity = rooms.openRoom(roomId);
        View panel = activity.findViewById(R.id.convNotice);
        assertEquals(View.GONE, panel.getVisibility());

        rooms.say(rooms.other, roomId, card("{\"msgtype\":\"fc.convo.ui\",\"body\":\"You may ask about fees\",\"msgid\":\"assist1\","
                + "\"layout\":{\"type\":\"assist\",\"display\":{\"type\":\"fixed\"},\"params\":{\"items\":["
                + "{\"type\":\"button\",\"title\":\"Fees\",\"params\":{\"action\":\"reply\"}}]}}}"));
        assertTrue("the assist card opens the panel", Sdk.await(() -> {
            Rooms.idle();
            return panel.getVisibility() == View.VISIBLE;
        }));
        assertEquals("You may ask about fees", ((TextView) activity.findViewById(R.id.convNoticeText)).getText().toString());
        assertNull("and is not a row of the list", Rooms.rowOf(activity, ConvoMessageViewHolder.class));
        android.view.ViewGroup items = activity.findViewById(R.id.room_convo_assist);
        assertEquals("its items show under it", View.VISIBLE, items.getVisibility());
        assertEquals("Fees", ((TextView) items.getChildAt(0).findViewById(R.id.convo_assist_text)).getText().toString());

        activity.findViewById(R.id.convNoticeClose).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }
}
