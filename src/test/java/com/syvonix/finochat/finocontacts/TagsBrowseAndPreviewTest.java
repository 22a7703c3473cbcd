package com.syvonix.finochat.finocontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.syvonix.finochat.finocontacts.contact.tags.advanced.views.AdvancedFilterActivity;
import com.syvonix.finochat.finocontacts.contact.tags.browser.view.TagsBrowserActivity;
import com.syvonix.finochat.finocontacts.contact.tags.preview.view.TagsUsersPreviewActivity;
import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

/** The custom tags list with its long-press delete, and the preview of a tag's members. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class TagsBrowseAndPreviewTest {

    private final List<ActivityController<?>> screens = new ArrayList<>();

    private <A extends Activity> A open(Class<A> type, Intent intent) {
        ActivityController<A> screen = Robolectric.buildActivity(type, intent);
        screens.add(screen);
        return screen.setup().get();
    }

    @After
    public void endServices() {
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        Sdk.endServices();
    }

    @Test
    public void theTagsAreListedAndALongPressDeletesOne() throws Exception {
        long n = System.nanoTime();
        String[] ids = Screens.friends("browser" + n, "browsed" + n, "Dave D");
        Screens.tag(ids[0], "Golfers", ids[1]);
        Screens.tag(ids[0], "Anglers", ids[1]);
        Screens.login("browser" + n);

        Activity host = open(Activity.class, null);
        TagsBrowserActivity.Launcher.start(host);
        TagsBrowserActivity tags = open(TagsBrowserActivity.class, shadowOf(host).getNextStartedActivity());
        String golfers = tags.getString(R.string.finocontacts_tag_holder_tag_name, "Golfers", 1);
        String anglers = tags.getString(R.string.finocontacts_tag_holder_tag_name, "Anglers", 1);
        assertTrue(Sdk.await(() -> Screens.text(tags, golfers) != null && Screens.text(tags, anglers) != null));

        Screens.rowOf(Screens.text(tags, golfers)).performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(popup).isShowing());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.tags_delete));

        assertTrue(Sdk.await(() -> Screens.text(tags, golfers) == null && Screens.text(tags, anglers) != null));
        assertEquals("[\"Anglers\"]", Screens.get(Screens.backend("tag/" + ids[0] + "/cust")).trim());
    }

    @Test
    public void aTagInTheFilterPreviewsItsMembersByLetter() throws Exception {
        long n = System.nanoTime();
        String[] ids = Screens.friends("previewer" + n, "previewed" + n, "Dave D");
        String other = Sdk.homeserver().registerUser("zoe" + n, "secret", "Zoe");
        Screens.tag(ids[0], "Crew", ids[1], other);
        Screens.login("previewer" + n);

        BaseActivity host = open(BaseActivity.class, null);
        AdvancedFilterActivity.Companion.start(host, AdvancedFilterActivity.TYPE_START_CREATE, 3, true);
        AdvancedFilterActivity filter = open(AdvancedFilterActivity.class, shadowOf(host).getNextStartedActivity());
        String crew = filter.getString(R.string.finocontacts_adv_filter_preview_tag, "Crew", 2);
        assertTrue(Sdk.await(() -> Screens.text(filter, crew) != null));
        Screens.rowOf(Screens.text(filter, crew)).performClick();

        Intent started = shadowOf(filter).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(TagsUsersPreviewActivity.class.getName(), started.getComponent().getClassName());
        TagsUsersPreviewActivity preview = open(TagsUsersPreviewActivity.class, started);
        assertEquals("Crew(2)", preview.getSupportActionBar().getTitle().toString());
        assertNotNull(Screens.text(preview, "Dave D"));
        assertNotNull(Screens.text(preview, other));
        // The header over the list names the first section: "Dave D" under D before the bare id under "#".
        assertEquals("D", ((TextView) preview.findViewById(R.id.catalog)).getText().toString());
    }
}
