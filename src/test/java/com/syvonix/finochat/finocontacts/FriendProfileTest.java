package com.syvonix.finochat.finocontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvonix.finochat.finocontacts.contact.contacts.views.OrganizationActivity;
import com.syvonix.finochat.finocontacts.contact.contacts.views.OrganizationFragment;
import com.syvonix.finochat.finocontacts.contact.forward.view.ForwardActivity;
import com.syvonix.finochat.finocontacts.contact.relationship.profile.views.FriendInfoActivityNew;
import com.syvonix.finochat.finocontacts.contact.relationship.tags.views.FriendRemarkActivity;
import com.syvonix.finochat.model.forward.ForwardContent;
import com.syvonix.finochat.modules.common.FragmentContainerActivity;
import com.syvonix.finochat.netdisk.FileSpaceFragment;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;
import com.syvonix.finochat.services.IFriendInfoManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A friend's profile: the remark and tags row with its editor, the profile menus the server lists, the
 * detail rows and the business-card forward.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class FriendProfileTest {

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

    /** The friend's profile as the app opens it for a user id. */
    private FriendInfoActivityNew profileOf(String userId) {
        Activity host = open(Activity.class, null);
        ARouter.getInstance().navigation(IFriendInfoManager.class).toActivity(host, userId, null);
        return open(FriendInfoActivityNew.class, shadowOf(host).getNextStartedActivity());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theRemarkRowOpensTheEditorAndShowsTheSavedRemarkAndTags() throws Exception {
        long n = System.nanoTime();
        String[] ids = Screens.friends("remarkowner" + n, "remarkfriend" + n, "Erin E");
        Screens.login("remarkowner" + n);
        FriendInfoActivityNew profile = profileOf(ids[1]);
        View row = profile.findViewById(R.id.remarkShowContainer);
        assertTrue(Sdk.await(() -> row.getVisibility() == View.VISIBLE));

        row.performClick();
        Intent editing = shadowOf(profile).getNextStartedActivity();
        assertEquals(FriendRemarkActivity.class.getName(), editing.getComponent().getClassName());
        FriendRemarkActivity editor = open(FriendRemarkActivity.class, editing);
        // Two tags set on the friend meanwhile (the tag editor itself is FriendRemarkAndTagsTest's).
        Screens.tag(ids[0], "Golf", ids[1]);
        Screens.tag(ids[0], "Clients", ids[1]);
        ((EditText) editor.findViewById(R.id.remarkName)).setText("Erin");
        ((EditText) editor.findViewById(R.id.remarkDescription)).setText("met at the club");
        shadowOf(editor).clickMenuItem(R.id.complete);

        assertTrue(Sdk.await(() -> "Erin".equals(text(profile, R.id.name))
                && "met at the club".equals(text(profile, R.id.remarkDescription))
                && "Golf，Clients".equals(text(profile, R.id.tagsString))));
    }

    @Test
    public void theNetDiskMenuOpensTheFriendsPublicFiles() throws Exception {
        long n = System.nanoTime();
        String[] ids = Screens.friends("menuowner" + n, "menufriend" + n, "Finn F");
        Sdk.backend().store().user(ids[1]).add("menus", JsonParser.parseString(
                "[{\"type\":\"button\",\"name\":\"公开文件\",\"icon\":\"\",\"url\":\"/netdisk\",\"baseUrl\":null}]"));
        Screens.login("menuowner" + n);
        FriendInfoActivityNew profile = profileOf(ids[1]);
        assertTrue(Sdk.await(() -> Screens.text(profile, "公开文件") != null));

        Screens.text(profile, "公开文件").performClick();
        Intent started = shadowOf(profile).getNextStartedActivity();
        assertEquals(FragmentContainerActivity.class.getName(), started.getComponent().getClassName());
        FragmentContainerActivity files = open(FragmentContainerActivity.class, started);
        Fragment space = files.getSupportFragmentManager().findFragmentByTag("/finonetdisk/fileSpaceFragment");
        assertTrue(space instanceof FileSpaceFragment);
        assertEquals(ids[1], ((FileSpaceFragment) space).getUserId());
    }

    @Test
    public void theDetailRowsDialAndOpenTheDepartmentAndTheCardIsForwarded() throws Exception {
        long n = System.nanoTime();
        String[] ids = Screens.friends("cardowner" + n, "cardfriend" + n, "Gail G");
        JsonObject gail = Sdk.backend().store().user(ids[1]);
        gail.addProperty("phone", "5550101");
        gail.addProperty("email", "gail@example.org");
        gail.addProperty("position", "Broker");
        gail.add("organization", JsonParser.parseString("{\"type\":\"org" + n + "\",\"items\":[{\"id\":\"desk7\",\"name\":\"Desk seven\"}]}"));
        FinoChatClient.getInstance().getOptions().contact.isDeleteFriendEnable = true;
        Screens.login("cardowner" + n);
        FriendInfoActivityNew profile = profileOf(ids[1]);
        assertTrue(Sdk.await(() -> Screens.text(profile, "Desk seven") != null));
        assertNotNull(Screens.text(profile, "gail@example.org"));
        assertNotNull(Screens.text(profile, "Broker"));

        Screens.rowOf(Screens.text(profile, "5550101")).performClick();
        Intent dial = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550101", dial.getDataString());

        // The friend's menu offers the card; it goes to the forward hub.
        assertTrue(Sdk.await(() -> shadowOf(profile).getOptionsMenu() != null
                && shadowOf(profile).getOptionsMenu().findItem(R.id.delete) != null));
        profile.onOptionsItemSelected(shadowOf(profile).getOptionsMenu().findItem(R.id.delete));
        Screens.text(ShadowDialog.getLatestDialog(), "转发名片").performClick();
        Intent hub = shadowOf(profile).getNextStartedActivity();
        assertEquals(ForwardActivity.class.getName(), hub.getComponent().getClassName());
        ForwardContent card = hub.getParcelableExtra("FORWARD_KEY_BASE_MODEL");
        assertTrue(card.getContent(), card.getContent().contains(ids[1]));

        Screens.rowOf(Screens.text(profile, "Desk seven")).performClick();
        Intent department = shadowOf(profile).getNextStartedActivity();
        assertEquals(OrganizationActivity.class.getName(), department.getComponent().getClassName());
        assertEquals("desk7", department.getStringExtra(OrganizationFragment.EXTRA_ID));
        assertEquals("org" + n, department.getStringExtra(OrganizationFragment.EXTRA_TYPE));
    }
}
