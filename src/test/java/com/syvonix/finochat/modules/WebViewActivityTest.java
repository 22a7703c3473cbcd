package com.syvonix.finochat.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.syvonix.finochat.modules.common.WebViewActivity;
import com.syvonix.finochat.modules.room.detail.tools.PromptDialogFragment;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcommon.R;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;
import com.syvonix.finochat.modules.base.BaseActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;

/** The web page screen with its JS bridge, and the confirm and prompt dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class WebViewActivityTest {

    @After
    public void tearDown() {
        Sdk.endServices();
    }

    /** Opens a page as the app does and returns the activity started for it, built and shown. */
    private static WebViewActivity openPage(String url) {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        WebViewActivity.Companion.start(host, url, "Page", 0, null, false);
        android.content.Intent started = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
    }

    private static BridgeWebView webViewOf(View view) {
        if (view instanceof BridgeWebView) {
            return (BridgeWebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                BridgeWebView found = webViewOf(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What the page's bridge script does for callHandler: posts a message to the native channel. */
    private static void pageCalls(BridgeWebView webView, String handler, String data, String callbackId)
            throws Exception {
        ShadowWebView shadow = shadowOf(webView);
        shadow.getWebViewClient().onPageFinished(webView, shadow.getLastLoadedUrl());
        Object channel = shadow.getJavascriptInterface("WebViewJavascriptBridgeNative");
        assertNotNull("the bridge has no native channel", channel);
        Method post = channel.getClass().getDeclaredMethod("postMessage", String.class);
        post.setAccessible(true);
        JSONObject message = new JSONObject().put("handlerName", handler).put("data", data)
                .put("callbackId", callbackId);
        post.invoke(channel, message.toString());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The reply the page gets for callbackId, read from the script the bridge evaluated last. */
    private static JSONObject replyTo(BridgeWebView webView, String callbackId) throws Exception {
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertNotNull(script);
        String quoted = script.substring(script.indexOf('(') + 1, script.lastIndexOf(')'));
        JSONObject message = new JSONObject((String) new org.json.JSONTokener(quoted).nextValue());
        assertEquals(callbackId, message.getString("responseId"));
        return new JSONObject(message.getString("responseData"));
    }

    @Test
    public void thePageGetsTheSessionFromItsHandler() throws Exception {
        String userId = Sdk.loginNewUser("webber");
        WebViewActivity activity = openPage("https://example.org/app");
        BridgeWebView webView = webViewOf(activity.getWindow().getDecorView());
        assertNotNull(webView);
        assertEquals("https://example.org/app", shadowOf(webView).getLastLoadedUrl());

        pageCalls(webView, "fin_getSession", null, "js_cb_1");

        JSONObject reply = replyTo(webView, "js_cb_1");
        assertEquals(0, reply.getInt("code"));
        assertEquals(userId, reply.getJSONObject("data").getString("fcid"));
    }

    @Test
    public void aConfirmedModalClosesThePage() throws Exception {
        Sdk.loginNewUser("modal");
        WebViewActivity activity = openPage("https://example.org/modal");
        BridgeWebView webView = webViewOf(activity.getWindow().getDecorView());

        pageCalls(webView, "fin_showModal", "{\"content\":\"Leave?\",\"action\":\"close\"}", "js_cb_2");
        assertEquals(0, replyTo(webView, "js_cb_2").getInt("code"));
        android.support.v4.app.Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("FORBIDDEN_DIALOG");
        assertNotNull(dialog);
        View view = dialog.getView();
        assertEquals("Leave?", ((TextView) view.findViewById(R.id.tv_message)).getText().toString());
        assertFalse(activity.isFinishing());

        view.findViewById(R.id.tv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePromptReportsCancel() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        PromptDialogFragment prompt = new PromptDialogFragment();
        Bundle args = new Bundle();
        args.putString("ARG_KEY_TITLE", "Delete");
        args.putString("ARG_KEY_MESSAGE", "Delete the file?");
        prompt.setArguments(args);
        AtomicReference<Boolean> choice = new AtomicReference<>();
        prompt.setOnCloseListener(choice::set);
        prompt.show(activity.getSupportFragmentManager(), "PromptDialogFragment");
        shadowOf(Looper.getMainLooper()).idle();

        View view = prompt.getView();
        assertEquals("Delete", ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cancel),
                ((TextView) view.findViewById(R.id.tv_cancel)).getText().toString());
        view.findViewById(R.id.tv_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Boolean.FALSE, choice.get());
        assertFalse(prompt.isAdded());
    }
}
