package com.syvonix.finoapplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finoapplet.finoappletapi.AppletService;
import com.syvonix.finoapplet.search.AppletSearchHelper;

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

import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.List;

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

    @Test
    public void withoutTheAppletFeatureTheDrawerHidesItsApplets() throws Exception {
        Sdk.loginNewUser("drawerless" + System.nanoTime());
        AppletSearchHelper.INSTANCE.addFavorite(Applets.publish("Tasks", "<html></html>")).blockingAwait();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DrawerLayout drawer = new DrawerLayout(host);
        FrameLayout container = new FrameLayout(host);
        drawer.addView(container);
        host.setContentView(drawer);
        List<Throwable> errors = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            ARouter.getInstance().navigation(AppletService.class).attachView(drawer, container);
            Applets.settle();
        } finally {
            RxJavaPlugins.reset();
        }

        assertEquals(View.GONE, container.findViewById(R.id.rlApplets).getVisibility());
        assertTrue(errors.toString(), errors.isEmpty());
    }
}
