package com.syvonix.finochat.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Logging in again as the user already signed in succeeds and keeps the one session. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class RepeatLoginTest {

    @After
    public void tearDown() {
        Sdk.endServices();
    }

    @Test
    public void aSecondLoginOfTheSignedInUserSucceeds() throws Exception {
        String user = "again" + System.nanoTime();
        String userId = Sdk.loginNewUser(user);

        String token = Sdk.client().getSessionManager().getCurrentSession().getCredentials().accessToken;

        Sdk.Result<Object> again = new Sdk.Result<>();
        Sdk.client().accountManager().login(user, "secret", again);
        // The answer comes with the session's next sync, which a server gives at least every long
        // poll; here the server has something new for the user each time.
        Sdk.await(() -> {
            Sdk.homeserver().setAccountData(token, "fino.test.tick", new JsonObject());
            return again.done;
        });

        assertTrue(again.toString(), again.ok());
        assertEquals(1, Sdk.client().getSessionManager().getAllSessions().size());
        assertEquals(userId, Sdk.client().getSessionManager().getCurrentSession().getMyUserId());
    }
}
