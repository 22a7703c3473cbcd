package com.syvonix.finochat.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;

import org.gallarel.androidsdk.rest.model.login.Credentials;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The account manager's logins, as the app calls them; each one that succeeds starts a session. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class LoginTest {

    /** The services the session started end with the test, as the process does. */
    @After
    public void tearDown() {
        Sdk.endServices();
    }

    private static String currentUserId() {
        return Sdk.client().getSessionManager().getCurrentSession().getMyUserId();
    }

    @Test
    public void passwordLoginStartsTheSession() throws Exception {
        String userId = Sdk.loginNewUser("pat");
        assertTrue(Sdk.client().isSessionInitSuccess());
        assertEquals(userId, currentUserId());
        assertTrue(Sdk.client().accountManager().isLogin());
    }

    @Test
    public void aWrongPasswordIsRefusedWithoutASession() throws Exception {
        Sdk.homeserver().registerUser("wendy", "secret", "Wendy");
        Sdk.Result<Object> result = new Sdk.Result<>();
        Sdk.client().accountManager().login("wendy", "wrong", result);
        result.await();
        assertEquals(1, result.errorCode);
        assertFalse(Sdk.client().accountManager().isLogin());
    }

    @Test
    public void tokenLoginStartsTheSessionOfTheTokensUser() throws Exception {
        String userId = Sdk.homeserver().registerUser("toby", "secret", "Toby");
        String token = Sdk.homeserver().login("toby", "secret", null).accessToken;
        Sdk.Result<Object> result = new Sdk.Result<>();
        Sdk.client().accountManager().loginWithToken(token, result);
        assertTrue(result.await().toString(), result.ok());
        assertTrue(Sdk.await(() -> Sdk.client().isSessionInitSuccess()));
        assertEquals(userId, currentUserId());
    }

    @Test
    public void smsLoginWithTheCodeSentToThePhoneStartsTheSession() throws Exception {
        String phone = "13800000011";
        Sdk.Result<Void> sent = new Sdk.Result<>();
        Sdk.client().accountManager().getRegisterSms(null, phone, sent);
        assertTrue(sent.await().toString(), sent.ok());
        String code = Sdk.backend().smsCode(phone);

        Sdk.Result<Object> result = new Sdk.Result<>();
        Sdk.client().accountManager().loginWithSms(phone, code, null, result);
        assertTrue(result.await().toString(), result.ok());
        assertTrue(Sdk.await(() -> Sdk.client().isSessionInitSuccess()));
    }

    @Test
    public void anonymousLoginStartsAGuestSession() throws Exception {
        Sdk.Result<Object> result = new Sdk.Result<>();
        Sdk.client().accountManager().loginAnonymous(result);
        assertTrue(result.await().toString(), result.ok());
        assertTrue(Sdk.await(() -> Sdk.client().isSessionInitSuccess()));
        assertTrue(currentUserId().startsWith("@guest"));
    }

    @Test
    public void credentialsOnlyLoginGivesCredentialsAndNoSession() throws Exception {
        String userId = Sdk.homeserver().registerUser("cora", "secret", "Cora");
        Sdk.Result<Object> result = new Sdk.Result<>();
        Sdk.client().accountManager().loginGetCredential("cora", "secret", null, null, result);
        assertTrue(result.await().toString(), result.ok());
        Credentials credentials = (Credentials) result.value;
        assertEquals(userId, credentials.userId);
        assertNotEquals("", credentials.accessToken);
        assertFalse(Sdk.client().accountManager().isLogin());
    }
}
