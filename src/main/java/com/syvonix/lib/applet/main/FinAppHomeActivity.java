package com.syvonix.lib.applet.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.api.ServiceBridge;
import com.syvonix.lib.applet.api.network.DownloadFileHandler;
import com.syvonix.lib.applet.api.network.RequestHandler;
import com.syvonix.lib.applet.api.network.UploadFileHandler;
import com.syvonix.lib.applet.api.share.ShareHandler;
import com.syvonix.lib.applet.api.share.WalletSignInHandler;
import com.syvonix.lib.applet.b.f.GetLocationApi;
import com.syvonix.lib.applet.b.g.ChooseVideoHandler;
import com.syvonix.lib.applet.b.g.RecordApi;
import com.syvonix.lib.applet.b.g.VoiceApi;
import com.syvonix.lib.applet.client.AppletLaunchInfo;
import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.config.AppConfig;
import com.syvonix.lib.applet.device.ScreenApi;
import com.syvonix.lib.applet.device.VibrateApi;
import com.syvonix.lib.applet.f.AppletArchiveLoader;
import com.syvonix.lib.applet.interfaces.EventDispatcher;
import com.syvonix.lib.applet.interfaces.JsApiHandler;
import com.syvonix.lib.applet.interfaces.PluginCallback;
import com.syvonix.lib.applet.ipc.FinAppAIDLRouter;
import com.syvonix.lib.applet.ipc.IFinAppAidlServer;
import com.syvonix.lib.applet.jsbridge.WebViewJsBridge;
import com.syvonix.lib.applet.page.Page;
import com.syvonix.lib.applet.page.view.AppletToolbar;
import com.syvonix.lib.applet.page.view.TabBar;
import com.syvonix.lib.applet.page.view.moremenu.MoreMenu;
import com.syvonix.lib.applet.utils.AppletFileUtils;
import com.tencent.smtt.sdk.ValueCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;

/**
 * The page of one applet: shows its splash until the package is there, unzips it, loads its entry
 * page into the web view and answers the page's JS API calls with the registered handlers. The
 * page calls in through the "FinAppJSCore" interface (invokeHandler/publishHandler); answers go
 * back to FinAppJSBridge.invokeCallbackHandler(callbackId, result) and events to
 * FinAppJSBridge.subscribeHandler(event, params, extra).
 */
public class FinAppHomeActivity extends FinAppBaseActivity implements EventDispatcher, ServiceBridge {

    public static final String EXTRA_APP_ID = "appId";
    public static final String EXTRA_APP_INFO = "appInfo";
    public static final String EXTRA_FORCE_UNZIP = "forceUnzip";
    public static final String JS_INTERFACE = "FinAppJSCore";

