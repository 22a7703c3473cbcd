package com.syvonix.finochat.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.alibaba.android.arouter.core.RouteTable;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;
import com.syvonix.finochat.services.EventStreamService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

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
    public void aPasswordChangedOnAnotherDeviceAsksThisOneToLogInAgain() throws Exception {
        String userId = Sdk.loginNewUser("pavel");
        Robolectric.buildActivity(Activity.class).setup();
        String phoneToken = Sdk.homeserver().login("pavel", "secret", "phone").accessToken;
        // the phone changes the password through the backend, as the app's settings do
        HttpURLConnection c = (HttpURLConnection) new URL(Sdk.client().getOptions().getApiURL() + Sdk.client().getOptions().getApiPrefix()
                + "/fsc/users/" + URLEncoder.encode(userId, "UTF-8") + "/password?access_token=" + phoneToken).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("X-Consumer-Custom-ID", userId);
        c.getOutputStream().write("{\"oldPassword\":\"secret\",\"newPassword\":\"Secret2\"}".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());

        assertTrue(Sdk.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals("您已经修改密码，请重新登录。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Sdk.homeserver().userOf(phoneToken);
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
