package com.syvonix.finochat.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Registration with the SMS code sent to the phone, and the password reset by SMS code. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class RegisterTest {

    private static String sendCode(BaseActivity activity, String phone) throws InterruptedException {
        Sdk.Result<Void> sent = new Sdk.Result<>();
        Sdk.client().accountManager().getRegisterSms(activity, phone, sent);
        assertTrue(sent.await().toString(), sent.ok());
        return Sdk.backend().smsCode(phone);
    }

    private static JsonObject backendUser(String userId) {
        return Sdk.backend().store().user(userId);
    }

    @Test
    public void registeringWithTheSmsCodeCreatesTheAccount() throws Exception {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        String phone = "13900000001";
        String code = sendCode(activity, phone);

        Sdk.Result<Void> registered = new Sdk.Result<>();
        Sdk.client().accountManager().accountRegister(activity, "reg", "pass1", phone, code, registered);
        assertTrue(registered.await().toString(), registered.ok());
        JsonObject user = backendUser("reg");
        assertEquals(phone, user.get("phone").getAsString());
        assertEquals("pass1", user.get("password").getAsString());
    }

    @Test
    public void aWrongSmsCodeIsRefused() throws Exception {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        String phone = "13900000002";
        String code = sendCode(activity, phone);

        Sdk.Result<Void> registered = new Sdk.Result<>();
        Sdk.client().accountManager().accountRegister(activity, "reg2", "pass1", phone, code + "9", registered);
        registered.await();
        assertEquals(1, registered.errorCode);
        assertEquals("verification code does not match", registered.error);
    }

    @Test
    public void resettingThePasswordWithTheSmsCodeSetsTheNewOne() throws Exception {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        String phone = "13900000003";
        Sdk.Result<Void> registered = new Sdk.Result<>();
        Sdk.client().accountManager().accountRegister(activity, "resetter", "old", phone, sendCode(activity, phone), registered);
        assertTrue(registered.await().toString(), registered.ok());

        Sdk.Result<Void> reset = new Sdk.Result<>();
        Sdk.client().accountManager().resetPassword(phone, "new", sendCode(activity, phone), reset);
        assertTrue(reset.await().toString(), reset.ok());
        assertEquals("new", backendUser("resetter").get("password").getAsString());
    }
}
