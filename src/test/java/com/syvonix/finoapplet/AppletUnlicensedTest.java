package com.syvonix.finoapplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;
import com.syvonix.finochat.sdkcore.model.FinoFeature;
import com.syvonix.lib.applet.client.FinAppClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A licence without the applet feature: an applet does not launch. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class AppletUnlicensedTest {

    private FinoFeature licensed;

    @Before
    public void setUp() throws Exception {
        licensed = ShadowFinoChatSDKCoreClient.feature;
        com.google.gson.JsonObject json = new com.google.gson.Gson().toJsonTree(ShadowFinoChatSDKCoreClient.features(true)).getAsJsonObject();
        json.addProperty("isApplet", false);
        ShadowFinoChatSDKCoreClient.feature = new com.google.gson.Gson().fromJson(json, FinoFeature.class);
        // A check passed earlier in this JVM is remembered by the client; it is forgotten here so
        // the licence is asked again (the test can only take the licence away, never grant it).
        java.lang.reflect.Field cached = FinAppClient.class.getDeclaredField("licensed");
        cached.setAccessible(true);
        cached.setBoolean(null, false);
        Applets.runtimeAsDeclared();
    }

    @After
    public void tearDown() {
        ShadowFinoChatSDKCoreClient.feature = licensed;
        Sdk.endServices();
    }

    @Test
    public void withoutTheAppletFeatureAnAppletDoesNotLaunch() throws Exception {
        Sdk.loginNewUser("unlicensed" + System.nanoTime());
        String appId = Applets.publish("Locked", "<html></html>");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        FinoChatClient.getInstance().getAppletManager().startApp(host, appId);
        Applets.settle();

        for (android.content.Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNull("an applet page was started", started.getComponent() != null
                    && started.getComponent().getClassName().equals(com.syvonix.lib.applet.main.FinAppHomeActivity.class.getName())
                    ? started : null);
        }
        assertEquals(host.getString(com.syvonix.lib.applet.R.string.fin_applet_app_key_is_invalid), ShadowToast.getTextOfLatestToast());
    }
}
