// Stand-in for JsBridge's CallBackFunction: carries one reply (a string) back to the other side.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
