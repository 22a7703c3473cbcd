/*
 * Shows a message whose content names a URL inside an embedded WebView with JavaScript and DOM
 * storage turned on. Each bind parses the event content. It loads the URL if it starts with http:
 * or https:, ignoring case, and a blank page otherwise. It then installs a new client that
 * captures that message. The client dials tel: links, reloads the message's own URL in place, and
 * opens other web links in a separate activity.
 */
package com.syvonix.finochatmessage.chat.adapter.holders;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvonix.finochat.modules.common.WebViewActivity;
import com.syvonix.finochatmessage.R;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.adapters.MessageRow;
import org.gallarel.androidsdk.rest.model.message.WebViewMessage;
import org.gallarel.androidsdk.util.JsonUtils;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class WebViewMessageViewHolder extends BaseMessageViewHolder {

    @NotNull
    private final WebView webView;

    public WebViewMessageViewHolder(@NotNull View itemView) {
        super(itemView);
        webView = itemView.findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
    }

    @NotNull
    public final WebView getWebView() {
        return webView;
    }

    @Override
    public void onBind(@NotNull MessageRow row) {
        super.onBind(row);
        final WebViewMessage message = JsonUtils.toWebViewMessage(row.getEvent().content);
        // A null or non-web URL loads about:blank instead, which also replaces any page left from
        // a previous row.
        if (isWebUrl(message.url)) {
            webView.loadUrl(message.url);
        } else {
            webView.loadUrl("about:blank");
        }
        // A fresh client on each bind, so the URL comparison below uses this row's message rather
        // than an earlier one.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                getWebView().invalidate();
            }

            @Override
            public boolean shouldOverrideUrlLoading(@NotNull WebView view, @NotNull String url) {
                // This check is case-sensitive, unlike isWebUrl; for example TEL:123 falls through
                // to the default handling.
                if (StringsKt.startsWith(url, "tel:", false)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    getMContext().startActivity(intent);

                    return true;
                } else if (Intrinsics.areEqual(url, message.url) && isWebUrl(url)) {
                    view.loadUrl(url);

                    return true;
                } else if (StringsKt.startsWith(url, "http:", false)
                        || StringsKt.startsWith(url, "https:", false)) {
                    // The bit mask 60 leaves the last four parameters at their defaults.
                    WebViewActivity.launcher.start(getMContext(), url, null, 0, null, false);

                    return true;
                }
                // Anything else, such as other schemes, gets WebViewClient's default handling.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    private static boolean isWebUrl(String url) {
        return url != null
                && (StringsKt.startsWith(url, "http:", true) || StringsKt.startsWith(url, "https:", true));
    }
}
