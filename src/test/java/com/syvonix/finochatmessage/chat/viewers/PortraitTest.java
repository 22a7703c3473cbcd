package com.syvonix.finochatmessage.chat.viewers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvonix.finochat.modules.common.WebViewActivity;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;
import com.syvonix.finochatmessage.chat.ui.RoomActivity;
import com.syvonix.finochatmessage.chat.ui.portraitview.PortraitView;
import com.syvonix.finochatmessage.chat.ui.portraitview.PortraitView2;
import com.syvonix.finochatmessage.chat.ui.portraitview.model.CustomerPortrait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** In a direct room the advisor (the app runs as STAFF) sees the customer's portrait card, which opens the customer's detail page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class PortraitTest {

    private Rooms rooms;

    @Before
    public void logIn() throws Exception {
        rooms = new Rooms("advisor");
    }

    @After
    public void close() {
        rooms.close();
    }

    @Test
    public void theCustomersPortraitShowsInTheDirectRoomAndOpensTheirDetail() throws Exception {
        JsonObject customer = new JsonObject();
        customer.addProperty("custCode", "C0042");
        customer.addProperty("risk_rating", "R3");
        JsonArray rights = new JsonArray();
        rights.add("margin");
        customer.add("rightOne", rights);
        customer.addProperty("total", "1,200,000");
        customer.addProperty("mv", "800,000");
        customer.addProperty("profit_loss", "+5.2%");
        customer.addProperty("roc", "0.3%");
        synchronized (Sdk.backend().store()) {
            Sdk.backend().store().list("customerInfo/" + rooms.me + "/" + rooms.other).add(customer);
        }
        String roomId = rooms.roomWithOther("Customer chat", true);
        RoomActivity activity = rooms.openRoom(roomId);

        List<PortraitView> pagers = new ArrayList<>();
        assertTrue("the portrait pager shows under the toolbar", Sdk.await(() -> {
            Rooms.idle();
            pagers.clear();
            return !Rooms.all(activity.getWindow().getDecorView(), PortraitView.class, pagers).isEmpty();
        }));
        Rooms.layout(pagers.get(0), 600);
        List<PortraitView2> cards = Rooms.all(pagers.get(0), PortraitView2.class, new ArrayList<>());
        assertEquals("one card for the one customer record", 1, cards.size());
        PortraitView2 card = cards.get(0);
        assertNotNull(Rooms.findText(card, "客户号：C0042"));
        assertNotNull(Rooms.findText(card, "R3"));
        assertNotNull(Rooms.findText(card, "1,200,000"));

        Rooms.drainStarted();
        card.performClick();
        Rooms.idle();
        Intent detail = Rooms.nextStarted();
        assertNotNull("a tap on the card opens the customer's detail", detail);
        assertEquals(WebViewActivity.class.getName(), detail.getComponent().getClassName());
        String extras = String.valueOf(detail.getExtras());
        assertTrue(extras, extras.contains("/h5/customer/#/" + rooms.me + "/detail/C0042"));
        assertTrue(extras, extras.contains("cusFcid=" + rooms.other));
    }

    @Test
    public void newPortraitsReplaceTheCardsShownBefore() throws Exception {
        android.app.Activity host = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        PortraitView pager = new PortraitView(host, null, 0);
        host.setContentView(pager);
        ArrayList<CustomerPortrait> first = new ArrayList<>();
        first.add(new CustomerPortrait("@c:x", "C", "C0001", "R1", null, null, null, null, null, null));
        pager.setPortraits(first);
        Rooms.layout(pager, 600);
        ArrayList<CustomerPortrait> second = new ArrayList<>();
        second.add(new CustomerPortrait("@c:x", "C", "C0002", "R2", null, null, null, null, null, null));
        pager.setPortraits(second);
        Rooms.layout(pager, 600);

        List<PortraitView2> cards = Rooms.all(pager, PortraitView2.class, new ArrayList<>());
        assertEquals("only the new card is shown", 1, cards.size());
        assertNotNull(Rooms.findText(cards.get(0), "客户号：C0002"));
    }
}
