package com.syvonix.finochat.finocontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.syvonix.finochat.finocontacts.contact.contacts.adapter.ContactsAdapter2;
import com.syvonix.finochat.finocontacts.contact.contacts.views.OrganizationActivity;
import com.syvonix.finochat.finocontacts.contact.contacts.views.OrganizationFragment;
import com.syvonix.finochat.finocontacts.contact.contacts.views.SelectorActivity;
import com.syvonix.finochat.finocontacts.contact.relationship.profile.views.BotInfoActivity;
import com.syvonix.finochat.finocontacts.contact.relationship.profile.views.FriendInfoActivityNew;
import com.syvonix.finochat.model.db.Organization;
import com.syvonix.finochat.services.IFriendInfoManager;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The organisation tree as the profile's department row opens it, and a bot's profile. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class OrganizationAndBotTest {

    @After
    public void endServices() {
        Sdk.endServices();
    }

    @Test
    public void aDepartmentListsItsTeamsAndPeopleAndAPersonOpensTheProfile() throws Exception {
        String dave = Sdk.homeserver().registerUser("orgdave" + System.nanoTime(), "secret", "Dave");
        Sdk.loginNewUser("orgviewer" + System.nanoTime());
        JsonObject team = new JsonObject();
        team.addProperty("id", "d7-east");
        team.addProperty("type", "dept");
        team.addProperty("name", "East team");
        JsonObject person = new JsonObject();
        person.addProperty("fcid", dave);
        person.addProperty("name", "Dave Org");
        person.addProperty("state", 1);
        Sdk.backend().store().list("branches/dept/d7").add(team);
        Sdk.backend().store().list("branches/dept/d7").add(person);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ARouter.getInstance().build("/finocontacts/OrganizationActivity")
                .withString("EXTRA_TYPE", "dept").withString("EXTRA_ID", "d7").withString("EXTRA_NAME", "Sales")
                .navigation(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(OrganizationActivity.class.getName(), started.getComponent().getClassName());
        OrganizationActivity org = Robolectric.buildActivity(OrganizationActivity.class, started).setup().get();

        assertTrue(Sdk.await(() -> Screens.text(org, "East team") != null && Screens.text(org, "Dave Org") != null));
        Screens.rowOf(Screens.text(org, "Dave Org")).performClick();
        Intent profile = shadowOf(org).getNextStartedActivity();
        assertNotNull(profile);
        assertEquals(FriendInfoActivityNew.class.getName(), profile.getComponent().getClassName());
        assertEquals(dave, profile.getStringExtra("userId"));
    }

    @Test
    public void aLevelWithTeamsAndNoUserListShowsItsTeams() throws Exception {
        Sdk.loginNewUser("orgnousers" + System.nanoTime());
        JsonObject team = new JsonObject();
        team.addProperty("id", "d8-east");
        team.addProperty("type", "dept");
        team.addProperty("name", "East team");
        Sdk.backend().store().list("branches/dept/d8").add(team);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ARouter.getInstance().build("/finocontacts/OrganizationActivity")
                .withString("EXTRA_TYPE", "dept").withString("EXTRA_ID", "d8").withString("EXTRA_NAME", "Sales")
                .navigation(host);
        OrganizationActivity org = Robolectric.buildActivity(OrganizationActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        assertTrue(Sdk.await(() -> Screens.text(org, "East team") != null));

        ContactsAdapter2 adapter = (ContactsAdapter2) ((RecyclerView) Screens.rowOf(Screens.text(org, "East team"))
                .getParent()).getAdapter();
        List<Throwable> errors = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            adapter.setData(Collections.singletonList(new Organization("d8-west", "dept", "West team", null, null, null)),
                    null, null);
            assertTrue(Sdk.await(() -> Screens.text(org, "West team") != null));
        } finally {
            RxJavaPlugins.reset();
        }
        assertTrue(errors.toString(), errors.isEmpty());
    }

    @Test
    public void selectAllInAPickerLeavesOutAnInactiveUser() throws Exception {
        String dave = Sdk.homeserver().registerUser("seldave" + System.nanoTime(), "secret", "Dave");
        Sdk.loginNewUser("selviewer" + System.nanoTime());
        JsonObject active = new JsonObject();
        active.addProperty("fcid", dave);
        active.addProperty("name", "Dave Org");
        active.addProperty("state", 1);
        JsonObject inactive = new JsonObject();
        inactive.addProperty("fcid", "@selivy" + System.nanoTime() + ":127.0.0.1");
        inactive.addProperty("name", "Ivy Org");
        inactive.addProperty("state", -10000);
        Sdk.backend().store().list("branches/dept/d9").add(active);
        Sdk.backend().store().list("branches/dept/d9").add(inactive);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SelectorActivity.startForSelection(host);
        SelectorActivity picker = Robolectric.buildActivity(SelectorActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        OrganizationFragment level = OrganizationFragment.newInstanceWithId("d9", "dept", "Sales", true, true);
        picker.setFragmentManager(level);
        assertTrue(Sdk.await(() -> Screens.text(picker, "Dave Org") != null && Screens.text(picker, "Ivy Org") != null));

        level.selectAll(true);
        assertEquals(Collections.singletonList(dave), picker.getNames());
    }

    @Test
    public void aBotsProfileShowsItsDescription() throws Exception {
        Sdk.loginNewUser("botviewer" + System.nanoTime());
        String bot = Sdk.homeserver().registerUser("weather-bot" + System.nanoTime(), "secret", "Weather");
        JsonObject entry = new JsonObject();
        entry.addProperty("fcid", bot);
        entry.addProperty("description", "Tells the weather each morning");
        Sdk.backend().store().list("bots").add(entry);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ARouter.getInstance().navigation(IFriendInfoManager.class).toActivity(host, bot, null);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(BotInfoActivity.class.getName(), started.getComponent().getClassName());
        BotInfoActivity profile = Robolectric.buildActivity(BotInfoActivity.class, started).setup().get();
        assertTrue(Sdk.await(() -> "Tells the weather each morning".contentEquals(
                ((TextView) profile.findViewById(R.id.descriptionView)).getText())));
    }
}
