package com.syvonix.finochat.finocontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.syvonix.finochat.finocontacts.contact.contacts.views.SelectorActivity;
import com.syvonix.finochat.finocontacts.contact.tags.advanced.views.AdvancedFilterActivity;
import com.syvonix.finochat.finocontacts.contact.tags.manager.views.TagManagerActivity;
import com.syvonix.finochat.finocontacts.contact.tags.ordinary.views.TagsResultActivity;
import com.syvonix.finochat.finocontacts.contact.tags.ordinary.views.TagsTypesActivity;
import com.syvonix.finochat.model.tags.TagUser;
import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The contact picker service, choosing people by tags (plain and advanced filter with its result
 * list), and making and renaming a tag, each started as the app starts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class ContactPickerAndTagsTest {

    /** The screens a test opened: destroyed after it, so that none lays out again while the next test logs in. */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    private <A extends Activity> ActivityController<A> build(Class<A> type, Intent intent) {
        ActivityController<A> screen = Robolectric.buildActivity(type, intent);
        screens.add(screen);
        return screen;
    }

    private <A extends Activity> ActivityController<A> build(Class<A> type) {
        return build(type, null);
    }

    @After
    public void endServices() {
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        Sdk.endServices();
    }

    private static String[] loggedInWithFriend(String prefix) throws Exception {
        long n = System.nanoTime();
        String[] ids = Screens.friends(prefix + n, prefix + "f" + n, "Dave D");
        Screens.login(prefix + n);
        return ids;
    }


    @Test
    public void thePickerServiceReturnsTheChosenContact() throws Exception {
        String[] ids = loggedInWithFriend("picker");
        Activity host = build(Activity.class).setup().get();
        FinoChatClient.getInstance().getSelectorService().startSelectorForResult(host, 7);
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(SelectorActivity.class.getName(), started.getComponent().getClassName());

        SelectorActivity picker = build(SelectorActivity.class, started).setup().get();
        assertTrue(Sdk.await(() -> Screens.text(picker, "Dave D") != null));
        Screens.rowOf(Screens.text(picker, "Dave D")).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Collections.singletonList(ids[1]),
                shadowOf(picker).getResultIntent().getStringArrayListExtra("EXTRA_RESULT_LIST"));
    }

    @Test
    public void aRoomPickerWithAMaximumTakesNoMoreThanThatMany() throws Exception {
        long n = System.nanoTime();
        String[] ids = Screens.friends("limit" + n, "limitd" + n, "Dave D");
        String erin = Sdk.homeserver().registerUser("limite" + n, "secret", "limite" + n);
        Screens.post(Screens.backend("fed/friendship/invite"), "{\"fcid\":\"" + erin + "\",\"toFcid\":\"" + ids[0] + "\"}");
        Screens.post(Screens.backend("fed/friendship/accept"), "{\"fcid\":\"" + ids[0] + "\",\"toFcid\":\"" + erin + "\",\"remark\":\"Erin E\"}");
        Screens.login("limit" + n);
        JsonObject params = new JsonObject();
        params.addProperty("name", "Book club");
        String roomId = Sdk.homeserver().createRoom(Sdk.homeserver().tokenFor(ids[0]), params);
        assertTrue(Sdk.await(() -> FinoChatClient.getInstance().getSessionManager().getCurrentSession().getDataHandler().getRoom(roomId) != null));

        // Only the user is in the room; at most one more may be picked.
        Activity host = build(Activity.class).setup().get();
        FinoChatClient.getInstance().getSelectorService().startSelectorWithPromptForResult(host, roomId, true, 1, 8);
        SelectorActivity picker = build(SelectorActivity.class, shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        assertTrue(Sdk.await(() -> Screens.text(picker, "Dave D") != null && Screens.text(picker, "Erin E") != null));
        Screens.rowOf(Screens.text(picker, "Dave D")).performClick();
        Screens.rowOf(Screens.text(picker, "Erin E")).performClick();
        assertEquals(picker.getString(R.string.confirm_with_count, 1), ((Button) picker.findViewById(R.id.confirm)).getText().toString());
    }

    @Test
    public void aTagIsMadeWithAPickedMemberAndThenRenamed() throws Exception {
        String[] ids = loggedInWithFriend("tagger");
        Activity host = build(Activity.class).setup().get();
        TagManagerActivity.Launcher.startCreate(host, 5);
        TagManagerActivity create = build(TagManagerActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ((EditText) create.findViewById(R.id.tagName)).setText("Golfers");

        create.findViewById(R.id.addMembers).performClick();
        Intent pick = shadowOf(create).getNextStartedActivity();
        SelectorActivity picker = build(SelectorActivity.class, pick).setup().get();
        assertTrue(Sdk.await(() -> Screens.text(picker, "Dave D") != null));
        Screens.rowOf(Screens.text(picker, "Dave D")).performClick();
        picker.findViewById(R.id.confirm).performClick();
        shadowOf(create).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(Sdk.await(() -> Screens.text(create, "Dave D") != null));

        shadowOf(create).clickMenuItem(R.id.complete);
        assertTrue(Sdk.await(() -> Screens.tagsOfFriend(ids[0], ids[1]).equals("[\"Golfers\"]")));
        assertTrue(Sdk.await(create::isFinishing));

        TagManagerActivity.Launcher.startEdit(host, "Golfers",
                new ArrayList<>(Collections.singletonList(new TagUser(ids[1], "Dave D"))), 6);
        TagManagerActivity edit = build(TagManagerActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.tagName)).setText("Golf");
        shadowOf(edit).clickMenuItem(R.id.complete);
        assertTrue(Sdk.await(() -> Screens.tagsOfFriend(ids[0], ids[1]).equals("[\"Golf\"]")));
    }

    @Test
    public void checkingATagReturnsItsPeople() throws Exception {
        String[] ids = loggedInWithFriend("bytag");
        Screens.tag(ids[0], "Runners", ids[1]);
        Activity host = build(Activity.class).setup().get();
        ARouter.getInstance().build("/finocontacts/tagsTypesActivity").withInt("START_TYPE", 2).navigation(host, 9);
        Intent started = shadowOf(host).getNextStartedActivity();
        TagsTypesActivity types = build(TagsTypesActivity.class, started).setup().get();

        assertTrue(Sdk.await(() -> Screens.text(types, "Runners(1)") != null));
        Screens.rowOf(Screens.text(types, "Runners(1)")).performClick();
        assertTrue(Sdk.await(() -> Screens.text(types, types.getString(R.string.confirm_with_count, 1)) != null));
        types.findViewById(R.id.confirm).performClick();

        ArrayList<TagUser> people = shadowOf(types).getResultIntent().getParcelableArrayListExtra("EXTRA_TAGS_FOR_RESULT");
        assertEquals(1, people.size());
        assertEquals(ids[1], people.get(0).getToFcid());
    }

    @Test
    public void theAdvancedFilterAddsOneTagRemovesAnotherAndListsTheRest() throws Exception {
        String[] ids = loggedInWithFriend("advf");
        String third = Sdk.homeserver().registerUser("advthird" + System.nanoTime(), "secret", "Third");
        Screens.tag(ids[0], "Team", ids[1], third);
        Screens.tag(ids[0], "Away", third);
        BaseActivity host = build(BaseActivity.class).setup().get();
        AdvancedFilterActivity.Companion.start(host, AdvancedFilterActivity.TYPE_START_CREATE, 3, true);
        AdvancedFilterActivity filter = build(AdvancedFilterActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        String team = filter.getString(R.string.finocontacts_adv_filter_preview_tag, "Team", 2);
        String away = filter.getString(R.string.finocontacts_adv_filter_preview_tag, "Away", 1);
        assertTrue(Sdk.await(() -> Screens.text(filter, team) != null));

        // Overlay: edit, pick "Team", done; removal: edit, pick "Away", done.
        View overlayButton = Screens.text(filter, filter.getString(R.string.edit));
        overlayButton.performClick();
        Screens.rowOf(Screens.text(filter, team)).performClick();
        assertTrue(Sdk.await(() -> Screens.text(filter, filter.getString(R.string.finocontacts_selected_number, 2)) != null));
        overlayButton.performClick();
        View removalButton = ((android.view.ViewGroup) filter.findViewById(R.id.flowLayoutRemoval)).getChildAt(0);
        removalButton.performClick();
        assertTrue(Sdk.await(() -> Screens.text(filter, away) != null));
        Screens.rowOf(Screens.text(filter, away)).performClick();
        removalButton.performClick();
        assertTrue(Sdk.await(() -> Screens.text(filter, filter.getString(R.string.finocontacts_selected_number, 1)) != null));

        filter.findViewById(R.id.number).performClick();
        Intent result = shadowOf(filter).getNextStartedActivity();
        assertNotNull(result);
        assertEquals(TagsResultActivity.class.getName(), result.getComponent().getClassName());
        TagsResultActivity list = build(TagsResultActivity.class, result).setup().get();
        ArrayList<TagUser> users = list.getIntent().getParcelableArrayListExtra("EXTRA_RESULT");
        assertEquals(1, users.size());
        assertEquals(ids[1], users.get(0).getToFcid());
    }
}
