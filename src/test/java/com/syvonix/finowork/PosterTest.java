package com.syvonix.finowork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syvonix.finochat.link.DeepLinkRouter;
import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finowork.model.Product;
import com.syvonix.finowork.model.Template;
import com.syvonix.finowork.poster.MakePosterActivity;
import com.syvonix.finowork.poster.PosterActivity;
import com.syvonix.finowork.poster.ProductsActivity;
import com.syvonix.finowork.poster.SharePosterActivity;
import com.syvonix.finowork.poster.SharePosterFragment;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** The posters of the work tab: gallery, making a poster, sharing it; over the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class PosterTest {

    @After
    public void stopTheEventStream() {
        Sdk.endServices();
    }

    /** Starts the activity the last click or route asked for. */
    private static Activity next() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        return start(classOf(intent), intent);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        controller.get().setTheme(com.syvonix.finchat.amac.R.style.AppTheme_NoActionBar);
        return controller.setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> classOf(Intent intent) {
        try {
            return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The rows the list shows once laid out. */
    private static List<View> rows(RecyclerView list) {
        layout(list);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(list.getChildAt(i));
        }
        return out;
    }

    private static JsonObject json(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) pairs[i], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) pairs[i], (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty((String) pairs[i], (Boolean) v);
            } else {
                o.addProperty((String) pairs[i], (String) v);
            }
        }
        return o;
    }

    /** A template of the adviser zone's catalogue whose background is an image on the chat server. */
    private static JsonObject template(String id, String title, int type) throws Exception {
        BufferedImage image = new BufferedImage(60, 90, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(new Color(0x42, 0x85, 0xF4));
        g.fillRect(0, 0, 60, 90);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        String token = ServiceLocator.getInstance().getSessionManager().getCurrentSession().getCredentials().accessToken;
        String background = Sdk.homeserver().upload(token, png.toByteArray(), "image/png", id + ".png");
        return json("templateId", id, "title", title, "posterTypeId", type, "background", background,
                "creator", "admin", "createTime", 1L, "updateTime", 1L, "top", false);
    }

    private static JsonObject deposit(String id, String name) {
        return json("id", id, "creator", "admin", "type", "deposit", "name", name, "code", "D" + id,
                "incomeIndex", 0.0, "depositInterestRate", 0.0215, "purchaseAmount", 50000.0,
                "depositTerm", json("min", 12, "max", 36));
    }

    @Test
    public void theGalleryLinkOpensATabPerTypeAndATemplateOpensTheEditor() throws Exception {
        Sdk.loginNewUser("pgallery" + System.nanoTime());
        JsonArray types = Sdk.backend().store().list("posterTypes");
        types.add(json("posterTypeId", 1, "posterTypeName", "活动"));
        types.add(json("posterTypeId", 3, "posterTypeName", "其他"));
        Sdk.backend().store().list("posterTemplates").add(template("tpl-spring", "Spring", 1));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(DeepLinkRouter.INSTANCE.handleUrl(host, "fino://swan/native/poster", null));
        Activity gallery = next();
        assertTrue(gallery instanceof PosterActivity);

        ViewPager pager = gallery.findViewById(R.id.viewPager);
        assertTrue(Sdk.await(() -> pager.getAdapter().getCount() == 2));
        assertEquals("活动", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("其他", pager.getAdapter().getPageTitle(1).toString());
        // The tabs follow the pager: one per type, named by it.
        android.support.design.widget.TabLayout tabs = gallery.findViewById(R.id.table);
        assertEquals(2, tabs.getTabCount());
        assertEquals("其他", tabs.getTabAt(1).getText().toString());

        // The activity page shows its one template; the other page has none.
        layout(pager);
        RecyclerView[] grids = {null, null};
        assertTrue(Sdk.await(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                RecyclerView grid = pager.getChildAt(i).findViewById(R.id.rv_poster);
                grids[grid.getAdapter().getItemCount() == 0 ? 1 : 0] = grid;
            }
            return grids[0] != null && grids[1] != null;
        }));
        List<View> templates = rows(grids[0]);
        assertEquals(1, templates.size());
        templates.get(0).findViewById(R.id.iv_poster).performClick();
        Activity editor = next();
        assertTrue(editor instanceof MakePosterActivity);
        Template chosen = editor.getIntent().getParcelableExtra("EXTRA_TEMPLATE");
        assertEquals("tpl-spring", chosen.getTemplateId());
    }

    @Test
    public void aProductPosterIsMadeFromAProductPickedFromTheCatalogue() throws Exception {
        Sdk.loginNewUser("pmaker" + System.nanoTime());
        Sdk.backend().store().list("products").add(deposit("p1", "Fixed deposit 3Y"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MakePosterActivity.class);
        intent.putExtra("EXTRA_TEMPLATE", new Template("tpl-1", "Deposit", 0, null, "mxc://localhost/none",
                "admin", 1L, 1L, false));
        MakePosterActivity make = start(MakePosterActivity.class, intent);
        Button generate = make.findViewById(R.id.bt_make_poster);
        // A product template can't be made before a product is chosen.
        assertFalse(generate.isEnabled());

        make.findViewById(R.id.rl_choose_item).performClick();
        Intent pick = shadowOf(make).getNextStartedActivityForResult().intent;
        Activity products = start(classOf(pick), pick);
        assertTrue(products instanceof ProductsActivity);
        RecyclerView list = products.findViewById(R.id.rv_product);
        // Row 0 is the header; the deposit follows with its rate as a percentage and its term in years.
        assertTrue(Sdk.await(() -> rows(list).size() == 2));
        View row = rows(list).get(1);
        assertEquals("Fixed deposit 3Y", ((TextView) row.findViewById(R.id.tv_deposit_name)).getText().toString());
        assertEquals("2.1500%", ((TextView) row.findViewById(R.id.tv_deposit_rate)).getText().toString());
        assertEquals("1年-3年", ((TextView) row.findViewById(R.id.tv_deposit_term)).getText().toString());
        row.performClick();
        assertTrue(products.isFinishing());
        shadowOf(make).receiveResult(pick, Activity.RESULT_OK, shadowOf(products).getResultIntent());

        assertEquals("Fixed deposit 3Y", ((TextView) make.findViewById(R.id.tv_product)).getText().toString());
        ((EditText) make.findViewById(R.id.et_referral_code)).setText("A123");
        assertEquals("推荐码 (4/15)", ((TextView) make.findViewById(R.id.tv_referral_code_title)).getText().toString());
        assertTrue(generate.isEnabled());
    }

    @Test
    public void aPosterIsSharedToWeChatFriendsAndTheShareIsRecorded() throws Exception {
        Sdk.loginNewUser("psharer" + System.nanoTime());
        FinoChatOption.ShareParams params = Sdk.client().getOptions().getShareParams();
        params.wechatAppId = "wx-test";
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        Sdk.backend().store().list("posterTemplates").add(template("tpl-share", "Share me", 0));
        Product product = new com.google.gson.Gson().fromJson(deposit("p9", "Savings plus"), Product.class);

        // What the poster editor hands on; no WeChat applet is configured, so there is no QR url.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SharePosterActivity.class);
        intent.putExtra("EXTRA_POSTER_TYPE_ID", 0);
        intent.putExtra("EXTRA_PRODUCT", product);
        intent.putExtra("EXTRA_CODE", "A123");
        intent.putExtra("EXTRA_REASON", "Good rate");
        intent.putExtra("EXTRA_NAME", "Pat");
        intent.putExtra("EXTRA_ROLE", "Adviser");
        intent.putExtra("EXTRA_SHARE_ID", "share-1");
        SharePosterActivity share = start(SharePosterActivity.class, intent);

        ViewPager pager = share.findViewById(R.id.vp_poster);
        assertTrue(Sdk.await(() -> pager.getAdapter() != null));
        SharePosterFragment page = (SharePosterFragment) ((SharePosterActivity.SharePosterPagerAdapter) pager.getAdapter()).getCurrentFragment();
        assertNotNull(page);
        assertTrue(Sdk.await(() -> page.getPosterBitmap() != null));
        assertEquals("Savings plus", page.getTv_product_name().getText().toString());
        assertEquals("推荐码：A123", page.getTv_referral_code().getText().toString());
        assertNull(page.getIv_qr_code().getDrawable());

        int sent = WXAPIFactory.sentRequests.size();
        share.findViewById(R.id.iv_wechat_friends).performClick();
        assertEquals(sent + 1, WXAPIFactory.sentRequests.size());
        SendMessageToWX.Req req = WXAPIFactory.sentRequests.get(sent);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);

        JsonArray shares = Sdk.backend().store().list("adviserZone/shares");
        assertTrue(Sdk.await(() -> shares.size() == 1));
        JsonObject record = shares.get(0).getAsJsonObject();
        assertEquals("share-1", record.get("id").getAsString());
        assertEquals("FRIEND", record.get("to").getAsString());
        assertEquals("tpl-share", record.get("resourceId").getAsString());
        assertEquals("p9", record.get("contentId").getAsString());
    }
}
