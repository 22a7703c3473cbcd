package com.syvonix.finochat.finocontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochat.finocontacts.contact.relationship.adding.views.FriendAddingActivity;
import com.syvonix.finochat.finocontacts.contact.relationship.adding.views.FriendAddingCategory;
import com.syvonix.finochat.finocontacts.contact.relationship.profile.views.FriendInfoActivityNew;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;
import com.syvonix.finochat.services.IFriendInfoManager;
import com.syvonix.finochatmessage.chat.ui.RoomActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** A friend's profile: message and delete; adding a friend found in the staff search. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class ProfileActionsTest {

    private final List<ActivityController<?>> screens = new ArrayList<>();

    private <A extends Activity> A open(Class<A> type, Intent intent) {
        ActivityController<A> screen = Robolectric.buildActivity(type, intent);
        screens.add(screen);
        return screen.setup().get();
    }

    @After
    public void endServices() {
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        FinoChatClient.getInstance().getOptions().contact.isDeleteFriendEnable = false;
        Sdk.endServices();
    }

    @Test
    public void aFriendsProfileOpensTheirChatAndDeletesTheFriend() throws Exception {
        long n = System.nanoTime();
        String[] ids = Screens.friends("profiler" + n, "profiled" + n, "Dave D");
        FinoChatClient.getInstance().getOptions().contact.isDeleteFriendEnable = true;
        Screens.login("profiler" + n);
        String chat = Screens.chatOf(ids[0], ids[1]);
        assertNotNull(chat);

        Activity host = open(Activity.class, null);
        ARouter.getInstance().navigation(IFriendInfoManager.class).toActivity(host, ids[1], null);
        FriendInfoActivityNew profile = open(FriendInfoActivityNew.class, shadowOf(host).getNextStartedActivity());
        Button action = profile.findViewById(R.id.send_message);
        assertTrue(Sdk.await(() -> "发消息".contentEquals(action.getText())));
        action.performClick();
        Intent room = shadowOf(profile).getNextStartedActivity();
        assertEquals(RoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(chat, room.getStringExtra("roomId"));

        // The delete item comes once the friend row is found; it opens the friend menu, then the confirm.
        assertTrue(Sdk.await(() -> shadowOf(profile).getOptionsMenu() != null
                && shadowOf(profile).getOptionsMenu().findItem(R.id.delete) != null));
        profile.onOptionsItemSelected(shadowOf(profile).getOptionsMenu().findItem(R.id.delete));
        Screens.text(ShadowDialog.getLatestDialog(), "删除好友").performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(Sdk.await(profile::isFinishing));
        assertEquals(null, Screens.chatOf(ids[0], ids[1]));
        assertEquals(null, Screens.chatOf(ids[1], ids[0]));
    }

    @Test
    public void aColleagueFoundInTheStaffSearchGetsAFriendRequest() throws Exception {
        long n = System.nanoTime();
        String colleague = Sdk.homeserver().registerUser("zedd" + n, "secret", "Zedd " + n);
        // The organisation's directory, which the staff search looks in, has the colleague.
        Sdk.backend().store().user(colleague).addProperty("display_name", "Zedd " + n);
        String me = Sdk.loginNewUser("adder" + n);

        Activity host = open(Activity.class, null);
        FinoChatClient.getInstance().chatUIManager().addFriend(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(FriendAddingCategory.class.getName(), started.getComponent().getClassName());
        FriendAddingCategory menu = open(FriendAddingCategory.class, started);
        menu.findViewById(R.id.searchContainer).performClick();
        Intent searching = shadowOf(menu).getNextStartedActivity();
        assertEquals(FriendAddingActivity.class.getName(), searching.getComponent().getClassName());
        FriendAddingActivity search = open(FriendAddingActivity.class, searching);
        ((EditText) search.findViewById(R.id.edt_search)).setText("Zedd " + n);

        android.view.View list = search.findViewById(R.id.rv_search_result);
        assertTrue(Sdk.await(() -> {
            Screens.text(search, ""); // lays the screen out
            android.widget.TextView name = list.findViewById(R.id.nickname);
            return name != null && name.getText().toString().equals("Zedd " + n);
        }));
        Screens.rowOf(list.findViewById(R.id.nickname)).performClick();
        Intent profileIntent = shadowOf(search).getNextStartedActivity();
        assertEquals(FriendInfoActivityNew.class.getName(), profileIntent.getComponent().getClassName());
        assertEquals(colleague, profileIntent.getStringExtra("userId"));
        FriendInfoActivityNew profile = open(FriendInfoActivityNew.class, profileIntent);
        Button action = profile.findViewById(R.id.send_message);
        assertTrue(Sdk.await(() -> "添加好友".contentEquals(action.getText())));
        action.performClick();
        assertTrue(Sdk.await(() -> !action.isEnabled()));

        // The colleague has the request: accepting it makes them friends.
        assertEquals(200, Screens.post(Screens.backend("fed/friendship/accept"),
                "{\"fcid\":\"" + colleague + "\",\"toFcid\":\"" + me + "\"}"));
        assertNotNull(Screens.chatOf(me, colleague));
    }
}