    private String appId = "";
    private AppletLaunchInfo appInfo;
    private AppConfig appConfig;
    private Page page;
    private AppletToolbar toolbar;
    private TabBar tabBar;
    private MoreMenu moreMenu;
    private TextView splashView;
    private final List<JsApiHandler> handlers = new ArrayList<>();
    private final Map<Integer, PluginCallback> resultCallbacks = new HashMap<>();
    private final Map<JsApiHandler, PluginCallback> lastCalls = new HashMap<>();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        String id = getIntent().getStringExtra(EXTRA_APP_ID);
        appId = id == null ? "" : id;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        toolbar = new AppletToolbar(this);
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout content = new FrameLayout(this);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        page = new Page(this);
        page.getWebView().addJavascriptInterface(new WebViewJsBridge(this), JS_INTERFACE);
        content.addView(page, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        splashView = new TextView(this);
        splashView.setGravity(Gravity.CENTER);
        splashView.setBackgroundColor(Color.WHITE);
        splashView.setText(R.string.fc_is_loading);
        content.addView(splashView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        moreMenu = new MoreMenu(this);
        moreMenu.setVisibility(View.GONE);
        content.addView(moreMenu, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        moreMenu.setMoreMenuListener(new MoreMenu.MoreMenuListener() {
            @Override
            public String getAppId() {
                return appId;
            }

            @Override
            public boolean canGoBackToHome() {
                return !TextUtils.equals(page.getWebView().getUrl(), entryUrl());
            }

            @Override
            public int getShareType() {
                return 0;
            }

            @Override
            public void onResult(boolean event, String param) {
                publish("onMoreMenuResult", param);
            }
        });
        toolbar.moreClickListener = v -> moreMenu.toggle();
        setContentView(root);
        setSupportActionBar(toolbar);

        registerHandlers();

        String info = getIntent().getStringExtra(EXTRA_APP_INFO);
        AppletLaunchInfo pending = FinAppAIDLRouter.instance.attach(appId, this);
        if (info != null) {
            loadApplet(new Gson().fromJson(info, AppletLaunchInfo.class), getIntent().getBooleanExtra(EXTRA_FORCE_UNZIP, false));
        } else if (pending != null) {
            loadApplet(pending, true);
        }
    }

    private void registerHandlers() {
        handlers.add(new RequestHandler(this));
        handlers.add(new DownloadFileHandler(this, this));
        handlers.add(new UploadFileHandler(this, this));
        handlers.add(new ShareHandler(this, this));
        handlers.add(new WalletSignInHandler(this, this));
        handlers.add(new GetLocationApi(this, this));
        handlers.add(new ChooseVideoHandler(this, this));
        handlers.add(new RecordApi(this));
        handlers.add(new VoiceApi(this));
        handlers.add(new ScreenApi(this));
        handlers.add(new VibrateApi(this));
        Map<String, JsApiHandler> apiMap = FinAppClient.INSTANCE.getAppletConfig().getApiMap2();
        for (JsApiHandler handler : handlers) {
            for (String event : handler.getEvents()) {
                apiMap.put(event, handler);
            }
        }
    }

    /** Unzips the package and opens its entry page; a package that cannot be read ends the page. */
    public void loadApplet(final AppletLaunchInfo info, boolean force) {
        appInfo = info;
        // The applet's name travels in appDescription (FinAppManager fills it from the record).
        if (info.getAppDescription() != null) {
            setTitle(info.getAppDescription());
            updateTaskDescription(info.getAppDescription(), null);
        }
        AppletArchiveLoader.load(this, appId, info.getAppPath(), force, new AppletArchiveLoader.LoadCallback() {
            @Override
            public void onResult(boolean success) {
                if (isFinishing()) {
                    return;
                }
                if (!success) {
                    Toast.makeText(FinAppHomeActivity.this, R.string.fin_applet_download_applet_failed, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                appConfig = AppConfig.load(FinAppHomeActivity.this, appId);
                showTabBar();
                splashView.setVisibility(View.GONE);
                page.loadUrl(entryUrl());
                addApp(appId);
            }
        });
    }

    /** The tab bar of app-config.json, above or below the page; a tab opens its page. */
    private void showTabBar() {
        LinearLayout root = (LinearLayout) toolbar.getParent();
        root.removeView(tabBar);
        List<com.syvonix.lib.applet.model.TabItemInfo> items = appConfig.getTabBarList();
        if (items == null || items.isEmpty()) {
            return;
        }
        tabBar = new TabBar(this, appConfig);
        root.addView(tabBar, appConfig.isTabBarTop() ? 1 : root.getChildCount(),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tabBar.setOnSwitchTabListener(path -> {
            tabBar.selectTab(path);
            page.loadUrl(pageUrl(path));
        });
        tabBar.selectTab(entryPath());
    }

    private String entryPath() {
        String path = null;
        if (appInfo != null && appInfo.getLaunchParams() != null) {
            path = appInfo.getLaunchParams().path;
        }
        if (TextUtils.isEmpty(path) && appConfig != null) {
            path = appConfig.entryPagePath;
        }
        return TextUtils.isEmpty(path) ? "service.html" : path;
    }

    private String entryUrl() {
        String url = pageUrl(entryPath());
        if (appInfo != null && appInfo.getLaunchParams() != null && !TextUtils.isEmpty(appInfo.getLaunchParams().query)) {
            url = url + "?" + appInfo.getLaunchParams().query;
        }
        return url;
    }

    private String pageUrl(String path) {
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        if (!path.contains(".")) {
            path = path + ".html";
        }
        return "file://" + AppletFileUtils.getAppletUnzipDir(this, appId).getAbsolutePath() + "/" + path;
    }

    public boolean isSplashShowing() {
        return splashView != null && splashView.getVisibility() == View.VISIBLE;
    }

    @Override
    public String getCurrentAppId() {
        return appId;
    }

    public AppletLaunchInfo getAppInfo() {
        return appInfo;
    }

    public Page getCurrentPage() {
        return page;
    }

    public AppletToolbar getToolbar() {
        return toolbar;
    }

    public MoreMenu getMoreMenu() {
        return moreMenu;
    }

    /** Back to the applet's entry page, its tab selected. */
    public void backToHome() {
        if (tabBar != null) {
            tabBar.selectTab(entryPath());
        }
        page.loadUrl(entryUrl());
    }

    /** Asks the page about an event; the page's answer comes back to the callback. */
    public void invokePageEvent(String event, String params, int extra, ValueCallback<String> callback) {
        page.getWebView().evaluateJavascript("FinAppJSBridge.subscribeHandler(" + JSONObject.quote(event) + "," + params + "," + extra + ")", callback);
    }

    // ---- EventDispatcher: calls from the page ----

    @Override
    public void invoke(String event, String param, String callbackId) {
        PageCallback callback = new PageCallback(event, callbackId);
        JsApiHandler handler = findHandler(event);
        if (handler == null || !handlers.contains(handler)) {
            callback.answer("fail", null);
            return;
        }
        JSONObject json;
        try {
            json = TextUtils.isEmpty(param) ? new JSONObject() : new JSONObject(param);
        } catch (JSONException e) {
            callback.answer("fail", null);
            return;
        }
        lastCalls.put(handler, callback);
        handler.invoke(event, json, callback);
    }

    private JsApiHandler findHandler(String event) {
        JsApiHandler found = null;
        for (JsApiHandler handler : handlers) {
            for (String name : handler.getEvents()) {
                if (TextUtils.equals(name, event)) {
                    found = handler;
                }
            }
        }
        return found;
    }

    @Override
    public void publishToViews(String event, String param, String viewIds) {
        page.getWebView().evaluateJavascript("FinAppJSBridge.subscribeHandler(" + JSONObject.quote(event) + "," + jsValue(param) + "," + jsValue(viewIds) + ")", null);
    }

    @Override
    public void publish(String event, String param) {
        page.getWebView().evaluateJavascript("FinAppJSBridge.subscribeHandler(" + JSONObject.quote(event) + "," + jsValue(param) + ")", null);
    }

    private static String jsValue(String value) {
        return value == null ? "null" : value.trim().startsWith("{") || value.trim().startsWith("[") ? value : JSONObject.quote(value);
    }

    /** Answers one call of the page: onResult is success, onStart failure, onFinish cancel. */
    private final class PageCallback implements PluginCallback {
        private final String event;
        private final String callbackId;

        PageCallback(String event, String callbackId) {
            this.event = event;
            this.callbackId = callbackId;
        }

        void answer(String status, JSONObject data) {
            final JSONObject result = data == null ? new JSONObject() : data;
            try {
                result.put("errMsg", event + ":" + status);
            } catch (JSONException ignored) {
            }
            runOnUiThread(() -> page.getWebView().evaluateJavascript(
                    "FinAppJSBridge.invokeCallbackHandler(" + JSONObject.quote(callbackId) + "," + result + ")", null));
        }

        @Override
        public void onResult(JSONObject data) {
            answer("ok", data);
        }

        @Override
        public void onStart() {
            answer("fail", null);
        }

        @Override
        public void onFinish() {
            answer("cancel", null);
        }

        @Override
        public void startActivity(Intent intent, int requestCode) {
            resultCallbacks.put(requestCode, this);
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * A result started through PluginCallback.startActivity goes to every handler with its call's
     * callback; any other (a handler started it itself) goes to each handler the page has called,
     * with the callback of its latest call, which is then forgotten.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PluginCallback callback = resultCallbacks.remove(requestCode);
        for (JsApiHandler handler : handlers) {
            PluginCallback call = callback != null ? callback : lastCalls.remove(handler);
            if (call != null) {
                handler.onActivityResult(requestCode, resultCode, data, call);
            }
        }
    }

    // ---- ServiceBridge ----

    @Override
    public FileManager getFileManager() {
        return new FileManager() {
            @Override
            public String getCacheDir(Context context) {
                return dir(new File(context.getCacheDir(), "finapplet/" + appId + "/tmp"));
            }

            @Override
            public String getTempDir(Context context) {
                return dir(new File(context.getCacheDir(), "finapplet/" + appId + "/temp"));
            }
        };
    }

    @Override
    public AppStore getAppConfig() {
        return new AppStore() {
            @Override
            public String getStorePath(Context context) {
                return dir(new File(AppletFileUtils.getBasePath(context) + "/store/" + appId));
            }

            @Override
            public String getSourcePath(Context context) {
                return AppletFileUtils.getAppletUnzipDir(context, appId).getAbsolutePath();
            }
        };
    }

    private static String dir(File dir) {
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    @Override
    public void invokeAidlServer(String name, Function1<? super IFinAppAidlServer, ? extends Object> api) {
        invokeAidlServerApi(name, api);
    }

    // ---- lifecycle ----

    @Override
    protected void onResume() {
        super.onResume();
        for (JsApiHandler handler : handlers) {
            handler.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (JsApiHandler handler : handlers) {
            handler.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (JsApiHandler handler : handlers) {
            handler.onStop();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        for (JsApiHandler handler : handlers) {
            handler.onNewIntent(intent);
        }
    }

    @Override
    protected void onDestroy() {
        Map<String, JsApiHandler> apiMap = FinAppClient.INSTANCE.getAppletConfig().getApiMap2();
        for (JsApiHandler handler : handlers) {
            handler.onDestroy();
            apiMap.values().remove(handler);
        }
        handlers.clear();
        FinAppAIDLRouter.instance.detach(appId, this);
        if (!TextUtils.isEmpty(appId)) {
            removeApp(appId);
        }
        super.onDestroy();
    }
}
