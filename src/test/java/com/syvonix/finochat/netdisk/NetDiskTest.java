package com.syvonix.finochat.netdisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochat.modules.common.FragmentContainerActivity;
import com.syvonix.finochat.repository.upload.FileUploadService;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The net disk as the app opens it: the private space, an upload into it, and the home with its tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class NetDiskTest {

    @After
    public void tearDown() {
        Sdk.endServices();
    }

    /** A user's own upload on the chat server is in the private space the app opens. */
    @Test
    public void thePrivateSpaceListsTheUsersFiles() throws Exception {
        String user = "disk" + System.nanoTime();
        Sdk.loginNewUser(user);
        String token = Sdk.homeserver().login(user, "secret", "other-device").accessToken;
        Sdk.homeserver().upload(token, "quarterly figures".getBytes(StandardCharsets.UTF_8), "application/pdf", "quarterly-report.pdf");

        bindUploadService();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FinoChatClient.getInstance().chatUIManager().startPrivateNetDisk(host, "网盘");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull(intent);
        FragmentContainerActivity screen = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();

        // While loading, the status layout shows in place of the list.
        assertTrue(Sdk.await(() -> {
            RecyclerView list = screen.getWindow().getDecorView().findViewById(R.id.rvFiles);
            return list != null && row(list, "quarterly-report") != null;
        }));
    }

    /** A file picked with the upload menu goes through the upload service and then shows in the list. */
    @Test
    public void aPickedFileIsUploadedAndListed() throws Exception {
        Sdk.loginNewUser("uploader" + System.nanoTime());
        Application app = RuntimeEnvironment.getApplication();
        FileUploadService service = bindUploadService();

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FinoChatClient.getInstance().chatUIManager().startPrivateNetDisk(host, "网盘");
        FragmentContainerActivity screen = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        PrivateFileSpaceFragment fragment = (PrivateFileSpaceFragment) screen.getSupportFragmentManager().getFragments().get(0);

        File picked = new File(app.getCacheDir(), "board-minutes.txt");
        Files.write(picked.toPath(), "minutes of the meeting".getBytes(StandardCharsets.UTF_8));
        fragment.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent start = shadowOf(app).getNextStartedService();
        // The bind of the screen is recorded too; the upload is the one with an action.
        while (start != null && (!FileUploadService.class.getName().equals(start.getComponent().getClassName())
                || start.getAction() == null)) {
            start = shadowOf(app).getNextStartedService();
        }
        assertNotNull(start);
        service.onStartCommand(start, 0, 1);

        // The empty list shows the empty view in place of the list until the upload arrives.
        assertTrue(Sdk.await(() -> row(screen.getWindow().getDecorView().findViewById(R.id.rvFiles), "board-minutes") != null
                && service.getUploadFiles().isEmpty()));
    }

    /** The net-disk home route shows the private and public tabs over the private space. */
    @Test
    public void theHomeRouteOpensTheTabsOnThePrivateSpace() throws Exception {
        String user = "home" + System.nanoTime();
        Sdk.loginNewUser(user);
        String token = Sdk.homeserver().login(user, "secret", "other-device").accessToken;
        Sdk.homeserver().upload(token, "plan".getBytes(StandardCharsets.UTF_8), "text/plain", "yearly-plan.txt");

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        bindUploadService();
        ARouter.getInstance().build("/finonetdisk/space").navigation(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(NetDiskActivity.class.getName(), intent.getComponent().getClassName());
        Activity home = open(NetDiskActivity.class, intent);

        TabLayout tabs = home.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(home.getString(R.string.fc_netdisk_private), tabs.getTabAt(0).getText().toString());
        // The private space's fragment is attached by the pager, after the screen is up (the
        // screen's own findViewById throws for a view it does not hold yet).
        View decor = home.getWindow().getDecorView();
        assertTrue(Sdk.await(() -> decor.findViewById(R.id.rvFiles) != null
                && row(decor.findViewById(R.id.rvFiles), "yearly-plan") != null));
    }

    /**
     * The screen of the intent, built as the system starts it; the net-disk screens carry their
     * own toolbar, so they get the no-action-bar theme the manifest gives them.
     */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        controller.get().setTheme(com.syvonix.finchat.amac.R.style.AppTheme_NoActionBar);
        return controller.setup().get();
    }

    /** The file list of the screen, or null while the empty view stands in its place. */
    static RecyclerView files(Activity screen) {
        return screen.getWindow().getDecorView().findViewById(R.id.rvFiles);
    }

    /** The upload service as the system binds it for the private space (Robolectric hands out no binder of its own). */
    static FileUploadService bindUploadService() {
        Application app = RuntimeEnvironment.getApplication();
        FileUploadService service = Robolectric.buildService(FileUploadService.class).create().get();
        IBinder binder = service.onBind(new Intent(app, FileUploadService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileUploadService.class), binder);
        return service;
    }

    /** The row of the list whose texts include the given text, or null. */
    static View row(RecyclerView list, String text) {
        if (list == null) return null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (hasText(child, text)) return child;
        }
        return null;
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
