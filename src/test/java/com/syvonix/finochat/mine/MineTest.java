package com.syvonix.finochat.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.syvonix.finoapplet.finoappletapi.AppletService;
import com.syvonix.finochat.mine.view.BindConflictActivity;
import com.syvonix.finochat.api.CloudKeyApiFactory;
import com.syvonix.finochat.mine.view.ChangePwdActivity;
import com.syvonix.finochat.mine.view.DisplayNameActivity;
import com.syvonix.finochat.mine.view.SettingActivity;
import com.syvonix.finochat.model.UserPassword;
import com.syvonix.finochat.repository.AppSettings;
import com.syvonix.finochat.sdk.IPluginManager;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.HashUtils;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;

import org.gallarel.androidsdk.MXSession;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The "Me" tab and the screens it opens, over a logged-in session. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class MineTest {

    @After
    public void stopTheEventStream() {
        Sdk.endServices();
    }

    private static MXSession session() {
        return Sdk.client().getSessionManager().getCurrentSession();
    }

    /** Starts the activity the last click or route asked for. */
    private static Activity next(Activity from) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(classOf(intent), intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> classOf(Intent intent) {
        try {
            return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Activity settings() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void theMeTabShowsTheUsersNameIdAndRows() throws Exception {
        Sdk.loginNewUser("mia");
        List<String> picked = new ArrayList<>();
        ServiceLocator.getInstance().getPluginManager().registerMineExtMenu(
                Collections.singletonList(new IPluginManager.MenuItem(7, "Wallet", 0)),
                (context, menu, data) -> picked.add(menu.getName()));
        Fragment fragment = Sdk.client().chatUIManager().mineFragment();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNowAllowingStateLoss();
        View root = fragment.getView();
        TextView name = root.findViewById(R.id.displayNameText);
        assertTrue(Sdk.await(() -> "mia".contentEquals(name.getText())));
        assertEquals("mia", ((TextView) root.findViewById(R.id.userId)).getText().toString());
        RecyclerView rows = root.findViewById(R.id.rv_mine);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        View row = rows.getChildAt(0);
        assertEquals("Wallet", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        row.performClick();
        assertEquals(Collections.singletonList("Wallet"), picked);

        root.findViewById(R.id.mineContainer).performClick();
        Activity detail = next(host);
        assertEquals("PersonalDetailActivity", detail.getClass().getSimpleName());
        assertEquals("mia", ((TextView) detail.findViewById(R.id.displayName)).getText().toString());
    }

    @Test
    public void aNewNicknameReachesTheHomeserver() throws Exception {
        String me = Sdk.loginNewUser("nick");
        DisplayNameActivity activity = Robolectric.buildActivity(DisplayNameActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.displayName)).setText("Nicky");
        shadowOf(activity).clickMenuItem(R.id.complete);
        assertTrue(Sdk.await(() -> "Nicky".equals(Sdk.homeserver().getProfile(me).displayname)));
        assertTrue(Sdk.await(activity::isFinishing));
    }

    @Test
    public void theNotificationSwitchOfTheSettingsIsStored() throws Exception {
        Sdk.loginNewUser("seth");
        Activity settings = settings();
        boolean before = Sdk.client().accountManager().isNotificationEnabled();
        settings.findViewById(R.id.switch_button).performClick();
        assertTrue(Sdk.await(() -> Sdk.client().accountManager().isNotificationEnabled() != before));
        // The setting outlives the test's application: put it back for the tests after this one.
        Sdk.client().accountManager().setNotificationEnabled(before);
    }

    @Test
    public void thePasswordIsCheckedThenChangedThroughTheBackend() throws Exception {
        Sdk.loginNewUser("paula");
        Activity settings = settings();
        settings.findViewById(R.id.changePassword).performClick();
        Activity change = next(settings);
        ((EditText) change.findViewById(R.id.old_pwd_input)).setText("secret");
        ((EditText) change.findViewById(R.id.new_pwd_input)).setText("abc123");
        ((EditText) change.findViewById(R.id.confirm_pwd_input)).setText("abc123");
        change.findViewById(R.id.bt_confirm).performClick();
        TextView tip = change.findViewById(R.id.tipsView);
        assertEquals("新密码必须包含大小写字母和数字", tip.getText().toString());

        ((EditText) change.findViewById(R.id.new_pwd_input)).setText("Abc123");
        ((EditText) change.findViewById(R.id.confirm_pwd_input)).setText("Abc123");
        change.findViewById(R.id.bt_confirm).performClick();
        assertTrue(Sdk.await(change::isFinishing));
        Sdk.homeserver().login("paula", "Abc123", null);
    }

    @Test
    public void thePickedThemeIsStored() throws Exception {
        Sdk.loginNewUser("theo");
        Activity settings = settings();
        settings.findViewById(R.id.theme_setting).performClick();
        Activity themes = next(settings);
        RecyclerView list = themes.findViewById(R.id.rvThemes);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        TextView last = (TextView) list.getChildAt(list.getChildCount() - 1);
        last.performClick();
        assertEquals(last.getText().toString(), AppSettings.INSTANCE.getCurrentThemeKey());
    }

    @Test
    public void theFontStepIsStored() throws Exception {
        Sdk.loginNewUser("fona");
        Activity settings = settings();
        settings.findViewById(R.id.font_setting).performClick();
        Activity font = next(settings);
        SeekBar bar = font.findViewById(R.id.seekBar);
        int step = bar.getProgress() == bar.getMax() ? 0 : bar.getMax();
        bar.setProgress(step);
        assertEquals(step, AppSettings.INSTANCE.getFontStyle());
    }

    @Test
    public void theDeviceListShowsThisSessionsDevice() throws Exception {
        Sdk.loginNewUser("devi");
        Sdk.client().getOptions().mine.deviceManagement = true;
        Activity settings = settings();
        settings.findViewById(R.id.device_manage).performClick();
        Activity devices = next(settings);
        assertEquals(session().getCredentials().deviceId,
                ((TextView) devices.findViewById(R.id.tvContent)).getText().toString());
    }

    @Test
    public void theCloudKeyPinEnteredTwiceOpensTheCloudSecret() throws Exception {
        Sdk.loginNewUser("pina");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ARouter.getInstance().build("/finomine/passwordActivity").withString("type", "SET_PASSWORD").navigation(host);
        Activity pad = next(host);
        int[] keys = {R.id.num1, R.id.num2, R.id.num3, R.id.num4, R.id.num5, R.id.num6};
        for (int round = 0; round < 2; round++) {
            for (int key : keys) pad.findViewById(key).performClick();
        }
        assertTrue(Sdk.await(() -> "开启成功".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void theLoginsTokenReachesAppletsAndACoverBindKeepsItsIdInThePayload() throws Exception {
        String me = Sdk.loginNewUser("kira");
        String jwt = ARouter.getInstance().navigation(AppletService.class).getSettings().get("jwt");
        assertTrue(jwt, jwt != null && jwt.split("\\.").length == 3);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindConflictActivity.class)
                .putExtra("ERR", "{\"old\":{\"fcid\":\"" + me + "\",\"name\":\"kira\",\"phone\":\"\"},"
                        + "\"new\":{\"fcid\":\"@kay:elsewhere\",\"name\":\"Kay\",\"phone\":\"13800000000\"}}")
                .putExtra("KEY_CLOAK_TOKEN", "kc-token");
        Activity bind = Robolectric.buildActivity(BindConflictActivity.class, intent).setup().get();
        bind.findViewById(R.id.button).performClick();
        assertTrue(Sdk.await(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(session().getCredentials().payload.get("keycloakId") instanceof String);
    }

    @Test
    public void aWrongOldCloudKeyPinIsToldAsWrong() throws Exception {
        String me = Sdk.loginNewUser("pinw" + System.nanoTime());
        CloudKeyApiFactory.getCloudKeyApi().openCloudKey(new UserPassword(me, HashUtils.md5("123456"))).blockingAwait();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ARouter.getInstance().build("/finomine/passwordActivity").withString("type", "VERIFY_PASSWORD").navigation(host);
        Activity pad = next(host);
        for (int key : new int[]{R.id.num6, R.id.num5, R.id.num4, R.id.num3, R.id.num2, R.id.num1}) {
            pad.findViewById(key).performClick();
        }
        assertTrue(Sdk.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog told = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("密码错误\n请重新输入旧密码", shadowOf(told).getMessage().toString());
        told.dismiss();
    }

    @Test
    public void theQrCodeCarriesTheUserId() throws Exception {
        String me = Sdk.loginNewUser("quinn");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ARouter.getInstance().build("/finomine/qrCodeActivity").navigation(host);
        Activity qr = next(host);
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertTrue(text, text.contains(me));
    }

    @Test
    public void roomKeysAreExportedToAFileAndImportedFromAPickedOne() throws Exception {
        Sdk.loginNewUser("kira" + System.nanoTime());
        Activity settings = settings();
        settings.findViewById(R.id.securitySetting).performClick();
        Activity security = next(settings);

        security.findViewById(R.id.exportKey).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog export = ShadowDialog.getLatestDialog();
        assertTrue("the export dialog shows", export != null && export.isShowing());
        ((EditText) export.findViewById(R.id.dialog_e2e_keys_passphrase_edit_text)).setText("k3ys");
        ((EditText) export.findViewById(R.id.dialog_e2e_keys_confirm_passphrase_edit_text)).setText("k3ys");
        export.findViewById(R.id.exportKeysButton).performClick();
        String done = "导出成功到";
        assertTrue(Sdk.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(done)));
        File keys = new File(ShadowToast.getTextOfLatestToast().substring(done.length()));
        assertTrue(keys.isFile());

        security.findViewById(R.id.importKey).performClick();
        Intent pick = shadowOf(security).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(security).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(keys)));
        Dialog wrong = ShadowDialog.getLatestDialog();
        ((EditText) wrong.findViewById(R.id.dialog_e2e_keys_passphrase_edit_text)).setText("n0pe");
        wrong.findViewById(R.id.importKeysButton).performClick();
        assertTrue(Sdk.await(() -> "Authentication check failed: incorrect password?".equals(ShadowToast.getTextOfLatestToast())));
        shadowOf(security).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(keys)));
        Dialog load = ShadowDialog.getLatestDialog();
        assertTrue("the import dialog shows", load != export && load != wrong && load.isShowing());
        ((EditText) load.findViewById(R.id.dialog_e2e_keys_passphrase_edit_text)).setText("k3ys");
        load.findViewById(R.id.importKeysButton).performClick();
        assertTrue(Sdk.await(() -> "导入成功".equals(ShadowToast.getTextOfLatestToast())));
    }
}
