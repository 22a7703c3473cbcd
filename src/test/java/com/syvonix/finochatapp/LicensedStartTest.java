package com.syvonix.finochatapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.stub.InProcessHomeserver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start behind the licence: the launcher logs in with its extras and the SDK session starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class LicensedStartTest {

    /** Runs the main looper until the condition holds or 10 s pass (the SDK works on its threads). */
    static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    @Test
    public void theLauncherLogsInAndTheSessionStarts() throws Exception {
        assertNull(FinoChatApplication.startError);
        String url = FinoChatClient.getInstance().getOptions().getApiURL();
        String userId = InProcessHomeserver.forUrl(url).registerUser("alice", "secret", "Alice");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_USER, "alice")
                .putExtra(MainActivity.EXTRA_PASSWORD, "secret");
        Robolectric.buildActivity(MainActivity.class, intent).setup();

        await(() -> FinoChatClient.getInstance().isSessionInitSuccess());
        MXSession session = FinoChatClient.getInstance().getSessionManager().getCurrentSession();
        assertEquals(userId, session.getMyUserId());
    }
}
