package com.syvonix.finochat.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.modules.common.QrCodeHandler;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;
import com.syvonix.finochatmessage.chat.ui.RoomActivity;
import com.syvonix.lib.applet.main.FinAppHomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A scanned room link opens the room; a scanned applet link opens the applet's page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class QrRoomAndAppletTest {

    private ActivityController<BaseActivity> opened;
    private Activity scanner;

    @After
    public void tearDown() {
        if (opened != null) {
            opened.pause().stop().destroy();
        }
        Sdk.endServices();
    }

    /** The next screen the app opens, within about 10 s (a permission request has no component and is passed over). */
    private static Intent nextStarted() throws InterruptedException {
        Intent[] started = new Intent[1];
        Sdk.await(() -> {
            if (started[0] == null || started[0].getComponent() == null) {
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            return started[0] != null && started[0].getComponent() != null;
        });
        return started[0] != null && started[0].getComponent() != null ? started[0] : null;
    }

    @Test
    public void scannedRoomAndAppletLinksOpenTheirScreens() throws Exception {
        Sdk.loginNewUser("qrscanner" + System.nanoTime());
        opened = Robolectric.buildActivity(BaseActivity.class).setup();
        scanner = opened.get();

        QrCodeHandler.INSTANCE.handleScanResult(scanner, null, "fino://chat/room/!scanned:local", null, null, null);
        Intent room = nextStarted();
        assertEquals(RoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("!scanned:local", room.getStringExtra("roomId"));

        String appId = "scanned-applet-" + System.nanoTime();
        QrCodeHandler.INSTANCE.handleScanResult(scanner, null, "fino://applet/appid/" + appId + "?path=pages/index", null, null, null);
        Intent applet = null;
        for (Intent next; (next = nextStarted()) != null; ) {
            if (FinAppHomeActivity.class.getName().equals(next.getComponent().getClassName())) {
                applet = next;
                break;
            }
        }
        assertTrue("the applet page was not opened", applet != null);
        assertEquals(appId, applet.getStringExtra(FinAppHomeActivity.EXTRA_APP_ID));
    }
}
