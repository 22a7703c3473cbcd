/*
 * Connectivity service: callers read isNetworkConnected or add a NetworkEventListener to hear of
 * connection changes, and start and stop switch the checking on and off.
 */
package com.syvonix.finochat.sdk;

import com.alibaba.android.arouter.facade.template.IProvider;

/***
 * 网络连接检测模块
 */
public interface INetworkManager extends IProvider {
    public interface NetworkEventListener {
        void onNetworkConnectionUpdate(boolean isConnected);

    }

    boolean isNetworkConnected();

    void addNetworkEventListener(NetworkEventListener aNetworkEventListener);
    void removeNetworkEventListener(NetworkEventListener aNetworkEventListener);

    void start();
    void stop();

}
