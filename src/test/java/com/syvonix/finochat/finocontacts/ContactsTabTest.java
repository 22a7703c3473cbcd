package com.syvonix.finochat.finocontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvonix.finochat.finocontacts.contact.contacts.group.NewFriendGroup;
import com.syvonix.finochat.finocontacts.contact.contacts.views.OrganizationActivity;
import com.syvonix.finochat.finocontacts.contact.contacts.views.OrganizationFragment;
import com.syvonix.finochat.finocontacts.contact.relationship.profile.views.FriendInfoActivityNew;
import com.syvonix.finochat.model.db.GroupDynamic;
import com.syvonix.finochat.modules.common.FragmentContainerActivity;
import com.syvonix.finochat.repository.DatabaseHolder;
import com.syvonix.finochat.sdk.FinoCallBack;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;

import org.gallarel.androidsdk.stub.InProcessHomeserver;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The contacts tab as IChatUIManager hands it out: the user's friends, a tap opens the friend's profile;
 * the organisation entries of the contact list, whose branches open the organisation page, and a team
 * on that page opens its own; the pending invitations when the options show them here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class ContactsTabTest {

    private static int post(String url, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        int code = c.getResponseCode();
        c.disconnect();
        return code;
    }

    private ActivityController<FragmentActivity> tabHost;
    private ActivityController<OrganizationActivity> organization;
    private ActivityController<FriendInfoActivityNew> profile;
    private JsonObject organizationEntry;

    @After
    public void endServices() {
        Sdk.endServices();
    }

    @After
    public void closeScreens() {
        FinoChatClient.getInstance().getOptions().contact.showInvitationInContact = false;
        FinoChatClient.getInstance().getOptions().contact.isDeleteFriendEnable = false;
        if (profile != null) profile.destroy();
        if (organization != null) organization.destroy();
        if (tabHost != null) tabHost.destroy();
        if (organizationEntry != null) Sdk.backend().store().list("customContacts").remove(organizationEntry);
    }

    @Test
    public void theTabListsTheFriendsAndATapOpensTheProfile() throws Exception {
        String apiUrl = FinoChatClient.getInstance().getOptions().getApiURL();
        InProcessHomeserver server = InProcessHomeserver.forUrl(apiUrl);
        String carol = server.registerUser("carol_t", "secret", "Carol");
        String dave = server.registerUser("dave_t", "secret", "Dave");
        // Dave invites Carol, Carol accepts and names him: the backend's friendship calls.
        String backend = apiUrl + FinoChatClient.getInstance().getOptions().getApiPrefix() + "fed/friendship/";
        assertEquals(200, post(backend + "invite", "{\"fcid\":\"" + dave + "\",\"toFcid\":\"" + carol + "\"}"));
        assertEquals(200, post(backend + "accept",
                "{\"fcid\":\"" + carol + "\",\"toFcid\":\"" + dave + "\",\"remark\":\"Dave D\"}"));

        boolean[] loggedIn = new boolean[1];
        FinoChatClient.getInstance().accountManager().login("carol_t", "secret", new FinoCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                loggedIn[0] = true;
            }

            @Override
            public void onError(int code, String message) {
                throw new AssertionError("login failed: " + code + " " + message);
            }

            @Override
            public void onProgress(int progress, String message) {
            }
        });
        assertTrue(Sdk.await(() -> loggedIn[0] && FinoChatClient.getInstance().isSessionInitSuccess()));

        Fragment fragment = FinoChatClient.getInstance().chatUIManager().contactFragment();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNowAllowingStateLoss();
        ExpandableListView list = fragment.getView().findViewById(R.id.contact_list);

        // The friends group opens by a tap on its header, as the user does.
        assertTrue(Sdk.await(() -> list.getExpandableListAdapter().getGroupCount() > 0
                && list.getExpandableListAdapter().getChildrenCount(0) == 1));
        layout(list);
        list.performItemClick(list.getChildAt(0), 0, list.getExpandableListAdapter().getGroupId(0));
        assertTrue(Sdk.await(() -> row(list, "Dave D") != null));

        row(list, "Dave D").performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(FriendInfoActivityNew.class.getName(), started.getComponent().getClassName());
        assertEquals(dave, started.getStringExtra("userId"));
        FriendInfoActivityNew profile = Robolectric.buildActivity(FriendInfoActivityNew.class, started).setup().get();
        assertEquals("Dave D", ((TextView) profile.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void aFriendDeletedFromTheProfileLeavesTheTab() throws Exception {
        long n = System.nanoTime();
        Screens.friends("unfriender" + n, "unfriended" + n, "Gus G");
        FinoChatClient.getInstance().getOptions().contact.isDeleteFriendEnable = true;
        ExpandableListView list = friendsOfTab("unfriender" + n);
        assertTrue(Sdk.await(() -> row(list, "Gus G") != null));
        row(list, "Gus G").performClick();
        profile = Robolectric.buildActivity(FriendInfoActivityNew.class, shadowOf(tabHost.get()).getNextStartedActivity()).setup();

        // The profile's menu: delete, the friend menu's item, then the confirm.
        FriendInfoActivityNew page = profile.get();
        assertTrue(Sdk.await(() -> shadowOf(page).getOptionsMenu() != null && shadowOf(page).getOptionsMenu().findItem(R.id.delete) != null));
        page.onOptionsItemSelected(shadowOf(page).getOptionsMenu().findItem(R.id.delete));
        Screens.text(ShadowDialog.getLatestDialog(), "删除好友").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Sdk.await(page::isFinishing));
        assertTrue(Sdk.await(() -> list.getExpandableListAdapter().getChildrenCount(0) == 0 && row(list, "Gus G") == null));
    }

    @Test
    public void aFriendWithoutARemarkShowsUnderTheirName() throws Exception {
        long n = System.nanoTime();
        Screens.friends("nora" + n, "omar" + n, "");
        ExpandableListView list = friendsOfTab("nora" + n);
        assertTrue(Sdk.await(() -> row(list, "omar" + n) != null));
    }

    /** Logs in, shows the Contacts tab and opens its friends group, which holds one friend. */
    private ExpandableListView friendsOfTab(String me) throws Exception {
        Screens.login(me);
        Fragment fragment = FinoChatClient.getInstance().chatUIManager().contactFragment();
        tabHost = Robolectric.buildActivity(FragmentActivity.class).setup();
        tabHost.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNowAllowingStateLoss();
        ExpandableListView list = fragment.getView().findViewById(R.id.contact_list);
        assertTrue(Sdk.await(() -> list.getExpandableListAdapter().getGroupCount() > 0
                && list.getExpandableListAdapter().getChildrenCount(0) == 1));
        layout(list);
        list.performItemClick(list.getChildAt(0), 0, list.getExpandableListAdapter().getGroupId(0));
        return list;
    }

    @Test
    public void theTabShowsTheOrganisationEntryAndABranchOpensItsPage() throws Exception {
        // The contact list's organisation entry (CustomContacts), its top level and one branch's level.
        String type = "orgtab" + System.nanoTime();
        organizationEntry = new JsonObject();
        organizationEntry.addProperty("name", "Syvo Group");
        organizationEntry.addProperty("type", type);
        organizationEntry.addProperty("icon", Screens.backend("icons/" + type + ".png"));
        JsonObject office = new JsonObject();
        office.addProperty("id", "hq");
        office.addProperty("type", type);
        office.addProperty("name", "Head office");
        office.addProperty("icon", Screens.backend("icons/hq.png"));
        office.addProperty("onclick", "window");
        JsonObject desk = new JsonObject();
        desk.addProperty("id", "hq-east");
        desk.addProperty("type", type);
        desk.addProperty("name", "East desk");
        Sdk.backend().store().list("branches/" + type).add(office);
        Sdk.backend().store().list("branches/" + type + "/hq").add(desk);
        Sdk.backend().store().list("customContacts").add(organizationEntry);

        Sdk.loginNewUser("orgtab" + System.nanoTime());
        // The session start fetches the contact list into the database the tab reads.
        assertTrue(Sdk.await(() -> {
            for (GroupDynamic g : DatabaseHolder.INSTANCE.getDaoSession().getGroupDynamicDao().loadAll()) {
                if (type.equals(g.type)) return true;
            }
            return false;
        }));

        Fragment fragment = FinoChatClient.getInstance().chatUIManager().contactFragment();
        tabHost = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity host = tabHost.get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNowAllowingStateLoss();
        ExpandableListView list = fragment.getView().findViewById(R.id.contact_list);

        // The entry shows as a group under the friends; a tap on it opens its branches.
        assertTrue(Sdk.await(() -> row(list, "Syvo Group") != null));
        View entry = row(list, "Syvo Group");
        int position = list.getPositionForView(entry);
        list.performItemClick(entry, position, list.getItemIdAtPosition(position));
        assertTrue(Sdk.await(() -> row(list, "Head office") != null));

        row(list, "Head office").performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(OrganizationActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("hq", started.getStringExtra(OrganizationFragment.EXTRA_ID));
        assertEquals(type, started.getStringExtra(OrganizationFragment.EXTRA_TYPE));
        assertEquals("Head office", started.getStringExtra(OrganizationFragment.EXTRA_NAME));
        organization = Robolectric.buildActivity(OrganizationActivity.class, started).setup();
        OrganizationActivity page = organization.get();
        assertTrue(Sdk.await(() -> Screens.text(page, "East desk") != null));
    }

    @Test
    public void aTeamOnTheOrganisationPageOpensItsOwnPage() throws Exception {
        String type = "orgteam" + System.nanoTime();
        JsonObject team = new JsonObject();
        team.addProperty("id", "ops");
        team.addProperty("type", type);
        team.addProperty("name", "Operations");
        JsonObject desk = new JsonObject();
        desk.addProperty("id", "ops-night");
        desk.addProperty("type", type);
        desk.addProperty("name", "Night desk");
        Sdk.backend().store().list("branches/" + type).add(team);
        Sdk.backend().store().list("branches/" + type + "/ops").add(desk);
        Sdk.loginNewUser("orgteam" + System.nanoTime());

        tabHost = Robolectric.buildActivity(FragmentActivity.class).setup();
        OrganizationActivity.start(tabHost.get(), "-1", type, "Syvo Group");
        organization = Robolectric.buildActivity(OrganizationActivity.class, shadowOf(tabHost.get()).getNextStartedActivity()).setup();
        OrganizationActivity page = organization.get();
        assertTrue(Sdk.await(() -> Screens.text(page, "Operations") != null));
        Screens.rowOf(Screens.text(page, "Operations")).performClick();
        assertTrue(Sdk.await(() -> Screens.text(page, "Night desk") != null));
    }

    @Test
    public void withInvitationsInContactsThePendingOnesComeFirst() throws Exception {
        long n = System.nanoTime();
        String apiUrl = FinoChatClient.getInstance().getOptions().getApiURL();
        InProcessHomeserver server = InProcessHomeserver.forUrl(apiUrl);
        String me = server.registerUser("invitee" + n, "secret", "Ivy");
        String backend = apiUrl + FinoChatClient.getInstance().getOptions().getApiPrefix() + "fed/friendship/";
        String newest = null;
        for (String inviter : new String[]{"eve" + n, "finn" + n}) {
            String id = server.registerUser(inviter, "secret", inviter);
            Thread.sleep(5);
            newest = JsonParser.parseString(postForBody(backend + "invite", "{\"fcid\":\"" + id + "\",\"toFcid\":\"" + me + "\"}"))
                    .getAsJsonObject().get("roomId").getAsString();
        }
        FinoChatClient.getInstance().getOptions().contact.showInvitationInContact = true;
        Screens.login("invitee" + n);

        Fragment fragment = FinoChatClient.getInstance().chatUIManager().contactFragment();
        tabHost = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity host = tabHost.get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNowAllowingStateLoss();
        ExpandableListView list = fragment.getView().findViewById(R.id.contact_list);
        assertTrue(Sdk.await(() -> list.getExpandableListAdapter().getGroupCount() > 1
                && list.getExpandableListAdapter().getGroup(0) instanceof NewFriendGroup));
        NewFriendGroup invitations = (NewFriendGroup) list.getExpandableListAdapter().getGroup(0);
        assertEquals(2, invitations.getUnreadCount());
        assertEquals(newest, invitations.getSummary().getRoomId());
        layout(list);
        View header = list.getChildAt(0);
        assertEquals("2", ((TextView) header.findViewById(R.id.badge)).getText().toString());

        header.performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(FragmentContainerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("/finoconversation/invitedConversationsFragment", started.getStringExtra("fragmentRouter"));
    }

    private static String postForBody(String url, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }

    private static void layout(ExpandableListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    private static View row(ExpandableListView list, String name) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.contacts_name);
            if (title != null && name.contentEquals(title.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
