package com.syvonix.finowork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finowork.api.NoticeApiFactory;
import com.syvonix.finowork.model.CreateNoticeReq;
import com.syvonix.finowork.model.FanPush;
import com.syvonix.finowork.model.Notice;
import com.syvonix.finowork.model.NoticeContent;
import com.syvonix.finowork.model.NoticeDetail;
import com.syvonix.finowork.model.NoticeUser;
import com.syvonix.finowork.notice.NoticeActivity;
import com.syvonix.finowork.notice.NoticeDetailActivity;
import com.syvonix.finowork.notice.NoticeDialogFragment;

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

/** Notices: the list, the detail with its replies, and the push popup, over the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class NoticeTest {

    @After
    public void stopTheEventStream() {
        Sdk.endServices();
    }

    private static String me() {
        return ServiceLocator.getInstance().getSessionManager().getCurrentSession().getMyUserId();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        controller.get().setTheme(com.syvonix.finchat.amac.R.style.AppTheme_NoActionBar);
        return controller.setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Activity next() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            return start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static List<String> texts(RecyclerView list, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) {
                out.add(text.getText().toString());
            }
        }
        return out;
    }

    /** A notice from a new colleague to me; its id. */
    private static String noticeForMe(String text) throws Exception {
        String boss = Sdk.homeserver().registerUser("chief" + System.nanoTime(), "secret", "Chief");
        NoticeApiFactory.createNoticeApi().publishNotice(new CreateNoticeReq("normal", new NoticeContent("m.text", text, null),
                null, new NoticeUser(boss, "Chief", ""), Collections.singletonList(new NoticeUser(me(), me(), "")),
                Collections.emptyList(), false)).blockingAwait();
        for (Notice notice : NoticeApiFactory.createNoticeApi().getNoticeList(me(), "all", 1, 20).blockingGet()) {
            if (text.equals(notice.getContent().getMessage())) {
                return notice.getId();
            }
        }
        throw new AssertionError("notice not listed");
    }

    @Test
    public void theNoticeListShowsANoticeAndItsDetailTakesAReply() throws Exception {
        Sdk.loginNewUser("ninaw");
        boolean[] avatarSet = {false};
        ServiceLocator.getInstance().getSessionManager().getCurrentSession().getMyUser().updateAvatarUrl("mxc://localhost/ninaw",
                new org.gallarel.androidsdk.rest.callback.SimpleApiCallback<Void>() {
                    @Override
                    public void onSuccess(Void info) {
                        avatarSet[0] = true;
                    }
                });
        assertTrue(Sdk.await(() -> avatarSet[0]));
        String id = noticeForMe("Fire drill at three");

        NoticeActivity list = start(NoticeActivity.class, null);
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        assertTrue(Sdk.await(() -> texts(rows, R.id.notice_content).contains("Fire drill at three")));
        rows.getChildAt(0).performClick();
        Activity detail = next();
        assertTrue(detail instanceof NoticeDetailActivity);
        TextView content = detail.findViewById(R.id.notice_content);
        assertTrue(Sdk.await(() -> "Fire drill at three".contentEquals(content.getText())));
        // Opening it read the notice.
        assertTrue(Sdk.await(() -> "全部已读".contentEquals(((TextView) detail.findViewById(R.id.receipt)).getText())));

        ((EditText) detail.findViewById(R.id.et_input)).setText("Noted");
        detail.findViewById(R.id.btn_send).performClick();
        RecyclerView replies = detail.findViewById(R.id.rv_reply);
        assertTrue(Sdk.await(() -> texts(replies, R.id.content).equals(Collections.singletonList("Noted"))));
        assertEquals(1, NoticeApiFactory.createNoticeApi().getReplies(id, me()).blockingGet().size());
    }

    @Test
    public void theNoticePopupSendsTheReadReceipt() throws Exception {
        Sdk.loginNewUser("pam");
        String id = noticeForMe("Server maintenance tonight");
        NoticeDetail before = NoticeApiFactory.createNoticeApi().getNoticeDetail(id).blockingGet();
        assertEquals(1, before.getReceiverUnread().size());

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NoticeDialogFragment popup = new NoticeDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("EXTRA_FAN_PUSH", new FanPush(id, before.getContent(), null, before.getCreator(), before.getCreateTime()));
        popup.setArguments(args);
        popup.show(host.getSupportFragmentManager(), "push");
        shadowOf(Looper.getMainLooper()).idle();
        View root = popup.getView();
        assertEquals("Server maintenance tonight", ((TextView) root.findViewById(R.id.notice_content)).getText().toString());

        root.findViewById(R.id.bt_send_receipt).performClick();
        assertTrue(Sdk.await(() -> NoticeApiFactory.createNoticeApi().getNoticeDetail(id).blockingGet().getReceiverRead().size() == 1));
    }

    /** The upload service as the system binds it for the notice editor (Robolectric hands out no binder of its own). */
    private static void bindUploadService() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        com.syvonix.finochat.repository.upload.FileUploadService service =
                Robolectric.buildService(com.syvonix.finochat.repository.upload.FileUploadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app,
                com.syvonix.finochat.repository.upload.FileUploadService.class),
                service.onBind(new Intent(app, com.syvonix.finochat.repository.upload.FileUploadService.class)));
    }

    /** Taps the options-menu item as a user does: through the item the screen inflated. */
    private static void tapMenu(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        android.view.Menu menu = shadowOf(activity).getOptionsMenu();
        activity.onPrepareOptionsMenu(menu);
        assertTrue(menu.performIdentifierAction(id, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The notices in my "all" list with this text. */
    private static List<Notice> listed(String text) {
        List<Notice> out = new ArrayList<>();
        for (Notice notice : NoticeApiFactory.createNoticeApi().getNoticeList(me(), "all", 1, 50).blockingGet()) {
            if (text.equals(notice.getContent().getMessage())) {
                out.add(notice);
            }
        }
        return out;
    }

    @Test
    public void aNoticeWithoutReceiversGoesToItsWriterOnceConfirmed() throws Exception {
        Sdk.loginNewUser("olga");
        bindUploadService();
        NoticeActivity list = start(NoticeActivity.class, null);
        list.findViewById(R.id.fab_add_notice).performClick();
        Activity create = next();
        ((EditText) create.findViewById(R.id.et_notice)).setText("Lunch is on me");
        tapMenu(create, R.id.send);
        shadowOf(Looper.getMainLooper()).idle();
        // No receiver picked: the screen asks before sending to the writer alone.
        android.app.AlertDialog ask = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertTrue(listed("Lunch is on me").isEmpty());
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Sdk.await(create::isFinishing));
        List<Notice> sent = listed("Lunch is on me");
        assertEquals(1, sent.size());
        assertEquals(me(), sent.get(0).getReceivers().get(0).getFcid());
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        assertTrue(Sdk.await(() -> texts(rows, R.id.notice_content).contains("Lunch is on me")));
    }

    @Test
    public void aNoticeGoesToAnOrganizationPickedInTheTree() throws Exception {
        Sdk.loginNewUser("ozzy");
        bindUploadService();
        Sdk.backend().store().user(me()).addProperty("fanPermission", 1);
        com.google.gson.JsonObject sales = new com.google.gson.JsonObject();
        sales.addProperty("id", "g-sales");
        sales.addProperty("name", "Sales");
        sales.addProperty("parentId", "root");
        sales.addProperty("depth", 1);
        sales.addProperty("createTime", 0);
        sales.addProperty("updateTime", 0);
        sales.addProperty("updateUser", "admin");
        sales.addProperty("leader", "admin");
        sales.addProperty("leaf", true);
        Sdk.backend().store().list("orgGroups/root").add(sales);

        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/finowork/noticeCreateActivity")
                .navigation(RuntimeEnvironment.getApplication());
        Activity create = next();
        ((EditText) create.findViewById(R.id.et_notice)).setText("Quarterly targets");
        create.findViewById(R.id.rl_notice_receiver).performClick();
        Intent pickRequest = shadowOf(create).getNextStartedActivityForResult().intent;
        Activity selector = start(com.syvonix.finowork.notice.NoticeSelectorActivity.class, pickRequest);
        View byOrganization = selector.findViewById(R.id.rl_by_organization);
        assertTrue(Sdk.await(() -> byOrganization.getVisibility() == View.VISIBLE));
        byOrganization.performClick();
        Intent treeRequest = shadowOf(selector).getNextStartedActivityForResult().intent;
        Activity tree = start(com.syvonix.finowork.notice.OrganizationActivity.class, treeRequest);
        RecyclerView nodes = tree.findViewById(R.id.rv_organization);
        assertTrue(Sdk.await(() -> texts(nodes, R.id.tv_name).equals(Collections.singletonList("Sales"))));
        nodes.getChildAt(0).findViewById(R.id.cb_organization).performClick();
        tree.findViewById(R.id.bt_confirm).performClick();
        shadowOf(selector).receiveResult(treeRequest, Activity.RESULT_OK, shadowOf(tree).getResultIntent());
        assertEquals("已选择接收人 (1组)", ((TextView) selector.findViewById(R.id.tv_contacts_selected)).getText().toString());
        tapMenu(selector, R.id.confirm);
        assertTrue(Sdk.await(selector::isFinishing));
        shadowOf(create).receiveResult(pickRequest, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        assertEquals("Sales", ((TextView) create.findViewById(R.id.tv_organizations)).getText().toString());

        tapMenu(create, R.id.send);
        assertTrue(Sdk.await(create::isFinishing));
        // The notice went to the group, not to people: nobody is on its receiver list.
        String boss = me();
        NoticeDetail detail = null;
        for (Notice notice : NoticeApiFactory.createNoticeApi().getNoticeList(boss, "sender", 1, 50).blockingGet()) {
            if ("Quarterly targets".equals(notice.getContent().getMessage())) {
                detail = NoticeApiFactory.createNoticeApi().getNoticeDetail(notice.getId()).blockingGet();
            }
        }
        assertEquals("g-sales", detail.getReceiveGroups().get(0).getGroupId());
    }

    /** A group of the organisation tree under parentId, as the backend lists it. */
    private static void group(String parentId, String id, String name, boolean leaf) {
        com.google.gson.JsonObject group = new com.google.gson.JsonObject();
        group.addProperty("id", id);
        group.addProperty("name", name);
        group.addProperty("parentId", parentId);
        group.addProperty("depth", 1);
        group.addProperty("createTime", 0);
        group.addProperty("updateTime", 0);
        group.addProperty("updateUser", "admin");
        group.addProperty("leader", "admin");
        group.addProperty("leaf", leaf);
        Sdk.backend().store().list("orgGroups/" + parentId).add(group);
    }

    @Test
    public void aGroupOfTheTreeListsAndSearchesOnlyItsOwnRows() throws Exception {
        Sdk.loginNewUser("tree" + System.nanoTime());
        String sales = "g-sales" + System.nanoTime();
        group("root", sales, "Sales " + sales, false);
        group("root", sales + "-hr", "HR " + sales, true);
        group(sales, sales + "-n", "North", true);
        group(sales, sales + "-s", "South", true);

        Activity tree = start(com.syvonix.finowork.notice.OrganizationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.syvonix.finowork.notice.OrganizationActivity.class)
                        .putParcelableArrayListExtra("EXTRA_ORGANIZATIONS", new ArrayList<android.os.Parcelable>()));
        RecyclerView top = tree.findViewById(R.id.rv_organization);
        assertTrue(Sdk.await(() -> texts(top, R.id.tv_name).contains("HR " + sales)));
        top.getChildAt(texts(top, R.id.tv_name).indexOf("Sales " + sales)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView inSales = tree.findViewById(R.id.rv_organization);
        assertTrue(Sdk.await(() -> texts(inSales, R.id.tv_name).equals(java.util.Arrays.asList("North", "South"))));

        tree.findViewById(R.id.ll_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView found = tree.findViewById(R.id.rv_search);
        // Typed again until the group's rows have come: the search filters what it loaded.
        assertTrue(Sdk.await(() -> {
            ((EditText) tree.findViewById(R.id.et_search)).setText("Nor");
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            return texts(found, R.id.tv_name).equals(Collections.singletonList("North"));
        }));
    }
}
