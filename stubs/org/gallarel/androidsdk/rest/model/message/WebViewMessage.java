// Stand-in for the Matrix client SDK's WebViewMessage: only the members this project calls.
package org.gallarel.androidsdk.rest.model.message;

public class WebViewMessage extends Message {
    public String url;

    public WebViewMessage() {
        msgtype = "m.webview";
    }
}
