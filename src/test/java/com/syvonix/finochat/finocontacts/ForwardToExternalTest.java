package com.syvonix.finochat.finocontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.syvonix.finochat.finocontacts.contact.forward.view.ForwardToExternalActivity;
import com.syvonix.finochat.model.forward.ForwardContent;
import com.syvonix.finochat.model.forward.ForwardText;
import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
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

/** The share-out screen: its list follows the enabled targets and each target gets the message. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class ForwardToExternalTest {

    @Before
    public void enableTheTargets() {
        FinoChatOption.ShareParams params = Sdk.client().getOptions().getShareParams();
        params.wechatAppId = "wx-test";
        params.qqAppId = "qq-test";
        params.weiBoAppKey = "wb-test";
        params.isShareToWeChatEnable = true;
        params.isShareToQQEnable = true;
        params.isShareToWeiBoEnable = true;
        for (String app : new String[]{"com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    @After
    public void endServices() {
        Sdk.endServices();
    }

    private static ForwardToExternalActivity open(Object payload) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForwardToExternalActivity.class)
                .putExtra("FORWARD_KEY_BASE_MODEL", (android.os.Parcelable) payload);
        return Robolectric.buildActivity(ForwardToExternalActivity.class, intent).setup().get();
    }

    private static void tap(ForwardToExternalActivity screen, int target) {
        String label = screen.getString(R.string.fc_forward_to_where, screen.getString(target));
        assertTrue(Screens.text(screen, label) != null);
        Screens.rowOf(Screens.text(screen, label)).performClick();
    }

    @Test
    public void aTextGoesToWeChatWeiboAndQq() {
        ForwardToExternalActivity screen = open(new ForwardText("lunch at noon", new ArrayList<>()));
        assertEquals(3, ((RecyclerView) screen.findViewById(R.id.rvList)).getAdapter().getItemCount());

        tap(screen, R.string.fc_wechat);
        SendMessageToWX.Req req = WXAPIFactory.sentRequests.get(WXAPIFactory.sentRequests.size() - 1);
        assertEquals("lunch at noon", ((WXTextObject) req.message.mediaObject).text);

        tap(screen, R.string.fc_weibo);
        WeiboMultiMessage weibo = WbShareHandler.sentMessages.get(WbShareHandler.sentMessages.size() - 1);
        assertEquals("lunch at noon", weibo.textObject.text);

        tap(screen, R.string.fc_qq);
        Bundle qq = Tencent.sentRequests.get(Tencent.sentRequests.size() - 1);
        assertEquals("lunch at noon", qq.getString("title"));
    }

    @Test
    public void aFileIsRefusedForWeibo() {
        String file = "{\"msgtype\":\"m.file\",\"body\":\"plan.pdf\",\"url\":\"mxc://x/y\"}";
        ForwardToExternalActivity screen = open(new ForwardContent(file, ""));
        int sent = WbShareHandler.sentMessages.size();
        tap(screen, R.string.fc_weibo);
        assertEquals(sent, WbShareHandler.sentMessages.size());
        assertEquals(screen.getString(R.string.fc_forward_the_content_to_where_is_not_supported, screen.getString(R.string.fc_weibo)),
                ShadowToast.getTextOfLatestToast());
    }
}
