package com.syvonix.finochatmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;
import com.syvonix.finochatmessage.create.content.RoomCreationContent;
import com.syvonix.finochatmessage.create.ui.ChannelTypeActivity;
import com.syvonix.finochatmessage.create.ui.RoomCreateSettingActivity;
import com.syvonix.finochatmessage.create.ui.RoomCreateTypeActivity;
import com.syvonix.finochatmessage.detail.view.RoomDetailActivity;
import com.syvonix.finochatmessage.detail.view.RoomQRCodeActivity;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The room type and channel type choosers, and the internal QR code of a channel. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class RoomTypesAndQrCodeTest {

    @After
    public void tearDown() {
        Sdk.endServices();
    }

    private RoomCreateSettingActivity create;
    private ShadowActivity.IntentForResult chooser;

    /**
     * Logs in a new user (prefix me), opens the create screen for them and a new member (prefix
     * member), and taps its room type: the type chooser it starts.
     */
    private RoomCreateTypeActivity openTypeChooser(String me, String member) throws Exception {
        String myId = Sdk.loginNewUser(me + System.nanoTime());
        ArrayList<String> members = new ArrayList<>();
        members.add(myId);
        members.add(Sdk.homeserver().registerUser(member + System.nanoTime(), "secret", member));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RoomCreateSettingActivity.start(host, myId, members, null, 9);
        create = Robolectric.buildActivity(RoomCreateSettingActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        assertTrue(Sdk.await(() -> create.findViewById(R.id.rlRoomType) != null));
        create.findViewById(R.id.rlRoomType).performClick();
        chooser = shadowOf(create).getNextStartedActivityForResult();
        assertNotNull(chooser);
        RoomCreateTypeActivity type = Robolectric.buildActivity(RoomCreateTypeActivity.class, chooser.intent).setup().get();
        assertTrue(Sdk.await(() -> type.findViewById(R.id.rlSecureRoom) != null));
        return type;
    }

    @Test
    public void choosingTheSecretTypeComesBackToTheCreateScreen() throws Exception {
        RoomCreateTypeActivity type = openTypeChooser("typer", "eve");
        type.findViewById(R.id.rlSecureRoom).performClick();
        shadowOf(type).clickMenuItem(R.id.complete);

        ShadowActivity shadow = shadowOf(type);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        RoomCreationContent content = shadow.getResultIntent().getParcelableExtra("EXTRA_CREATION_CONTENT");
        assertTrue(content.isSecure());
        shadowOf(create).receiveResult(chooser.intent, Activity.RESULT_OK, shadow.getResultIntent());
        assertEquals(android.view.View.VISIBLE, create.findViewById(R.id.tvSecret).getVisibility());
    }

    @Test
    public void switchesFlippedInTheTypeChooserMakeARoomThatForbidsForwardingAndCollecting() throws Exception {
        RoomCreateTypeActivity type = openTypeChooser("guard", "gil");
        type.findViewById(R.id.rlSecureRoom).performClick();
        com.kyleduo.switchbutton.SwitchButton forward = type.findViewById(R.id.sbForbidForward);
        com.kyleduo.switchbutton.SwitchButton collect = type.findViewById(R.id.sbForbidCollect);
        assertTrue("forwarding starts allowed", forward.isChecked());
        assertTrue("collecting starts allowed", collect.isChecked());
        forward.setChecked(false);
        collect.setChecked(false);
        shadowOf(type).clickMenuItem(R.id.complete);
        shadowOf(create).receiveResult(chooser.intent, Activity.RESULT_OK, shadowOf(type).getResultIntent());
        ((android.widget.EditText) create.findViewById(R.id.etRoomName)).setText("Guarded");
        create.findViewById(R.id.btnFinishCreate).performClick();

        assertTrue(Sdk.await(create::isFinishing));
        String roomId = shadowOf(create).getResultIntent().getStringExtra("ROOM_ID");
        assertTrue("the room is secret and forbids forwarding and collecting", Sdk.await(() -> {
            org.gallarel.androidsdk.data.Room room = RoomDetailTest.session().getDataHandler().getRoom(roomId, false);
            return room != null && room.getState().is_secret && !room.getState().enable_forward && !room.getState().enable_favorite;
        }));
    }

    @Test
    public void theChannelTypeChooserReturnsThePickedType() {
        Intent intent = new Intent(Robolectric.buildActivity(Activity.class).get(), ChannelTypeActivity.class)
                .putExtra("channelType", "PUBLIC");
        ChannelTypeActivity chooser = Robolectric.buildActivity(ChannelTypeActivity.class, intent).setup().get();
        assertEquals(android.view.View.VISIBLE, chooser.findViewById(R.id.public_icon).getVisibility());
        chooser.findViewById(R.id.private_channel).performClick();
        assertTrue(chooser.isFinishing());
        assertEquals("PRIVATE", shadowOf(chooser).getResultIntent().getStringExtra("channelType"));
    }

    @Test
    public void aChannelShowsItsInternalQrCode() throws Exception {
        String me = "channeler" + System.nanoTime();
        Sdk.loginNewUser(me);
        String token = Sdk.homeserver().login(me, "secret", "other").accessToken;
        JsonObject params = new JsonObject();
        params.addProperty("name", "Channel one");
        params.addProperty("isChannel", true);
        String roomId = Sdk.homeserver().createRoom(token, params);
        assertTrue(Sdk.await(() -> RoomDetailTest.session().getDataHandler().getRoom(roomId, false) != null));

        RoomDetailActivity detail = RoomDetailTest.openDetail(roomId);
        assertEquals(android.view.View.VISIBLE, detail.findViewById(R.id.group_qrcode).getVisibility());
        detail.findViewById(R.id.group_qrcode).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertNotNull(intent);
        RoomQRCodeActivity qr = Robolectric.buildActivity(RoomQRCodeActivity.class, intent).setup().get();
        assertEquals("Channel one", ((TextView) qr.findViewById(R.id.tvName)).getText().toString());
        ImageView code = qr.findViewById(R.id.ivQRCode);
        assertTrue(Sdk.await(() -> code.getDrawable() != null));
    }
}
