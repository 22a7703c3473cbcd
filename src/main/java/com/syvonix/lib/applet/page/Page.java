package com.syvonix.lib.applet.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of an applet: its web view and a loading overlay the JS APIs show and hide.
 */
public class Page extends FrameLayout {

    private final WebView webView;
    private final View loadingMask;
    private final ProgressBar loadingView;

    public Page(Context context) {
        super(context);
        webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loadingMask = new View(context);
        loadingMask.setBackgroundColor(Color.TRANSPARENT);
        loadingMask.setClickable(true);
        loadingMask.setVisibility(GONE);
        addView(loadingMask, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loadingView = new ProgressBar(context);
        loadingView.setVisibility(GONE);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public WebView getWebView() {
        return webView;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * Shows the spinner; with mask set (or "mask": true in the options) touches on the page are
     * held back until hideLoading.
     */
    public void showLoading(boolean mask, String options) {
        boolean withMask = mask;
        if (options != null) {
            try {
                withMask = new JSONObject(options).optBoolean("mask", mask);
            } catch (JSONException ignored) {
            }
        }
        loadingMask.setVisibility(withMask ? VISIBLE : GONE);
        loadingView.setVisibility(VISIBLE);
    }

    public void hideLoading() {
        loadingMask.setVisibility(GONE);
        loadingView.setVisibility(GONE);
    }

    public boolean isLoading() {
        return loadingView.getVisibility() == VISIBLE;
    }

    /** A picture of the page as it shows now, used when a share gives no image of its own. */
    public Bitmap getDefaultBitmap() {
        int width = Math.max(getWidth(), 1);
        int height = Math.max(getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        draw(canvas);
        return bitmap;
    }
}
