package com.syvonix.finochat.finocontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.syvonix.finochat.netdisk.tagselector.TagUserMap;
import com.syvonix.finochat.netdisk.tagselector.TagsMiddleActivity;
import com.syvonix.finochat.netdisk.tagselector.TagsSelectorActivity;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The tag-group picker: friends grouped by the "fino@" tags of their chats; a group's pick comes back by tag. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class TagGroupsPickerTest {

    private final List<ActivityController<?>> screens = new ArrayList<>();

    private <A extends Activity> A open(Class<A> type, Intent intent) {
        ActivityController<A> screen = Robolectric.buildActivity(type, intent);
        screens.add(screen);
        // The screens carry their own toolbar, so they get the no-action-bar theme the manifest gives them.
        screen.get().setTheme(com.syvonix.finchat.amac.R.style.AppTheme_NoActionBar);
        return screen.setup().get();
    }

    @After
    public void endServices() {
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        Sdk.endServices();
    }

    @Test
    public void aTaggedFriendIsPickedThroughTheTagGroup() throws Exception {
        long n = System.nanoTime();
        String[] ids = Screens.friends("grouper" + n, "grouped" + n, "Dave D");
        Screens.login("grouper" + n);
        String token = Sdk.homeserver().login("grouper" + n, "secret", "other-device").accessToken;
        String roomId = Screens.chatOf(ids[0], ids[1]);
        Sdk.homeserver().setRoomTag(token, roomId, "fino@clients", null);
        assertTrue(Sdk.await(() -> FinoChatClient.getInstance().getSessionManager().getCurrentSession().getDataHandler()
                .getRoom(roomId).getAccountData().getKeys().contains("fino@clients")));

        TagsMiddleActivity groups = open(TagsMiddleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TagsMiddleActivity.class));
        assertTrue(Sdk.await(() -> Screens.text(groups, "clients(0/1)") != null));
        Screens.rowOf(Screens.text(groups, "clients(0/1)")).performClick();
        Intent pick = shadowOf(groups).getNextStartedActivity();
        assertEquals(TagsSelectorActivity.class.getName(), pick.getComponent().getClassName());

        TagsSelectorActivity selector = open(TagsSelectorActivity.class, pick);
        assertTrue(Sdk.await(() -> Screens.text(selector, "Dave D") != null));
        selector.findViewById(com.syvonix.finochat.netdisk.R.id.rlSelectAll).performClick();
        selector.findViewById(com.syvonix.finochat.netdisk.R.id.btnConfirm).performClick();
        shadowOf(groups).receiveResult(pick, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        assertTrue(Sdk.await(() -> Screens.text(groups, "clients(1/1)") != null));

        groups.onBackPressed();
        TagUserMap picked = shadowOf(groups).getResultIntent().getParcelableExtra("EXTRA_RESULT_LIST_MODEL");
        assertEquals(Collections.singletonList(ids[1]), picked.getMap().get("fino@clients"));
    }
}
