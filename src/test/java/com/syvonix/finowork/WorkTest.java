package com.syvonix.finowork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finoworkapi.WorkApi;
import com.syvonix.finowork.api.NoticeApiFactory;
import com.syvonix.finowork.api.TaskApi;
import com.syvonix.finowork.api.TaskApi2;
import com.syvonix.finowork.model.CreateNoticeReq;
import com.syvonix.finowork.model.NoticeContent;
import com.syvonix.finowork.model.NoticeUser;
import com.syvonix.finowork.model.PageData;
import com.syvonix.finowork.model.Task;
import com.syvonix.finowork.model.TaskReq;
import com.syvonix.finowork.task.TaskActivity;
import com.syvonix.finowork.task.TaskCreateActivity;
import com.syvonix.finowork.task.TaskDetailActivity;
import com.syvonix.finowork.task.TaskRemindActivity;
import com.syvonix.utility.views.BadgeView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** The work tab and the task screens, over a logged-in session and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class WorkTest {

    @After
    public void stopTheEventStream() {
        Sdk.endServices();
    }

    private static String me() {
        return ServiceLocator.getInstance().getSessionManager().getCurrentSession().getMyUserId();
    }

    private static NoticeUser user(String fcid) {
        return new NoticeUser(fcid, fcid, "");
    }

    /** Starts the activity the last click or route asked for. */
    private static Activity next() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        return start(classOf(intent), intent);
    }

    /** The work screens are declared without the action bar (their toolbars take its place). */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        controller.get().setTheme(com.syvonix.finchat.amac.R.style.AppTheme_NoActionBar);
        return controller.setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> classOf(Intent intent) {
        try {
            return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Lays the list out and gives the text of every TextView with the id in its rows. */
    private static List<String> texts(RecyclerView list, int id) {
        layout(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) {
                out.add(text.getText().toString());
            }
        }
        return out;
    }


    /** The clickable view showing exactly this text under root. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A task from someone else to me, through the task endpoint. */
    private static void taskForMe(String text) {
        String boss = Sdk.homeserver().registerUser("boss" + System.nanoTime(), "secret", "Boss");
        TaskApi2.create().publishTask(new TaskReq(new NoticeContent("m.text", text, null), null, user(boss),
                Collections.singletonList(user(me())), Collections.emptyList(), false,
                System.currentTimeMillis() + 86400000L, 1, System.currentTimeMillis())).blockingAwait();
    }

    @Test
    public void theWorkTabShowsItsTilesAndTheNoticeAndTaskBadges() throws Exception {
        Sdk.loginNewUser("wendyw");
        String boss = Sdk.homeserver().registerUser("wendysboss", "secret", "Boss");
        NoticeApiFactory.createNoticeApi().publishNotice(new CreateNoticeReq("normal",
                new NoticeContent("m.text", "Meeting at ten", null), null, user(boss),
                Collections.singletonList(user(me())), Collections.emptyList(), false)).blockingAwait();
        taskForMe("Call the client");
        taskForMe("File the expenses");
        // The session start ran before the notice and the tasks existed: the work service counts again.
        ARouter.getInstance().navigation(WorkApi.class).start();

        Fragment fragment = Sdk.client().chatUIManager().workFragment();
        assertTrue(fragment instanceof WorkFragment);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNowAllowingStateLoss();
        View root = fragment.getView();
        BadgeView notices = root.findViewById(R.id.badge_notice);
        assertTrue(Sdk.await(() -> notices.getVisibility() == View.VISIBLE && "1".contentEquals(notices.getText())));
        BadgeView tasks = root.findViewById(R.id.badge_task);
        assertTrue(Sdk.await(() -> tasks.getVisibility() == View.VISIBLE && "2".contentEquals(tasks.getText())));
        assertEquals(View.VISIBLE, root.findViewById(R.id.rlTodo).getVisibility());
        assertEquals("工作圈", ((TextView) root.findViewById(R.id.tvNotice)).getText().toString());

        root.findViewById(R.id.rlTask).performClick();
        assertTrue(next() instanceof TaskActivity);
    }

    @Test
    public void aTaskIsWrittenWithAReminderAndReceiversThenListed() throws Exception {
        Sdk.loginNewUser("tess");
        Activity create = start(TaskCreateActivity.class, null);
        ((EditText) create.findViewById(R.id.et_content)).setText("Write the report");

        // Sending without a deadline is refused.
        shadowOf(create).clickMenuItem(R.id.send);
        assertFalse(create.isFinishing());

        create.findViewById(R.id.l_end_time).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        create.findViewById(R.id.task_remind).performClick();
        Intent remindRequest = shadowOf(create).getNextStartedActivityForResult().intent;
        Activity remind = start(TaskRemindActivity.class, remindRequest);
        remind.findViewById(R.id.container_remind_before_1h).performClick();
        assertTrue(remind.isFinishing());
        shadowOf(create).receiveResult(remindRequest, Activity.RESULT_OK, shadowOf(remind).getResultIntent());
        assertEquals("截止前1小时", ((TextView) create.findViewById(R.id.tvRemindTime)).getText().toString());

        create.findViewById(R.id.l_receiver).performClick();
        Intent pickRequest = shadowOf(create).getNextStartedActivityForResult().intent;
        Activity selector = start(classOf(pickRequest), pickRequest);
        selector.findViewById(R.id.rl_by_self).performClick();
        shadowOf(create).receiveResult(pickRequest, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        assertEquals("tess", ((TextView) create.findViewById(R.id.receiver)).getText().toString());

        shadowOf(create).clickMenuItem(R.id.send);
        assertTrue(Sdk.await(create::isFinishing));

        @SuppressWarnings("unchecked")
        PageData<Task> page = (PageData<Task>) TaskApi.Companion.getTaskList(TaskApi2.create(), "unfinished", 1, 0, null, 12, null)
                .blockingGet();
        Task sent = page.getItems().get(0);
        assertEquals("Write the report", sent.getContent().getMessage());
        assertEquals(me(), sent.getCreator().getFcid());

        TaskActivity list = start(TaskActivity.class, null);
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        assertTrue(Sdk.await(() -> texts(rows, R.id.content).contains("Write the report")));
        assertTrue(texts(rows, R.id.sender).contains("我发出的"));
    }

    @Test
    public void theTaskDetailShowsTheTaskAndTakesAReply() throws Exception {
        Sdk.loginNewUser("doraw");
        // A reply carries the sender's avatar: this user gets one.
        boolean[] avatarSet = {false};
        ServiceLocator.getInstance().getSessionManager().getCurrentSession().getMyUser().updateAvatarUrl("mxc://localhost/doraw",
                new org.gallarel.androidsdk.rest.callback.SimpleApiCallback<Void>() {
                    @Override
                    public void onSuccess(Void info) {
                        avatarSet[0] = true;
                    }
                });
        assertTrue(Sdk.await(() -> avatarSet[0]));
        taskForMe("Check the figures");
        @SuppressWarnings("unchecked")
        PageData<Task> page = (PageData<Task>) TaskApi.Companion.getTaskList(TaskApi2.create(), "unfinished", 1, 0, null, 12, null).blockingGet();
        String taskId = page.getItems().get(0).getTaskId();

        ARouter.getInstance().build("/finowork/taskDetailActivity").withString("taskId", taskId)
                .navigation(RuntimeEnvironment.getApplication());
        Activity detail = next();
        assertTrue(detail instanceof TaskDetailActivity);
        TextView content = detail.findViewById(R.id.content);
        assertTrue(Sdk.await(() -> "Check the figures".contentEquals(content.getText())));

        EditText input = detail.findViewById(R.id.et_input);
        input.setText("On it");
        detail.findViewById(R.id.btn_send).performClick();
        RecyclerView flow = detail.findViewById(R.id.rv_flow);
        assertTrue(Sdk.await(() -> texts(flow, R.id.content).contains("On it")));
    }

    @Test
    public void aTaskPushIsPutOffAnHourOrOpensTheTask() throws Exception {
        Sdk.loginNewUser("pete");
        taskForMe("Sign the contract");
        @SuppressWarnings("unchecked")
        PageData<Task> page = (PageData<Task>) TaskApi.Companion.getTaskList(TaskApi2.create(), "unfinished", 1, 0, null, 12, null).blockingGet();
        Task task = page.getItems().get(0);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        com.syvonix.finowork.task.TaskPushDialogFragment popup = new com.syvonix.finowork.task.TaskPushDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("taskPush", new com.syvonix.finowork.model.TaskPush(task.getTaskId(), task.getContent(),
                task.getCreator(), task.getEndTime(), null));
        popup.setArguments(args);
        popup.show(host.getSupportFragmentManager(), "push");
        shadowOf(Looper.getMainLooper()).idle();
        View root = popup.getView();
        assertEquals("你有一个未完成的任务", ((TextView) root.findViewById(R.id.notice_content)).getText().toString());

        root.findViewById(R.id.bt_send_receipt).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TaskDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(task.getTaskId(), opened.getStringExtra("taskId"));

        // Either button ends the popup; the next push of the task comes up again.
        popup = new com.syvonix.finowork.task.TaskPushDialogFragment();
        popup.setArguments(args);
        popup.show(host.getSupportFragmentManager(), "push2");
        shadowOf(Looper.getMainLooper()).idle();
        root = popup.getView();
        root.findViewById(R.id.bt_process_later).performClick();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        withText(sheet, "一个小时后提醒我").performClick();
        assertTrue(Sdk.await(() -> "已设置稍后提醒".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));

    }

    @Test
    public void theUserPickerReturnsTheTickedUsers() throws Exception {
        Sdk.loginNewUser("uma");
        ArrayList<NoticeUser> users = new ArrayList<>();
        users.add(user("@ann:localhost"));
        users.add(user("@bob:localhost"));
        users.add(user("@cat:localhost"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.syvonix.finowork.task.UserSelectActivity.class)
                .putExtra("title", "执行人").putParcelableArrayListExtra("users", users);
        Activity picker = start(com.syvonix.finowork.task.UserSelectActivity.class, intent);
        RecyclerView rows = picker.findViewById(R.id.rv);
        layout(rows);
        rows.getChildAt(2).performClick();
        layout(rows);
        rows.getChildAt(0).performClick();
        TextView confirm = picker.findViewById(R.id.confirm);
        assertEquals("确定(2)", confirm.getText().toString());
        confirm.performClick();
        assertTrue(picker.isFinishing());
        assertEquals(java.util.Arrays.asList("@cat:localhost", "@ann:localhost"),
                shadowOf(picker).getResultIntent().getStringArrayListExtra("users"));
    }

    @Test
    public void toDosAreWrittenThenTickedIntoTheFinishedList() throws Exception {
        Sdk.loginNewUser("tobyw");
        for (String text : new String[]{"Buy milk", "Call Bob"}) {
            ARouter.getInstance().build("/finowork/todoActivity").navigation(RuntimeEnvironment.getApplication());
            Activity write = next();
            ((EditText) write.findViewById(R.id.et_content)).setText(text);
            shadowOf(write).clickMenuItem(R.id.complete);
            assertTrue(Sdk.await(write::isFinishing));
        }

        ARouter.getInstance().build("/finowork/todoListActivity").navigation(RuntimeEnvironment.getApplication());
        Activity list = next();
        RecyclerView open = list.findViewById(R.id.rv_todo_unfinished);
        boolean listed = Sdk.await(() -> texts(open, R.id.content).containsAll(java.util.Arrays.asList("Buy milk", "Call Bob")));
        assertTrue("open " + texts(open, R.id.content) + " of " + open.getAdapter().getItemCount() + ", on server "
                + com.syvonix.finowork.api.TodoApi2.create().todoList(me()).blockingGet().size(), listed);
        // With nothing finished the finished list stands replaced by its empty view.
        assertEquals(null, list.getWindow().getDecorView().findViewById(R.id.rv_todo_finished));

        for (int i = 0; i < open.getChildCount(); i++) {
            View row = open.getChildAt(i);
            if ("Buy milk".contentEquals(((TextView) row.findViewById(R.id.content)).getText())) {
                row.findViewById(R.id.cb_select).performClick();
                break;
            }
        }
        boolean moved = Sdk.await(() -> {
            RecyclerView done = list.getWindow().getDecorView().findViewById(R.id.rv_todo_finished);
            return done != null && texts(done, R.id.content).equals(Collections.singletonList("Buy milk"));
        });
        RecyclerView done = list.getWindow().getDecorView().findViewById(R.id.rv_todo_finished);
        assertTrue("toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + ", open " + texts(open, R.id.content)
                + ", done " + (done == null ? null : texts(done, R.id.content) + " of " + done.getAdapter().getItemCount()), moved);
        assertEquals(Collections.singletonList("Call Bob"), texts(open, R.id.content));
    }
}
