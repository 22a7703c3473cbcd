package com.syvonix.finochatmessage.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.chat.ui.RoomActivity;
import com.syvonix.finochatmessage.chat.viewers.Rooms;
import com.syvonix.finochatmessage.detail.view.RoomDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat room screen, opened by its route over a room of the in-process homeserver, with a
 * second user talking from another session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class RoomScreenTest {

    private Rooms rooms;

    @Before
    public void logIn() throws Exception {
        rooms = new Rooms("roomuser");
    }

    @After
    public void close() {
        rooms.close();
    }

    private static JsonObject text(String body) {
        return Rooms.content("m.text", body);
    }

    private static RecyclerView list(RoomActivity activity) {
        RecyclerView list = activity.findViewById(R.id.listView_messages);
        Rooms.layout(list, 1920);
        return list;
    }

    /** The holder class of each row on screen, with the texts the row shows. */
    private static java.util.Map<String, List<String>> rowsByHolder(RoomActivity activity) {
        java.util.Map<String, List<String>> rows = new java.util.LinkedHashMap<>();
        RecyclerView list = activity.findViewById(R.id.listView_messages);
        Rooms.layout(list, 40000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            List<String> texts = rows.computeIfAbsent(list.getChildViewHolder(child).getClass().getSimpleName(), k -> new ArrayList<>());
            collect(child, texts);
        }
        return rows;
    }

    private static boolean shows(java.util.Map<String, List<String>> rows, String holder, String text) {
        return rows.containsKey(holder) && rows.get(holder).stream().anyMatch(t -> t.contains(text));
    }

    private static JsonObject info(JsonObject content, Object... pairs) {
        JsonObject info = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value instanceof Number) info.addProperty((String) pairs[i], (Number) value);
            else info.addProperty((String) pairs[i], (String) value);
        }
        content.add("info", info);
        return content;
    }

    /** The texts of every TextView in the rows on screen, in order. */
    private static List<String> rowTexts(RoomActivity activity) {
        List<String> texts = new ArrayList<>();
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) collect(list.getChildAt(i), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    @Test
    public void theRoomOpensFromItsRouteAndShowsItsTimeline() throws Exception {
        String roomId = rooms.roomWithOther("Timeline room", false, null);
        rooms.say(rooms.other, roomId, text("first words"));
        rooms.say(rooms.other, roomId, text("second words"));

        RoomActivity activity = rooms.openRoom(roomId);
        assertTrue("the timeline shows the messages: " + rowTexts(activity),
                Sdk.await(() -> rowTexts(activity).contains("first words") && rowTexts(activity).contains("second words")));
        List<String> texts = rowTexts(activity);
        assertTrue("in their order", texts.indexOf("first words") < texts.indexOf("second words"));
        assertEquals("Timeline room", activity.getSupportActionBar().getTitle().toString());

        rooms.say(rooms.other, roomId, text("live words"));
        assertTrue("a message arriving while the room is open is added",
                Sdk.await(() -> rowTexts(activity).contains("live words")));

        activity.findViewById(R.id.toolbar).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(RoomDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    public void aTextTypedInTheComposerIsSentAndEchoed() throws Exception {
        String roomId = rooms.roomWithOther("Composer room", false, null);
        RoomActivity activity = rooms.openRoom(roomId);
        assertTrue(Sdk.await(() -> activity.getMessageSender() != null && activity.canSendMessage()));

        EditText input = activity.findViewById(R.id.et_input);
        input.setText("hello from the composer");
        activity.findViewById(R.id.btn_send).performClick();

        assertEquals("the composer is cleared", "", input.getText().toString());
        assertTrue("the sent text shows in the timeline: " + rowTexts(activity),
                Sdk.await(() -> rowTexts(activity).contains("hello from the composer")));
        assertTrue("and reaches the homeserver", Sdk.await(() -> rooms.server.messages(rooms.token(rooms.other), roomId, null, "b", 50).chunk.stream()
                .anyMatch(e -> e.content != null && e.content.isJsonObject() && e.content.getAsJsonObject().has("body")
                        && "hello from the composer".equals(e.content.getAsJsonObject().get("body").getAsString()))));
    }

    @Test
    public void eachMessageTypeGetsTheRowThatRendersIt() throws Exception {
        String roomId = rooms.roomWithOther("Types room", false, null);
        rooms.say(rooms.other, roomId, Rooms.content("m.notice", "a notice from the bot"));
        rooms.say(rooms.other, roomId, Rooms.content("m.emote", "waves"));
        rooms.say(rooms.other, roomId, info(Rooms.content("m.location", "the office"), "name", "Head office", "address", "1 Main Street",
                "latitude", 31.2, "longitude", 121.5));
        rooms.say(rooms.other, roomId, info(Rooms.content("m.url", "a link"), "url", "https://example.org/page", "title", "Example page",
                "description", "what the page says", "domain", "example.org"));
        rooms.say(rooms.other, roomId, info(Rooms.content("m.businesscard", "a card"), "user_name", "Carol Card", "user_id", rooms.other));
        rooms.say(rooms.other, roomId, info(Rooms.content("fc.applet", "an applet"), "appId", "app1", "appTitle", "Stock applet",
                "appDescription", "quotes", "userId", rooms.other, "appAvatar", "https://example.org/icon.png",
                "appThumbnail", "https://example.org/thumb.png"));
        JsonObject file = info(Rooms.content("m.file", "report.pdf"), "mimetype", "application/pdf", "size", 2048);
        file.addProperty("url", "mxc://127.0.0.1/report");
        rooms.say(rooms.other, roomId, file);
        JsonObject video = info(Rooms.content("m.video", "clip.mp4"), "mimetype", "video/mp4", "w", 40, "h", 30, "duration", 3000);
        video.addProperty("url", "mxc://127.0.0.1/clip");
        rooms.say(rooms.other, roomId, video);
        JsonObject list = info(Rooms.content("m.list", "a list"), "title", "Todays quotes", "url", "https://example.org/quotes");
        JsonArray entries = new JsonArray();
        JsonArray group = new JsonArray();
        JsonObject entry = new JsonObject();
        entry.addProperty("value", "Stock A");
        entry.addProperty("subvalue", "+1.2%");
        group.add(entry);
        entries.add(group);
        list.getAsJsonObject("info").add("list", entries);
        rooms.say(rooms.other, roomId, list);
        JsonObject portfolio = info(Rooms.content("fc.investmentCollection", "a portfolio"), "portfolioName", "Steady growth",
                "totalIncome", "12.5", "winRate", "60%", "maxRetracement", "8%");
        portfolio.getAsJsonObject("info").add("characteristic", new JsonArray());
        rooms.say(rooms.other, roomId, portfolio);

        RoomActivity activity = rooms.openRoom(roomId);
        assertTrue("rows: " + rowsByHolder(activity), Sdk.await(() -> {
            java.util.Map<String, List<String>> rows = rowsByHolder(activity);
            return shows(rows, "RoomNoticeViewHolder", "a notice from the bot")
                    && shows(rows, "RoomNoticeViewHolder", "changed the room name to Types room")
                    && shows(rows, "EmoteMessageViewHolder", "waves")
                    && shows(rows, "LocationViewHolder", "Head office")
                    && shows(rows, "UrlPreviewViewHolder", "Example page")
                    && shows(rows, "BusinessCardViewHolder", "Carol Card")
                    && shows(rows, "AppletViewHolder", "Stock applet")
                    && shows(rows, "FileMessageViewHolder", "report.pdf")
                    && rows.containsKey("ImageMessageViewHolder")
                    && shows(rows, "ListMessageViewHolder", "Stock A")
                    && shows(rows, "InvestmentCollectionViewHolder", "Steady growth");
        }));
    }

    /** The rows of the suggestion list above the composer, laid out. */
    private static RecyclerView prompt(RoomActivity activity) {
        ViewGroup container = activity.findViewById(R.id.candidateContainer);
        if (container.getVisibility() != View.VISIBLE || container.getChildCount() == 0) {
            return null;
        }
        RecyclerView list = (RecyclerView) container.getChildAt(0);
        Rooms.layout(list, 1920);
        return list;
    }

    private static View promptRow(RoomActivity activity, String text) {
        RecyclerView list = prompt(activity);
        if (list == null) return null;
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(list.getChildAt(i), texts);
            if (texts.stream().anyMatch(t -> t.contains(text))) return list.getChildAt(i);
        }
        return null;
    }

    private JsonObject lastMessage(String roomId) {
        List<org.gallarel.androidsdk.rest.model.Event> chunk = rooms.server.messages(rooms.token(rooms.other), roomId, null, "b", 50).chunk;
        for (org.gallarel.androidsdk.rest.model.Event e : chunk) {
            if ("m.room.message".equals(e.type)) return e.content.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void anAtInTheComposerOffersTheMembersAndThePickedOneIsMentioned() throws Exception {
        String roomId = rooms.roomWithOther("Mention room", false, null);
        String otherName = rooms.server.getProfile(rooms.other).displayname;
        RoomActivity activity = rooms.openRoom(roomId);
        assertTrue(Sdk.await(() -> activity.getMessageSender() != null));

        EditText input = activity.findViewById(R.id.et_input);
        input.append("@");
        assertTrue("typing @ lists the other member", Sdk.await(() -> promptRow(activity, otherName) != null));
        assertTrue("and everyone", promptRow(activity, activity.getString(R.string.at_all)) != null);
        String myName = rooms.server.getProfile(rooms.me).displayname;
        RecyclerView members = prompt(activity);
        for (int i = 0; i < members.getChildCount(); i++) {
            TextView command = members.getChildAt(i).findViewById(R.id.command);
            assertTrue("but not me", !command.getText().toString().trim().equals(myName));
        }

        promptRow(activity, otherName).performClick();
        assertEquals("the pick goes into the composer", "@" + otherName + " ", input.getText().toString());
        assertEquals("and the list closes", View.GONE, activity.findViewById(R.id.candidateContainer).getVisibility());

        input.append("see this");
        activity.findViewById(R.id.btn_send).performClick();
        assertTrue("the message goes out as a mention", Sdk.await(() -> {
            JsonObject sent = lastMessage(roomId);
            return sent != null && sent.get("body").getAsString().equals("@" + otherName + " see this");
        }));
        JsonObject sent = lastMessage(roomId);
        assertEquals("m.alert", sent.get("msgtype").getAsString());
        assertEquals(rooms.other, sent.getAsJsonArray("idlist").get(0).getAsString());
        JsonObject signal = sent.getAsJsonArray("signals").get(0).getAsJsonObject();
        assertEquals("@", signal.get("type").getAsString());
        assertEquals(rooms.other, signal.get("val").getAsString());
    }

    @Test
    public void aHashInTheComposerOffersTheChannelsOfTheUserAndThePickedOneIsLinked() throws Exception {
        JsonObject channel = new JsonObject();
        channel.addProperty("name", "Dev channel");
        channel.addProperty("isChannel", true);
        String channelId = rooms.server.createRoom(rooms.token(rooms.me), channel);
        String roomId = rooms.roomWithOther("Channel prompt room", false, null);
        assertTrue(Sdk.await(() -> Rooms.session().getDataHandler().getRoom(channelId, false) != null));
        RoomActivity activity = rooms.openRoom(roomId);
        assertTrue(Sdk.await(() -> activity.getMessageSender() != null));

        EditText input = activity.findViewById(R.id.et_input);
        input.append("#");
        assertTrue("typing # lists the user's channels", Sdk.await(() -> promptRow(activity, "# Dev channel") != null));
        assertTrue("after the entry that creates one", promptRow(activity, "# ") != null);
        assertTrue("but not rooms that are no channels", promptRow(activity, "Channel prompt room") == null);

        promptRow(activity, "# Dev channel").performClick();
        assertEquals("#Dev channel ", input.getText().toString());
        activity.findViewById(R.id.btn_send).performClick();
        assertTrue("the message links the channel", Sdk.await(() -> {
            JsonObject sent = lastMessage(roomId);
            return sent != null && sent.get("body").getAsString().equals("#Dev channel ") && sent.has("signals");
        }));
        JsonObject signal = lastMessage(roomId).getAsJsonArray("signals").get(0).getAsJsonObject();
        assertEquals("#", signal.get("type").getAsString());
        assertEquals(channelId, signal.getAsJsonObject("val").get("roomId").getAsString());
    }

    /** The row whose texts include [text], laid out with the rest of the list. */
    private static View row(RoomActivity activity, String text) {
        RecyclerView list = activity.findViewById(R.id.listView_messages);
        Rooms.layout(list, 40000);
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(list.getChildAt(i), texts);
            if (texts.stream().anyMatch(t -> t.contains(text))) return list.getChildAt(i);
        }
        return null;
    }

    /** Whether drawing the row clips to a path that spans the whole of the view (its bubble outline). */
    private static boolean clipsTo(View row, View bubble) {
        List<RectF> clips = new ArrayList<>();
        row.draw(new Canvas(Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public boolean clipPath(Path path) {
                RectF bounds = new RectF();
                path.computeBounds(bounds, true);
                clips.add(bounds);
                return super.clipPath(path);
            }
        });
        return clips.contains(new RectF(0, 0, bubble.getWidth(), bubble.getHeight()));
    }

    @Test
    public void aTapOpensWhatTheRowShowsADoubleTapTheTextAndAnAvatarLongPressMentions() throws Exception {
        String roomId = rooms.roomWithOther("Tap room", false, null);
        String otherName = rooms.server.getProfile(rooms.other).displayname;
        rooms.say(rooms.other, roomId, text("double tap me"));
        rooms.say(rooms.other, roomId, info(Rooms.content("m.location", "the office"), "name", "Head office", "address", "1 Main Street",
                "latitude", 31.2, "longitude", 121.5));
        rooms.say(rooms.other, roomId, info(Rooms.content("m.url", "a link"), "url", "https://example.org/page", "title", "Example page"));
        RoomActivity activity = rooms.openRoom(roomId);
        assertTrue(Sdk.await(() -> row(activity, "Example page") != null && row(activity, "double tap me") != null));
        Rooms.drainStarted();

        row(activity, "Example page").findViewById(R.id.msg_body).performClick();
        Rooms.waitMs(350);
        Intent web = Rooms.nextStarted();
        assertNotNull("a tap on a link opens it", web);
        assertEquals(com.syvonix.finochat.modules.common.WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(String.valueOf(web.getExtras()), web.getExtras().toString().contains("https://example.org/page"));

        row(activity, "Head office").findViewById(R.id.msg_body).performClick();
        Rooms.waitMs(350);
        Intent map = Rooms.nextStarted();
        assertNotNull("a tap on a location opens the map", map);
        assertEquals(com.syvonix.finochatmessage.chat.ui.LocationActivity.class.getName(), map.getComponent().getClassName());
        assertTrue(String.valueOf(map.getExtras()), map.getExtras().toString().contains("Head office"));

        View text = row(activity, "double tap me").findViewById(R.id.msg_body);
        text.performClick();
        text.performClick();
        Rooms.waitMs(350);
        Intent viewer = Rooms.nextStarted();
        assertNotNull("a double tap on a text shows it full screen", viewer);
        assertEquals(com.syvonix.finochat.modules.common.TextViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("double tap me", viewer.getStringExtra("text"));
        assertNull("and no single-tap action follows", Rooms.nextStarted());

        row(activity, "double tap me").findViewById(R.id.avatar).performLongClick();
        EditText input = activity.findViewById(R.id.et_input);
        assertEquals("a long press on an avatar mentions its member", "@" + otherName + " ", input.getText().toString());
    }

    /** Long-presses the row showing [text] and returns the menu that opens. */
    private static android.widget.PopupMenu longPress(RoomActivity activity, String text) {
        View body = row(activity, text).findViewById(R.id.msg_body);
        // Pressed past the end of the text: no word is selected, so the message menu opens.
        long now = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN,
                body.getWidth() - 1, body.getHeight() - 1, 0);
        body.dispatchTouchEvent(down);
        body.performLongClick();
        Rooms.idle();
        return org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
    }

    private static List<Integer> visibleItems(android.widget.PopupMenu menu) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            if (menu.getMenu().getItem(i).isVisible()) ids.add(menu.getMenu().getItem(i).getItemId());
        }
        return ids;
    }

    private static void choose(android.widget.PopupMenu menu, int id) {
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(id));
        Rooms.idle();
    }

    @Test
    public void aLongPressOffersCopyForwardFavouriteQuoteAndRecallAndEachWorks() throws Exception {
        String roomId = rooms.roomWithOther("Menu room", false, null);
        RoomActivity activity = rooms.openRoom(roomId);
        assertTrue(Sdk.await(() -> activity.getMessageSender() != null));
        activity.sendText("my own words");
        assertTrue(Sdk.await(() -> row(activity, "my own words") != null
                && rooms.server.messages(rooms.token(rooms.other), roomId, null, "b", 50).chunk.stream().anyMatch(e -> "m.room.message".equals(e.type))));

        assertTrue("the message is sent", Sdk.await(() -> {
            RecyclerView list = activity.findViewById(R.id.listView_messages);
            com.syvonix.finochatmessage.chat.adapter.MessagesListAdapter adapter =
                    (com.syvonix.finochatmessage.chat.adapter.MessagesListAdapter) list.getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                org.gallarel.androidsdk.rest.model.Event event = adapter.getRowAt(i).getEvent();
                if ("m.room.message".equals(event.type) && event.isSent()) return true;
            }
            return false;
        }));
        android.widget.PopupMenu menu = longPress(activity, "my own words");
        assertNotNull("a long press opens the message menu", menu);
        List<Integer> items = visibleItems(menu);
        assertTrue("copy " + items, items.contains(R.id.copy));
        assertTrue("forward " + items, items.contains(R.id.forward));
        assertTrue("quote " + items, items.contains(R.id.quote));
        assertTrue("recall " + items, items.contains(R.id.redact_message));

        choose(menu, R.id.copy);
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("copy puts the text on the clipboard", "my own words", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        choose(longPress(activity, "my own words"), R.id.quote);
        EditText input = activity.findViewById(R.id.et_input);
        assertTrue("quote puts the message into the composer: " + input.getText(),
                input.getText().toString().contains(":my own words」"));

        assertTrue("favourite " + items, items.contains(R.id.favorite));
        choose(longPress(activity, "my own words"), R.id.favorite);
        assertTrue("favourite saves it to the net disk", Sdk.await(() ->
                activity.getString(com.syvonix.finochat.sdkcommon.R.string.favorite_success).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));

        choose(longPress(activity, "my own words"), R.id.redact_message);
        android.app.AlertDialog confirm = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("recall asks first", confirm);
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("recall takes the message back on the server", Sdk.await(() ->
                rooms.server.messages(rooms.token(rooms.other), roomId, null, "b", 50).chunk.stream().noneMatch(e -> e.content != null
                        && e.content.isJsonObject() && e.content.getAsJsonObject().has("body")
                        && "my own words".equals(e.content.getAsJsonObject().get("body").getAsString()))));
        assertTrue("and the row goes: " + rowTexts(activity), Sdk.await(() -> row(activity, "my own words") == null));
    }

    /** Waits until the row showing [text] holds a sent event; returns that event. */
    private static org.gallarel.androidsdk.rest.model.Event sentEvent(RoomActivity activity, String text) throws InterruptedException {
        org.gallarel.androidsdk.rest.model.Event[] found = new org.gallarel.androidsdk.rest.model.Event[1];
        assertTrue("'" + text + "' is sent", Sdk.await(() -> {
            RecyclerView list = activity.findViewById(R.id.listView_messages);
            com.syvonix.finochatmessage.chat.adapter.MessagesListAdapter adapter =
                    (com.syvonix.finochatmessage.chat.adapter.MessagesListAdapter) list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
                org.gallarel.androidsdk.rest.model.Event event = adapter.getRowAt(i).getEvent();
                if ("m.room.message".equals(event.type) && event.isSent() && event.getContent().toString().contains(text)) {
                    found[0] = event;
                    return true;
                }
            }
            return false;
        }));
        return found[0];
    }

    @Test
    public void multiSelectGathersRowsAndFavouritesThemTogether() throws Exception {
        String roomId = rooms.roomWithOther("Select room", false, null);
        rooms.say(rooms.other, roomId, text("pick one"));
        rooms.say(rooms.other, roomId, text("pick two"));
        rooms.say(rooms.other, roomId, text("leave me"));
        RoomActivity activity = rooms.openRoom(roomId);
        sentEvent(activity, "leave me");

        choose(longPress(activity, "pick one"), R.id.multi_select);
        assertEquals("the bar replaces the composer", View.VISIBLE, activity.findViewById(R.id.tv_favorite).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_bottom).getVisibility());
        assertTrue("the pressed row is selected", ((android.widget.CheckBox) row(activity, "pick one").findViewById(R.id.cb_select)).isChecked());
        row(activity, "pick two").performClick();
        assertTrue("a tap adds a row", ((android.widget.CheckBox) row(activity, "pick two").findViewById(R.id.cb_select)).isChecked());
        assertTrue(!((android.widget.CheckBox) row(activity, "leave me").findViewById(R.id.cb_select)).isChecked());
        assertTrue(activity.findViewById(R.id.tv_favorite).isEnabled());

        activity.findViewById(R.id.tv_favorite).performClick();
        assertTrue("both are saved", Sdk.await(() ->
                activity.getString(com.syvonix.finochat.sdkcommon.R.string.favorite_success).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
                        && org.robolectric.shadows.ShadowToast.shownToastCount() >= 2));
        assertEquals("and the composer is back", View.VISIBLE, activity.findViewById(R.id.ll_bottom).getVisibility());
        assertTrue(!((android.widget.CheckBox) row(activity, "pick one").findViewById(R.id.cb_select)).isChecked());
    }

    @Test
    public void theLastReadMessageShowsWhoReadItAndOpensTheList() throws Exception {
        String roomId = rooms.roomWithOther("Receipt room", false, null);
        String otherName = rooms.server.getProfile(rooms.other).displayname;
        RoomActivity activity = rooms.openRoom(roomId);
        assertTrue(Sdk.await(() -> activity.getMessageSender() != null));
        activity.sendText("read me");
        org.gallarel.androidsdk.rest.model.Event sent = sentEvent(activity, "read me");

        rooms.server.sendReceipt(rooms.token(rooms.other), roomId, sent.eventId);
        assertTrue("the row counts the reader: " + rowTexts(activity), Sdk.await(() -> {
            View row = row(activity, "read me");
            TextView receipt = row == null ? null : row.findViewById(R.id.read_receipt);
            return receipt != null && receipt.getVisibility() == View.VISIBLE
                    && activity.getString(R.string.read_receipt_format, 1).contentEquals(receipt.getText());
        }));
        Rooms.drainStarted();
        row(activity, "read me").findViewById(R.id.read_receipt).performClick();
        Intent list = Rooms.nextStarted();
        assertNotNull("a tap opens who read it", list);
        assertEquals(com.syvonix.finochatmessage.chat.ui.ReadReceiptActivity.class.getName(), list.getComponent().getClassName());
        android.widget.ListView readers = rooms.open(com.syvonix.finochatmessage.chat.ui.ReadReceiptActivity.class, list)
                .findViewById(R.id.list);
        assertEquals(1, readers.getAdapter().getCount());
        assertTrue(String.valueOf(readers.getAdapter().getItem(0)), String.valueOf(readers.getAdapter().getItem(0)).contains(otherName));
    }

    @Test
    public void openedAtAnEventTheRoomJumpsBackToIt() throws Exception {
        String roomId = rooms.roomWithOther("Jump room", false, null);
        String otherToken = rooms.token(rooms.other);
        String target = null;
        for (int i = 0; i < 40; i++) {
            String id = rooms.server.sendEvent(otherToken, roomId, "m.room.message", text("history " + i), "txn" + System.nanoTime());
            if (i == 5) target = id;
        }
        RoomActivity.start(RuntimeEnvironment.getApplication(), roomId, target, true);
        Intent started = Rooms.nextStarted();
        assertEquals(target, started.getStringExtra("eventId"));
        RoomActivity activity = rooms.open(RoomActivity.class, started);
        assertTrue("the screen shows the message it was opened at: " + rowTexts(activity),
                Sdk.await(() -> rowTexts(activity).contains("history 5")));
        assertTrue("not the newest ones: " + rowTexts(activity), !rowTexts(activity).contains("history 39"));
    }

    @Test
    public void aMergedForwardWithNoDescriptionsShowsItsTitle() throws Exception {
        String roomId = rooms.roomWithOther("Empty records room", false, null);
        JsonObject merged = Rooms.content("m.combine_forward", "Chat records of nobody");
        merged.add("events", new JsonArray());
        merged.add("descriptions", new JsonArray());
        rooms.say(rooms.other, roomId, merged);

        RoomActivity activity = rooms.openRoom(roomId);
        assertTrue("rows: " + rowsByHolder(activity), Sdk.await(() ->
                shows(rowsByHolder(activity), "CombineForwardViewHolder", "Chat records of nobody")));
    }

    @Test
    public void aMergedForwardRowDrawsItsRecordsInsideTheBubble() throws Exception {
        String roomId = rooms.roomWithOther("Merged bubble room", false, null);
        JsonObject merged = Rooms.content("m.combine_forward", "Chat records of Bob");
        merged.add("events", new JsonArray());
        merged.add("descriptions", new JsonArray());
        rooms.say(rooms.other, roomId, merged);

        RoomActivity activity = rooms.openRoom(roomId);
        assertTrue(Sdk.await(() -> row(activity, "Chat records of Bob") != null));
        View row = row(activity, "Chat records of Bob");
        assertTrue(clipsTo(row, (View) Rooms.findText(row, "Chat records of Bob").getParent()));
    }

    @Test
    public void aFileRowDrawsItsContentInsideTheBubble() throws Exception {
        String roomId = rooms.roomWithOther("File bubble room", false, null);
        JsonObject file = info(Rooms.content("m.file", "terms.pdf"), "mimetype", "application/pdf", "size", 2048);
        file.addProperty("url", "mxc://127.0.0.1/terms");
        rooms.say(rooms.other, roomId, file);

        RoomActivity activity = rooms.openRoom(roomId);
        assertTrue(Sdk.await(() -> row(activity, "terms.pdf") != null));
        View row = row(activity, "terms.pdf");
        assertTrue(clipsTo(row, (View) Rooms.findText(row, "terms.pdf").getParent()));
    }

    @Test
    public void aListMessageWithNoGroupsShowsWithoutRows() throws Exception {
        String roomId = rooms.roomWithOther("Empty list room", false, null);
        JsonObject list = info(Rooms.content("m.list", "an empty list"), "title", "No quotes", "url", "https://example.org/quotes");
        list.getAsJsonObject("info").add("list", new JsonArray());
        rooms.say(rooms.other, roomId, list);
        rooms.say(rooms.other, roomId, text("after the list"));

        RoomActivity activity = rooms.openRoom(roomId);
        assertTrue("rows: " + rowsByHolder(activity), Sdk.await(() ->
                rowsByHolder(activity).containsKey("ListMessageViewHolder") && rowTexts(activity).contains("after the list")));
    }

    @Test
    public void aProductWhoseRateIsADashShowsItsName() throws Exception {
        String roomId = rooms.roomWithOther("Product room", false, null);
        rooms.say(rooms.other, roomId, info(Rooms.content("m.swan.product", "a product"), "name", "Steady fund", "code", "F001", "rate", "-"));

        RoomActivity activity = rooms.openRoom(roomId);
        assertTrue("rows: " + rowsByHolder(activity), Sdk.await(() ->
                shows(rowsByHolder(activity), "ProductViewHolder", "Steady fund")));
    }

    @Test
    public void mediaAndCardRowsRenderAndAMergedForwardOpensItsRecords() throws Exception {
        String roomId = rooms.roomWithOther("Cards room", false, null);
        String otherToken = rooms.token(rooms.other);
        String png = rooms.server.upload(otherToken, new byte[]{(byte) 0x89, 'P', 'N', 'G'}, "image/png", "photo.png");
        JsonObject image = info(Rooms.content("m.image", "photo.png"), "mimetype", "image/png", "w", 40, "h", 30, "size", 4);
        image.addProperty("url", png);
        rooms.say(rooms.other, roomId, image);
        JsonObject video = info(Rooms.content("m.video", "clip.mp4"), "mimetype", "video/mp4", "w", 40, "h", 30, "duration", 3000, "size", 4);
        video.addProperty("url", png);
        rooms.say(rooms.other, roomId, video);
        JsonObject audio = info(Rooms.content("m.audio", "voice"), "mimetype", "audio/amr", "duration", 2000, "size", 4);
        audio.addProperty("url", png);
        rooms.say(rooms.other, roomId, audio);
        rooms.say(rooms.other, roomId, info(Rooms.content("m.image_text", "news"), "title", "Morning news", "desc", "what happened",
                "url", "https://example.org/news", "image", "https://example.org/news.png"));

        JsonObject merged = Rooms.content("m.combine_forward", "Chat records of Bob");
        JsonArray events = new JsonArray();
        for (String body : new String[]{"first record", "second record"}) {
            JsonObject event = new JsonObject();
            event.addProperty("type", "m.room.message");
            event.addProperty("event_id", "$rec" + body.length() + body.charAt(0));
            event.addProperty("sender", rooms.other);
            event.addProperty("room_id", roomId);
            event.addProperty("origin_server_ts", System.currentTimeMillis());
            event.add("content", text(body));
            events.add(event);
        }
        merged.add("events", events);
        JsonArray descriptions = new JsonArray();
        descriptions.add("Bob: first record");
        descriptions.add("Bob: second record");
        merged.add("descriptions", descriptions);
        rooms.say(rooms.other, roomId, merged);

        RoomActivity activity = rooms.openRoom(roomId);
        assertTrue("rows: " + rowsByHolder(activity), Sdk.await(() -> {
            java.util.Map<String, List<String>> rows = rowsByHolder(activity);
            return rows.containsKey("ImageMessageViewHolder")
                    && rows.containsKey("AudioMessageViewHolder")
                    && shows(rows, "ImageTextViewHolder", "Morning news")
                    && shows(rows, "CombineForwardViewHolder", "Chat records of Bob")
                    && shows(rows, "CombineForwardViewHolder", "Bob: second record");
        }));

        Rooms.drainStarted();
        row(activity, "Chat records of Bob").findViewById(R.id.msg_body).performClick();
        Rooms.waitMs(350);
        Intent records = Rooms.nextStarted();
        assertNotNull("a tap on a merged forward opens its records", records);
        assertEquals(com.syvonix.finochatmessage.mergeforward.CombineForwardActivity.class.getName(), records.getComponent().getClassName());
        android.app.Activity viewer = rooms.open(com.syvonix.finochatmessage.mergeforward.CombineForwardActivity.class, records);
        RecyclerView list = viewer.findViewById(R.id.list);
        assertTrue("the records are listed", Sdk.await(() -> {
            Rooms.layout(list, 1920);
            List<String> texts = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) collect(list.getChildAt(i), texts);
            return texts.contains("first record") && texts.contains("second record");
        }));
    }

    @Test
    public void aSlashInTheComposerOffersTheRoomCommandsAndRunsThePickedOne() throws Exception {
        JsonObject command = new JsonObject();
        command.addProperty("command", "weather");
        command.addProperty("name", "Weather");
        command.addProperty("describe", "today's weather");
        command.addProperty("operateType", "enter");
        JsonArray params = new JsonArray();
        JsonObject city = new JsonObject();
        city.addProperty("name", "city");
        city.addProperty("tips", "");
        city.addProperty("require", true);
        params.add(city);
        command.add("params", params);
        com.syvonix.backend.Store store = Sdk.backend().store();
        synchronized (store) {
            store.list("commands/public").add(command);
        }
        String roomId = rooms.roomWithOther("Command room", false, null);
        RoomActivity activity = rooms.openRoom(roomId);
        assertTrue(Sdk.await(() -> activity.getMessageSender() != null));

        EditText input = activity.findViewById(R.id.et_input);
        input.append("/");
        assertTrue("typing / lists the commands", Sdk.await(() -> promptRow(activity, "/weather <city> today's weather") != null));
        promptRow(activity, "/weather").performClick();
        assertEquals("/weather ", input.getText().toString());
        input.append("Paris");
        activity.findViewById(R.id.btn_send).performClick();
        assertTrue("the command runs with its argument", Sdk.await(() -> {
            synchronized (store) {
                for (com.google.gson.JsonElement e : store.list("dispatchedCommands")) {
                    JsonObject d = e.getAsJsonObject();
                    if (roomId.equals(d.get("roomId").getAsString()) && "weather".equals(d.get("command").getAsString())
                            && "Paris".equals(d.getAsJsonObject("params").get("city").getAsString())) return true;
                }
            }
            return false;
        }));
        assertTrue("and is not sent as text", Sdk.await(() -> "".equals(input.getText().toString())));
        assertNull(lastMessage(roomId));
    }
}
