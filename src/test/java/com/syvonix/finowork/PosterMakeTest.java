package com.syvonix.finowork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;
import com.syvonix.finowork.model.Product;
import com.syvonix.finowork.model.Template;
import com.syvonix.finowork.poster.MakePosterActivity;
import com.syvonix.finowork.poster.SharePosterActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Making a poster: the editor takes the adviser's staff record and a WeChat share code from the backend. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class PosterMakeTest {

    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void tearDown() {
        Sdk.client().getOptions().swan.shareAppletParams.remove("poster-test");
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        Sdk.endServices();
    }

    @Test
    public void generatingAPosterOpensTheShareScreenWithTheStaffAndTheShareCode() throws Exception {
        String me = Sdk.loginNewUser("pmake" + System.nanoTime());
        JsonObject staff = Sdk.backend().store().user(me);
        staff.addProperty("display_name", "Pat Lee");
        JsonArray roles = new JsonArray();
        roles.add("Adviser");
        roles.add("Team lead");
        staff.add("roles", roles);
        staff.addProperty("departments", "Wealth");
        // The WeChat applet the poster's QR code leads to.
        FinoChatOption.ShareAppletParams applet = new FinoChatOption.ShareAppletParams();
        applet.shareType = "SWAN_IM";
        applet.path = "/pages/card";
        Sdk.client().getOptions().swan.shareAppletParams.put("poster-test", () -> applet);

        JsonObject deposit = new JsonObject();
        deposit.addProperty("id", "p5");
        deposit.addProperty("type", "deposit");
        deposit.addProperty("name", "Term deposit 1Y");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MakePosterActivity.class)
                .putExtra("EXTRA_TEMPLATE", new Template("tpl-make", "Deposit", 0, null, "mxc://localhost/none",
                        "admin", 1L, 1L, false))
                .putExtra("EXTRA_PRODUCT", new Gson().fromJson(deposit, Product.class));
        ActivityController<MakePosterActivity> controller = Robolectric.buildActivity(MakePosterActivity.class, intent);
        screens.add(controller);
        controller.get().setTheme(com.syvonix.finchat.amac.R.style.AppTheme_NoActionBar);
        MakePosterActivity make = controller.setup().get();

        ((EditText) make.findViewById(R.id.et_referral_code)).setText("B777");
        ((EditText) make.findViewById(R.id.et_referral_reason)).setText("Safe and simple");
        assertTrue(make.findViewById(R.id.bt_make_poster).isEnabled());
        make.findViewById(R.id.bt_make_poster).performClick();

        assertTrue(Sdk.await(() -> shadowOf(make).peekNextStartedActivity() != null));
        Intent share = shadowOf(make).getNextStartedActivity();
        assertEquals(SharePosterActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(make.isFinishing());
        assertEquals("Pat Lee", share.getStringExtra("EXTRA_NAME"));
        assertEquals("Adviser", share.getStringExtra("EXTRA_ROLE"));
        assertEquals("Wealth", share.getStringExtra("EXTRA_DEPARTMENT"));
        assertEquals("B777", share.getStringExtra("EXTRA_CODE"));
        assertEquals("Safe and simple", share.getStringExtra("EXTRA_REASON"));
        assertEquals("Term deposit 1Y", share.<Product>getParcelableExtra("EXTRA_PRODUCT").getName());
        assertNotNull(share.getStringExtra("EXTRA_SHARE_ID"));
        // The QR address carries the share code the backend handed out: it serves the code's image.
        String qr = share.getStringExtra("EXTRA_URL");
        assertTrue(qr, qr.contains("type=SWAN_IM") && qr.contains("senseId="));
        HttpURLConnection c = (HttpURLConnection) new URL(qr).openConnection();
        assertEquals(200, c.getResponseCode());
        assertEquals("image/png", c.getContentType());
        c.disconnect();
    }
}
