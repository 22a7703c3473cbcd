/*
 * WebView subclass whose only addition is reporting its name as ServiceWebView.
 */
package com.syvonix.lib.applet.e.a;

import android.content.Context;

import com.syvonix.lib.applet.jsbridge.BaseWebView;

public class ServiceWebView extends BaseWebView {

  public ServiceWebView(Context context) {
    super(context);
  }

  @Override
  public String getWebViewName() {
    return "ServiceWebView";
  }

}
