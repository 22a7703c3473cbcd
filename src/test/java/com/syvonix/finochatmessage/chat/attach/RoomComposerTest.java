package com.syvonix.finochatmessage.chat.attach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.syvonix.finochatmessage.chat.viewers.Rooms.layout;
import static com.syvonix.finochatmessage.chat.viewers.Rooms.tapPanelItem;

import android.Manifest;
import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvonix.finochat.finocontacts.contact.contacts.views.SelectorActivity;
import com.syvonix.finochat.repository.stock.StockService;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.api.ChannelApiProvider;
import com.syvonix.finochatmessage.chat.adapter.holders.BusinessCardViewHolder;
import com.syvonix.finochatmessage.chat.adapter.holders.LocationViewHolder;
import com.syvonix.finochatmessage.chat.ui.LocationActivity;
import com.syvonix.finochatmessage.chat.ui.RoomActivity;
import com.syvonix.finochatmessage.chat.ui.UrlPreviewPopView;
import com.syvonix.finochatmessage.chat.viewers.Rooms;
import com.syvonix.finochatmessage.create.content.RoomCreationContent;
import com.syvonix.finochatmessage.model.CreateChannelReq;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.rest.model.Event;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.net.InetAddress;
import java.util.function.Predicate;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The room composer's helpers and the "+" panel's location and business card, over a room of the
 * in-process homeserver and the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class RoomComposerTest {

    private Rooms rooms;
    private MockWebServer site;

    @Before
    public void logIn() throws Exception {
        rooms = new Rooms("composer");
    }

    @After
    public void close() throws Exception {
        rooms.close();
        if (site != null) site.shutdown();
    }

    private static View find(View view, Predicate<View> test) {
        if (test.test(view)) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), test);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View findText(View view, String text) {
        return find(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    private static void clickUp(View view) {
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
    }

    /** The row of the suggestion list above the composer that shows this text, once it shows. */
    private static View promptRow(RoomActivity activity, String text) throws InterruptedException {
        ViewGroup prompts = activity.findViewById(R.id.candidateContainer);
        View[] row = new View[1];
        Sdk.await(() -> {
            layout(prompts);
            row[0] = prompts.getVisibility() == View.VISIBLE ? findText(prompts, text) : null;
            return row[0] != null;
        });
        return row[0];
    }

    /** True once the message list shows a row of this holder type. */
    private static boolean listShows(RoomActivity activity, Class<?> holderType) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.listView_messages);
        return Sdk.await(() -> {
            layout(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (holderType.isInstance(list.getChildViewHolder(list.getChildAt(i)))) return true;
            }
            return false;
        });
    }

    private Event sent(String roomId, Predicate<JsonObject> content) throws InterruptedException {
        Event[] found = new Event[1];
        Sdk.await(() -> (found[0] = rooms.find(roomId, content)) != null);
        return found[0];
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    @Test
    public void locationPickedOnTheLocationScreenIsSentAsALocationRow() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        String roomId = rooms.roomWithOther("Where room", false, null);
        RoomActivity activity = rooms.openRoom(roomId);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        tapPanelItem(activity, activity.getString(R.string.finosdkcommon_location));
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("the location item opens the location screen", picker);
        assertEquals(LocationActivity.class.getName(), picker.intent.getComponent().getClassName());

        LocationManager locations = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocationActivity picking = rooms.open(LocationActivity.class, picker.intent);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2397);
        fix.setLongitude(121.4998);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // no geocoder here: the address is the fix's coordinates
        assertEquals("31.2397, 121.4998", ((TextView) picking.findViewById(R.id.address)).getText().toString());

        shadowOf(picking).clickMenuItem(R.id.send);
        assertTrue("send closes the location screen", picking.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picking).getResultCode());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(picking).getResultIntent());

        Event event = sent(roomId, c -> "m.location".equals(str(c, "msgtype")));
        assertNotNull("an m.location reaches the room", event);
        JsonObject info = event.getContent().getAsJsonObject().getAsJsonObject("info");
        assertEquals(31.2397, info.get("latitude").getAsDouble(), 1e-9);
        assertEquals(121.4998, info.get("longitude").getAsDouble(), 1e-9);
        assertEquals("31.2397, 121.4998", str(info, "address"));
        assertTrue("the room shows the location row", listShows(activity, LocationViewHolder.class));
    }

    @Test
    public void contactPickedForABusinessCardIsSentAsACardRow() throws Exception {
        String otherName = rooms.server.getProfile(rooms.other).displayname;
        String roomId = rooms.roomWithOther("Card room", false, null);
        RoomActivity activity = rooms.openRoom(roomId);

        tapPanelItem(activity, activity.getString(R.string.business_card));
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("the business card item opens the contact picker", picker);
        assertEquals(RoomActivity.REQUEST_BUSINESS_CARD, picker.requestCode);
        SelectorActivity selector = rooms.open(SelectorActivity.class, picker.intent);
        // the contact list hands the tapped contact to its screen
        selector.setTitles(rooms.other, otherName);
        assertTrue(selector.isFinishing());
        shadowOf(activity).receiveResult(picker.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());

        Event event = sent(roomId, c -> "m.businesscard".equals(str(c, "msgtype")));
        assertNotNull("an m.businesscard reaches the room", event);
        JsonObject info = event.getContent().getAsJsonObject().getAsJsonObject("info");
        assertEquals(rooms.other, str(info, "user_id"));
        assertEquals(otherName, str(info, "user_name"));
        assertTrue("the room shows the card row", listShows(activity, BusinessCardViewHolder.class));
    }

    @Test
    public void typedLinkShowsItsPreviewAndIsSentAsALinkCard() throws Exception {
        site = new MockWebServer();
        site.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                        .setBody("<html><head><title>Quarterly report</title>"
                                + "<meta name=\"description\" content=\"Numbers for the third quarter\"></head><body></body></html>");
            }
        });
        site.start(InetAddress.getByName("127.0.0.1"), 0);
        String url = "http://127.0.0.1:" + site.getPort() + "/report";
        String roomId = rooms.roomWithOther("Link room", false, null);
        RoomActivity activity = rooms.openRoom(roomId);

        ((EditText) activity.findViewById(R.id.et_input)).setText(url);
        UrlPreviewPopView pop = activity.findViewById(R.id.url_preview_pop_view);
        assertTrue("the preview card shows the page's title", Sdk.await(() ->
                pop.getVisibility() == View.VISIBLE && "Quarterly report".equals(pop.getTitle())));
        assertNotNull(findText(pop, "Numbers for the third quarter"));

        activity.findViewById(R.id.btn_send).performClick();
        Event event = sent(roomId, c -> "m.url".equals(str(c, "msgtype")));
        assertNotNull("an m.url reaches the room", event);
        JsonObject info = event.getContent().getAsJsonObject().getAsJsonObject("info");
        assertEquals("Quarterly report", str(info, "title"));
        assertEquals(url, str(info, "url"));
        assertEquals("127.0.0.1", str(info, "domain"));
    }

    @Test
    public void consultationRoomSuggestsKnowledgeAndSendsThePickedQuestion() throws Exception {
        String word = "refund" + System.nanoTime();
        String question = "How long does a " + word + " take";
        JsonObject k = new JsonObject();
        for (String f : new String[]{"available", "avatarUrl", "detailUrl", "nickname", "similarQuestion", "satisfaction", "evaluateNum"}) {
            k.addProperty(f, "");
        }
        k.addProperty("standardQuestion", question);
        k.addProperty("answer", "Seven working days.");
        k.addProperty("group", "Orders");
        k.addProperty("updateTime", "2026-12-01 10:00:00");
        k.add("expire", new JsonArray());
        k.add("tag", new JsonArray());
        Sdk.backend().store().list("knowledge").add(k);
        String roomId = rooms.roomWithOther("Consult room", false, "{\"topic\":\"help\",\"custService\":{\"type\":\"custom\"}}");
        RoomActivity activity = rooms.openRoom(roomId);

        ((EditText) activity.findViewById(R.id.et_input)).setText(word);
        View row = promptRow(activity, question);
        assertNotNull("the knowledge base suggests the question", row);
        clickUp(row);

        assertNotNull("the picked question is sent", sent(roomId, c -> question.equals(str(c, "body"))));
        assertEquals("", ((EditText) activity.findViewById(R.id.et_input)).getText().toString());
    }

    @Test
    public void dollarSignSuggestsStocksAndThePickIsInserted() throws Exception {
        String code = String.valueOf(600000 + (System.nanoTime() % 90000));
        JsonObject stock = new JsonObject();
        stock.addProperty("code", code);
        stock.addProperty("name", "浦发银行");
        Sdk.backend().store().list("stocks").add(stock);
        // the device's stock table is synced from the server's list
        new StockService().loadStocks().blockingFirst();
        String roomId = rooms.roomWithOther("Stock room", false, null);
        RoomActivity activity = rooms.openRoom(roomId);

        EditText input = activity.findViewById(R.id.et_input);
        input.setText("buy $" + code.substring(0, 4));
        View row = promptRow(activity, code + " 浦发银行");
        assertNotNull("the stock list offers the stock", row);
        row.performClick();
        assertEquals("buy $" + code + " 浦发银行", input.getText().toString());
    }

    @Test
    public void roomBotListsItsCommandsAndThePickFillsTheComposer() throws Exception {
        String bot = rooms.server.registerUser("helperbot" + System.nanoTime(), "secret", "Helper bot");
        String name = "forecast" + System.nanoTime();
        JsonObject weather = new JsonObject();
        weather.addProperty("command", name);
        weather.addProperty("description", "today's weather");
        Sdk.backend().store().list("botCommands/" + bot).add(weather);
        String roomId = rooms.roomWithOther("Bot room", false, "{\"navigationMenus\":{\"botId\":\"" + bot + "\"}}");
        RoomActivity activity = rooms.openRoom(roomId);

        View command = activity.findViewById(R.id.btn_command);
        assertTrue("the bot's command button shows", Sdk.await(() -> command.getVisibility() == View.VISIBLE));
        EditText input = activity.findViewById(R.id.et_input);
        input.setText("/fore");
        View row = promptRow(activity, "/" + name + " today's weather");
        assertNotNull("the command list offers the bot's command", row);
        assertEquals(View.GONE, command.getVisibility());
        clickUp(row);

        assertEquals("/" + name, input.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.candidateContainer).getVisibility());
    }

    @Test
    public void archivingTheChannelWhileItsRoomIsOpenDisablesTheComposer() throws Exception {
        String roomId = ChannelApiProvider.createChannelApi().createRoom(new CreateChannelReq("public", CreateChannelReq.PUBLIC,
                "Old news", null, new RoomCreationContent(), null)).blockingGet().getRoom_id();
        MXSession session = FinoChatClient.getInstance().getSessionManager().getCurrentSession();
        assertTrue(Sdk.await(() -> session.getDataHandler().getRoom(roomId, false) != null
                && session.getDataHandler().getRoom(roomId, false).getState().isChannel));
        RoomActivity activity = rooms.openRoom(roomId);
        EditText input = activity.findViewById(R.id.et_input);
        assertTrue(Sdk.await(input::isEnabled));

        rooms.screens.get(0).pause().stop(); // the detail screen is on top while the channel is archived there
        ChannelApiProvider.createChannelApi().archiveRoom(roomId).blockingFirst();
        assertTrue(Sdk.await(() -> session.getDataHandler().getRoom(roomId, false).getState().archive));
        rooms.screens.get(0).start().resume();
        assertTrue("back in the room, the composer is disabled", Sdk.await(() -> !input.isEnabled()
                && !activity.findViewById(R.id.btn_send).isEnabled()));
    }
}
