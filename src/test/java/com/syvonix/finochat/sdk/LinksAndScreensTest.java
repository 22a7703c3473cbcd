package com.syvonix.finochat.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syvonix.finoaboutus.AboutUsActivity;
import com.syvonix.finoaboutus.FunctionIntroActivity;
import com.syvonix.finochat.finocontactsapi.SelectorService;
import com.syvonix.finochat.link.DeepLinkRouter;
import com.syvonix.finochat.modules.common.WebViewActivity;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;
import com.syvonix.finochatapp.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Deep links, the contacts selector service, and the About us and function-intro screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class LinksAndScreensTest {

    private static Activity anActivity() {
        return Robolectric.buildActivity(com.syvonix.finochat.modules.base.BaseActivity.class).setup().get();
    }

    private static String webUrl(Intent intent) {
        Bundle args = intent.getBundleExtra("args");
        return args == null ? null : args.getString("EXTRA_URL");
    }

    @Test
    public void aWebLinkOpensTheWebViewScreen() {
        Activity activity = anActivity();
        assertFalse(DeepLinkRouter.INSTANCE.handleUrl(activity, "https://example.org/page", null));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://example.org/page", webUrl(started));
    }

    @Test
    public void anUnknownAppLinkRestartsTheApp() {
        Activity activity = anActivity();
        assertTrue(DeepLinkRouter.INSTANCE.handleUrl(activity, "fino://nowhere/at/all", null));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aboutUsOpensTheFunctionIntroAndTheAgreement() {
        Activity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        activity.findViewById(com.syvonix.finoaboutus.R.id.function).performClick();
        Intent intro = shadowOf(activity).getNextStartedActivity();
        assertEquals(FunctionIntroActivity.class.getName(), intro.getComponent().getClassName());
        Activity introScreen = Robolectric.buildActivity(FunctionIntroActivity.class, intro).setup().get();
        assertNotNull(introScreen.findViewById(com.syvonix.finoaboutus.R.id.img));

        activity.findViewById(com.syvonix.finoaboutus.R.id.agreement).performClick();
        Intent agreement = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals(Sdk.client().getOptions().getApiURL() + "/statics/agreement/index.html", webUrl(agreement));
    }
}
