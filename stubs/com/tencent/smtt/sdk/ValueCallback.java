// Stand-in for Tencent X5's ValueCallback: only the members this project calls. Web views are the
// system android.webkit ones here, so it is their ValueCallback under the X5 name.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
}
