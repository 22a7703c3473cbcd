package com.syvonix.finowork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;
import com.syvonix.finochat.services.IBadgeManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finowork.api.NoticeApiFactory;
import com.syvonix.finowork.api.TaskApi2;
import com.syvonix.finowork.model.CreateNoticeReq;
import com.syvonix.finowork.model.NoticeContent;
import com.syvonix.finowork.model.NoticeUser;
import com.syvonix.finowork.notice.NoticeDetailActivity;
import com.syvonix.finowork.notice.NoticeDialogFragment;
import com.syvonix.finowork.model.TaskReq;
import com.syvonix.finowork.task.TaskDetailActivity;
import com.syvonix.finowork.task.TaskPushDialogFragment;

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

/**
 * Work pushes as they reach a logged-in user: the backend pushes a notice when it is published and
 * a task at its reminder time; the work module (started with the session) puts each up as a popup
 * over the screen in front.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class WorkPushTest {

    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        Sdk.endServices();
    }

    private FragmentActivity front() {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class);
        screens.add(screen);
        return screen.setup().get();
    }

    /** The popup of the given type shown over the screen, or null. */
    private static <T extends Fragment> T popup(FragmentActivity screen, Class<T> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        }
        return null;
    }

    @Test
    public void aNoticePublishedForMePopsUpAndOpensItsDetail() throws Exception {
        String me = Sdk.loginNewUser("npush" + System.nanoTime());
        String chief = Sdk.homeserver().registerUser("nchief" + System.nanoTime(), "secret", "Chief");
        FragmentActivity screen = front();

        NoticeApiFactory.createNoticeApi().publishNotice(new CreateNoticeReq("normal",
                new NoticeContent("m.text", "Office closed on Friday", null), null, new NoticeUser(chief, "Chief", ""),
                Collections.singletonList(new NoticeUser(me, me, "")), Collections.emptyList(), false)).blockingAwait();

        assertTrue(Sdk.await(() -> popup(screen, NoticeDialogFragment.class) != null));
        View root = popup(screen, NoticeDialogFragment.class).getView();
        assertEquals("Office closed on Friday", ((TextView) root.findViewById(R.id.notice_content)).getText().toString());
        assertEquals("Chief", ((TextView) root.findViewById(R.id.creator)).getText().toString());

        root.findViewById(R.id.l_content).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NoticeDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(popupId(me), opened.getStringExtra("noticeId"));
    }

    @Test
    public void aTaskWhoseReminderTimeHasComePopsUpAndOpensTheTask() throws Exception {
        String me = Sdk.loginNewUser("tpush" + System.nanoTime());
        String boss = Sdk.homeserver().registerUser("tboss" + System.nanoTime(), "secret", "Boss");
        FragmentActivity screen = front();

        long now = System.currentTimeMillis();
        TaskApi2.create().publishTask(new TaskReq(new NoticeContent("m.text", "File the expenses", null), null,
                new NoticeUser(boss, "Boss", ""), Collections.singletonList(new NoticeUser(me, me, "")),
                Collections.emptyList(), false, now + 3600000L, 1, now)).blockingAwait();

        assertTrue(Sdk.await(() -> popup(screen, TaskPushDialogFragment.class) != null));
        View root = popup(screen, TaskPushDialogFragment.class).getView();
        assertEquals("你有一个未完成的任务", ((TextView) root.findViewById(R.id.notice_content)).getText().toString());
        assertEquals("Boss", ((TextView) root.findViewById(R.id.creator)).getText().toString());

        root.findViewById(R.id.bt_send_receipt).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TaskDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("File the expenses", TaskApi2.create().getTask(opened.getStringExtra("taskId"), me).blockingGet()
                .getContent().getMessage());
    }

    @Test
    public void aTaskPushedWhileLoggedInCountsOnTheWorkBadge() throws Exception {
        String me = Sdk.loginNewUser("tbadge" + System.nanoTime());
        String boss = Sdk.homeserver().registerUser("tbboss" + System.nanoTime(), "secret", "Boss");
        FragmentActivity screen = front();
        IBadgeManager badges = ServiceLocator.getInstance().getBadgeManager();

        long now = System.currentTimeMillis();
        TaskApi2.create().publishTask(new TaskReq(new NoticeContent("m.text", "Book the room", null), null,
                new NoticeUser(boss, "Boss", ""), Collections.singletonList(new NoticeUser(me, me, "")),
                Collections.emptyList(), false, now + 3600000L, 1, now)).blockingAwait();

        assertTrue(Sdk.await(() -> popup(screen, TaskPushDialogFragment.class) != null));
        assertTrue(Sdk.await(() -> badges.getTaskCount() == 1));
    }

    /** The id of the one notice in my list. */
    private static String popupId(String me) {
        return NoticeApiFactory.createNoticeApi().getNoticeList(me, "all", 1, 20).blockingGet().get(0).getId();
    }
}
