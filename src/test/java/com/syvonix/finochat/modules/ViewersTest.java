package com.syvonix.finochat.modules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvonix.finochat.model.room.MediaViewerData;
import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.modules.common.MediaViewerActivity;
import com.syvonix.finochat.modules.room.detail.adapter.RoomMemberAdapter;
import com.syvonix.finochat.modules.room.detail.holder.RoomMemberItem;
import com.syvonix.finochat.modules.room.detail.tools.MemberComparator;
import com.syvonix.finochat.modules.room.detail.tools.SideBar;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcommon.R;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;

import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.rest.model.RoomMember;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The media viewer with its save menu, and the A-Z side bar over a room's member list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class ViewersTest {

    @After
    public void tearDown() {
        Sdk.endServices();
    }

    private static MediaViewerData image(String path, String name) {
        return new MediaViewerData("", "m.image", path, "image/png", null, null, null, null, name, null, null, null, null);
    }

    @Test
    public void theViewerShowsTheImagesAndSavesOne() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File first = new File(dir, "first.png");
        File second = new File(dir, "second.png");
        Files.write(first.toPath(), new byte[]{1, 2, 3});
        Files.write(second.toPath(), new byte[]{4, 5, 6, 7});
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        MediaViewerActivity.start(host, Arrays.asList(image(first.getPath(), "first.png"),
                image(second.getPath(), "group.png")), 1, 2, null, null);
        Intent started = shadowOf(host).getNextStartedActivity();
        MediaViewerActivity viewer = Robolectric.buildActivity(MediaViewerActivity.class, started).setup().get();

        ViewPager pager = (ViewPager) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        // The page shown is the second image; a long press opens its menu.
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getVisibility() == View.VISIBLE) {
                page = pager.getChildAt(i);
            }
        }
        assertNotNull(page);
        page.findViewById(R.id.photoView).performLongClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertNotNull(sheet);
        assertTrue(clickRow(sheet.getWindow().getDecorView(), viewer.getString(R.string.save_image)));
        shadowOf(Looper.getMainLooper()).idle();

        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "group.png");
        assertTrue(saved.exists());
        assertArrayEquals(new byte[]{4, 5, 6, 7}, Files.readAllBytes(saved.toPath()));
    }

    private static boolean clickRow(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickRow(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theSideBarScrollsTheMemberListToALetter() throws Exception {
        Sdk.loginNewUser("amy");
        List<String> invited = new ArrayList<>();
        for (String name : new String[]{"bob", "carl", "dora", "ed", "fay", "gil", "hal", "zed"}) {
            invited.add(Sdk.homeserver().registerUser(name + "_v", "secret", name));
        }
        String[] roomId = new String[1];
        Sdk.client().chatRoomManager().createRoom("Members", invited,
                new org.gallarel.androidsdk.rest.callback.SimpleApiCallback<String>() {
                    @Override
                    public void onSuccess(String id) {
                        roomId[0] = id;
                    }
                });
        assertTrue(Sdk.await(() -> roomId[0] != null));
        for (String name : new String[]{"bob", "carl", "dora", "ed", "fay", "gil", "hal", "zed"}) {
            Sdk.homeserver().joinRoom(Sdk.homeserver().tokenFor(name + "_v"), roomId[0]);
        }
        Room room = Sdk.client().getSessionManager().getCurrentSession().getDataHandler().getRoom(roomId[0]);
        assertTrue(Sdk.await(() -> room.getJoinedMembers().size() == 9));

        List<RoomMemberItem> items = new ArrayList<>();
        for (RoomMember member : room.getJoinedMembers()) {
            items.add(new RoomMemberItem(room, member, items.size(), true, ""));
        }
        Collections.sort(items, new MemberComparator());

        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        LinearLayoutManager layout = new LinearLayoutManager(activity);
        list.setLayoutManager(layout);
        RoomMemberAdapter adapter = new RoomMemberAdapter(activity);
        SideBar sideBar = new SideBar(activity);
        for (RoomMemberItem item : items) {
            adapter.addItem(item.getRoomMember().getUserId());
            sideBar.addLetter(item.getFirstLetter());
        }
        list.setAdapter(adapter);
        sideBar.setOnTouchingLetterChangedListener(letter -> {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getFirstLetter().equals(letter)) {
                    layout.scrollToPositionWithOffset(i, 0);
                    return;
                }
            }
        });
        LinearLayout root = new LinearLayout(activity);
        root.addView(list, new LinearLayout.LayoutParams(0, 100, 1));
        root.addView(sideBar, new LinearLayout.LayoutParams(40, 540));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();

        // 540 px split into 27 slots of 20; the 9 letters take the middle 180 px, D is the fourth.
        float dY = (540 - 9 * 20) / 2f + 3 * 20 + 10;
        long now = SystemClock.uptimeMillis();
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, dY, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, layout.findFirstVisibleItemPosition());
        assertEquals(Sdk.homeserver().userIdOf("dora_v"), adapter.getItems().get(3));
    }

    @Test
    public void membersWithTheSameIndexLetterAreOrderedByName() throws Exception {
        Sdk.loginNewUser("ursa");
        List<String> invited = new ArrayList<>();
        for (String name : new String[]{"9zed", "1ann", "5kim"}) {
            invited.add(Sdk.homeserver().registerUser("n" + name + "_v", "secret", name));
        }
        String[] roomId = new String[1];
        Sdk.client().chatRoomManager().createRoom("Digits", invited,
                new org.gallarel.androidsdk.rest.callback.SimpleApiCallback<String>() {
                    @Override
                    public void onSuccess(String id) {
                        roomId[0] = id;
                    }
                });
        assertTrue(Sdk.await(() -> roomId[0] != null));
        for (String name : new String[]{"9zed", "1ann", "5kim"}) {
            Sdk.homeserver().joinRoom(Sdk.homeserver().tokenFor("n" + name + "_v"), roomId[0]);
        }
        Room room = Sdk.client().getSessionManager().getCurrentSession().getDataHandler().getRoom(roomId[0]);
        assertTrue(Sdk.await(() -> room.getJoinedMembers().size() == 4));

        // As the members screen does: a name outside A-Z goes under "#".
        List<RoomMemberItem> items = new ArrayList<>();
        for (RoomMember member : room.getJoinedMembers()) {
            RoomMemberItem item = new RoomMemberItem(room, member, items.size(), true, "");
            if (!item.getFirstLetter().matches("[A-Z]")) {
                item.setFirstLetter("#");
            }
            items.add(item);
        }
        Collections.sort(items, new MemberComparator());
        List<String> names = new ArrayList<>();
        for (RoomMemberItem item : items) {
            names.add(item.getPinyinName());
        }
        assertEquals(Arrays.asList("ursa", "1ann", "5kim", "9zed"), names);
    }
}
