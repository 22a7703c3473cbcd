package com.syvonix.lib.applet.jsbridge;

import android.content.Context;
import android.webkit.WebView;

/**
 * Web view of the applet runtime with scripts and local files on, named for the logs.
 */
public abstract class BaseWebView extends WebView {

    public BaseWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAllowFileAccess(true);
    }

    public abstract String getWebViewName();
}
