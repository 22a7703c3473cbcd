package com.syvonix.finochat.finocontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvonix.finochat.finocontacts.contact.relationship.tags.views.FriendRemarkActivity;
import com.syvonix.finochat.finocontacts.contact.relationship.tags.views.FriendTagsActivity;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Editing a friend's remark, and from there the friend's tags, saved on the backend. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class FriendRemarkAndTagsTest {

    @After
    public void endServices() {
        Sdk.endServices();
    }

    private static String remarkName(String owner, String friend) {
        try {
            JsonObject remarks = JsonParser.parseString(Screens.get(Screens.backend("remark/cust/" + owner))).getAsJsonObject();
            return remarks.has(friend) ? remarks.getAsJsonObject(friend).get("remarkName").getAsString() : null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aNewRemarkAndAnExistingTagAreSavedForTheFriend() throws Exception {
        long n = System.nanoTime();
        String[] ids = Screens.friends("remarker" + n, "remarked" + n, "Dave D");
        String other = Sdk.homeserver().registerUser("colleague" + n, "secret", "Colleague");
        Screens.tag(ids[0], "Colleagues", other);
        Screens.login("remarker" + n);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FriendRemarkActivity.Companion.start(host, ids[1], "Dave");
        FriendRemarkActivity remark = Robolectric.buildActivity(FriendRemarkActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ((EditText) remark.findViewById(R.id.remarkName)).setText("Davey");

        remark.findViewById(R.id.tagContainer).performClick();
        Intent editTags = shadowOf(remark).getNextStartedActivity();
        assertEquals(FriendTagsActivity.class.getName(), editTags.getComponent().getClassName());
        FriendTagsActivity tags = Robolectric.buildActivity(FriendTagsActivity.class, editTags).setup().get();
        assertTrue(Sdk.await(() -> Screens.text(tags, "Colleagues") != null));
        Screens.rowOf(Screens.text(tags, "Colleagues")).performClick();
        shadowOf(tags).clickMenuItem(R.id.complete);
        assertTrue(Sdk.await(() -> Screens.tagsOfFriend(ids[0], ids[1]).equals("[\"Colleagues\"]")));
        assertTrue(Sdk.await(() -> shadowOf(tags).getResultCode() == Activity.RESULT_OK));

        shadowOf(remark).receiveResult(editTags, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        shadowOf(remark).clickMenuItem(R.id.complete);
        assertTrue(Sdk.await(() -> "Davey".equals(remarkName(ids[0], ids[1]))));
    }
}
