package com.syvonix.finochat.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;
import com.syvonix.finochat.finocontacts.contact.forward.view.ForwardActivity;
import com.syvonix.finochat.model.forward.ForwardText;
import com.syvonix.finochat.netdisk.securityWall.SpaceSendSettingActivity;
import com.syvonix.finochat.share.api.ShareApi;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sharing out through ShareApi (WeChat, QQ, Weibo stand-ins keep what would be sent) and sharing in
 * through the SEND targets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class ShareTest {

    private ShareApi api;
    private Activity activity;

    @Before
    public void configureAndInstallTheApps() {
        FinoChatOption.ShareParams params = Sdk.client().getOptions().getShareParams();
        params.wechatAppId = "wx-test";
        params.qqAppId = "qq-test";
        params.weiBoAppKey = "wb-test";
        for (String app : new String[]{"com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        api = ARouter.getInstance().navigation(ShareApi.class);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopTheEventStream() {
        Sdk.endServices();
    }

    private static SendMessageToWX.Req lastWeChatRequest() {
        return WXAPIFactory.sentRequests.get(WXAPIFactory.sentRequests.size() - 1);
    }

    @Test
    public void aLinkGoesToWeChatWithItsScene() {
        Bitmap thumb = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        api.shareWebPageToWechat(activity, "http://site/page", "Title", "Desc", thumb, SendMessageToWX.Req.WXSceneTimeline);
        SendMessageToWX.Req req = lastWeChatRequest();
        assertEquals("http://site/page", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("Title", req.message.title);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
    }

    @Test
    public void anImageGoesToWeChatAndTheCallbackHearsSuccess() {
        List<Integer> heard = new ArrayList<>();
        api.shareImageWithCallback(activity, Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888),
                SendMessageToWX.Req.WXSceneSession, new ShareApi.ShareCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer result) {
                        heard.add(result);
                    }

                    @Override
                    public void onError() {
                    }
                });
        assertEquals(Collections.singletonList(0), heard);
        assertTrue(((WXImageObject) lastWeChatRequest().message.mediaObject).imageData.length > 0);
    }

    @Test
    public void aMiniProgramCardGoesToAWeChatSession() {
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        api.shareMiniProgram(activity, "gh_app", "pages/index", "Title", "Desc", icon, "release");
        SendMessageToWX.Req req = lastWeChatRequest();
        WXMiniProgramObject card = (WXMiniProgramObject) req.message.mediaObject;
        assertEquals("gh_app", card.userName);
        assertEquals("pages/index", card.path);
        assertEquals("Title", req.message.title);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
    }

    @Test
    public void aQqWebPageKeepsImageAndTargetApart() {
        api.shareImageTextToQQ(activity, "Title", "Summary", "http://img/x.png", "http://site/page");
        Bundle sent = Tencent.sentRequests.get(Tencent.sentRequests.size() - 1);
        assertEquals("shareToQQ", sent.getString("method"));
        assertEquals("http://img/x.png", sent.getString("imageUrl"));
        assertEquals("http://site/page", sent.getString("targetUrl"));
        assertEquals("Title", sent.getString("title"));
    }

    @Test
    public void qZoneGetsTitleSummaryAndImages() {
        ArrayList<String> images = new ArrayList<>();
        images.add("http://img/1.png");
        api.shareToQZone(activity, images, "Title", "Summary", "http://site/page");
        Bundle sent = Tencent.sentRequests.get(Tencent.sentRequests.size() - 1);
        assertEquals("shareToQzone", sent.getString("method"));
        assertEquals("Title", sent.getString("title"));
        assertEquals("Summary", sent.getString("summary"));
        assertEquals(images, sent.getStringArrayList("imageUrl"));
    }

    @Test
    public void weiboGetsTheTextOnceRegistered() {
        api.shareApp(activity);
        api.shareMessageToWeiBo("Title", "Some text", "http://site/page", null, null, null);
        WeiboMultiMessage sent = WbShareHandler.sentMessages.get(WbShareHandler.sentMessages.size() - 1);
        assertEquals("Title", sent.textObject.title);
        assertEquals("Some text", sent.textObject.text);
        assertEquals("http://site/page", sent.textObject.actionUrl);
    }

    @Test
    public void sharedTextIsKeptInTheSecretDisk() throws Exception {
        Sdk.loginNewUser("sara");
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "a note for later");
        Robolectric.buildActivity(ShareToSecretDiskActivity.class, send).setup();
        String saved = activity.getString(com.syvonix.finochat.sdkcommon.R.string.favorite_success);
        assertTrue(Sdk.await(() -> saved.equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void sharedTextGoesToTheForwardHubOfTheChats() throws Exception {
        Sdk.loginNewUser("shareto" + System.nanoTime());
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "minutes of the meeting");
        ShareToFriendActivity share = Robolectric.buildActivity(ShareToFriendActivity.class, send).setup().get();
        assertTrue(Sdk.await(share::isFinishing));
        Intent hub = shadowOf(share).getNextStartedActivity();
        assertEquals(ForwardActivity.class.getName(), hub.getComponent().getClassName());
        ForwardText text = hub.getParcelableExtra("FORWARD_KEY_BASE_MODEL");
        assertEquals("minutes of the meeting", text.getText());
    }

    @Test
    public void aSharedFileGoesToTheSecurityWallSettingsOfTheNetDisk() throws Exception {
        Sdk.loginNewUser("walled" + System.nanoTime());
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://docs/report.pdf"));
        ShareBySecretWallActivity share = Robolectric.buildActivity(ShareBySecretWallActivity.class, send).setup().get();
        assertTrue(share.isFinishing());
        Intent wall = shadowOf(share).getNextStartedActivity();
        assertEquals(SpaceSendSettingActivity.class.getName(), wall.getComponent().getClassName());
        assertEquals(1, wall.getParcelableArrayListExtra("sharedDataItems").size());
    }

    /** An image shared for its URL is uploaded once and the callback hears its download URL once. */
    @Test
    public void anImageSharedForItsUrlIsReportedOnceWithTheUrl() throws Exception {
        Sdk.loginNewUser("pointer" + System.nanoTime());
        List<String> heard = new ArrayList<>();
        api.shareImageWithUrl(activity, Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888), url -> {
            heard.add(url);
            return kotlin.Unit.INSTANCE;
        });
        assertTrue(Sdk.await(() -> !heard.isEmpty()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard.size());
        String id = heard.get(0).substring(heard.get(0).lastIndexOf('/') + 1);
        assertTrue(heard.get(0), Sdk.homeserver().getMedia(id) != null);
    }
}
