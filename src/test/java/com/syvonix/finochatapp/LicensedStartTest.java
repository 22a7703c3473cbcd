package com.syvonix.finochatapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.syvonix.finchat.amac.R;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.stub.InProcessHomeserver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The start behind the licence: the launcher logs in with its extras and the SDK session starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class LicensedStartTest {

    @Test
    public void theLauncherLogsInAndTheSessionStarts() throws Exception {
        assertNull(FinoChatApplication.startError);
        String url = FinoChatClient.getInstance().getOptions().getApiURL();
        String userId = InProcessHomeserver.forUrl(url).registerUser("starter", "secret", "Starter");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_USER, "starter")
                .putExtra(MainActivity.EXTRA_PASSWORD, "secret");
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class, intent).setup();

        assertTrue(Sdk.await(() -> FinoChatClient.getInstance().isSessionInitSuccess()));
        MXSession session = FinoChatClient.getInstance().getSessionManager().getCurrentSession();
        assertEquals(userId, session.getMyUserId());
        // Built again with the session: the first tab is the conversation list.
        Sdk.await(() -> launcher.get().findViewById(R.id.rvConversations) != null);
        assertNotNull(launcher.get().findViewById(R.id.rvConversations));
        Sdk.endServices();
    }
}
