package com.syvonix.finochat.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.android.arouter.core.RouteTable;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;
import com.syvonix.finochat.services.EventStreamService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** SDK init, the session's start, restore and end, and the event stream service that follows it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class SessionTest {

    /** The services the session started end with the test, as the process does. */
    @After
    public void tearDown() {
        Sdk.endServices();
    }

    private static Sdk.Result<Object> initSession() throws InterruptedException {
        Sdk.Result<Object> result = new Sdk.Result<>();
        Application app = RuntimeEnvironment.getApplication();
        Sdk.client().initFinoChatSession(app, Sdk.client().getOptions(), result);
        return result.await();
    }

    @Test
    public void initWithNoStoredAccountAsksForALogin() throws Exception {
        Sdk.Result<Object> result = initSession();
        assertEquals(4, result.errorCode);
        assertFalse(Sdk.client().isSessionInitSuccess());
    }

    @Test
    public void aStoredLoginIsRestoredOnTheNextStart() throws Exception {
        String userId = Sdk.loginNewUser("rita");
        // The next start of the process: no services, fresh managers, the same stored accounts.
        Sdk.endServices();
        RouteTable.clearProviders();
        Sdk.Result<Object> result = initSession();
        assertTrue(result.toString(), result.ok());
        assertTrue(Sdk.client().isSessionInitSuccess());
        assertEquals(userId, Sdk.client().getSessionManager().getCurrentSession().getMyUserId());
    }

    @Test
    public void sessionReadyObserversHearTheStart() throws Exception {
        Sdk.Result<Void> observer = new Sdk.Result<>();
        Sdk.client().addSessionInitStatusObserver(observer);
        Sdk.loginNewUser("otto");
        assertTrue(observer.await().toString(), observer.ok());
        assertTrue(Sdk.client().removeSessionInitStatusObserver(observer));
    }

    @Test
    public void logoutEndsTheSessionAndClearsTheStoredAccount() throws Exception {
        String userId = Sdk.loginNewUser("lou");
        String token = Sdk.client().getSessionManager().getCurrentSession().getCredentials().accessToken;
        Sdk.Result<Object> result = new Sdk.Result<>();
        Sdk.client().accountManager().logout(result);
        assertTrue(result.await().toString(), result.ok());
        assertFalse(Sdk.client().accountManager().isLogin());
        assertTrue(Sdk.client().getSessionManager().getAllSessions().isEmpty());
        try {
            Sdk.homeserver().userOf(token);
            throw new AssertionError("the server still knows the session's token");
        } catch (org.gallarel.androidsdk.stub.ServerError expected) {
            // the server session is ended
        }
        assertEquals("", Sdk.client().accountManager().loginUserId());
    }

    @Test
    public void theEventStreamServiceRunsWithTheSessionAndStopsAtLogout() throws Exception {
        Sdk.loginNewUser("eve");
        assertTrue(Sdk.await(() -> !EventStreamService.isStopped()));
        Sdk.client().accountManager().logout();
        assertTrue(Sdk.await(EventStreamService::isStopped));
        assertNull(EventStreamService.getInstance());
    }
}
