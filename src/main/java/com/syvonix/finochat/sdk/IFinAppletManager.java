/*
 * Launches a mini-program by its appId through three startApp overloads: with nothing more, with a
 * string map of app info, or with a configuration string.
 */
package com.syvonix.finochat.sdk;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

import java.util.Map;

public interface IFinAppletManager extends IProvider {
    void  startApp(Context context, String appId, Map<String, String> appInfo);
    void  startApp(Context context, String appId);

    /**
     * @param appId 小程序标识
     * @param finStoreConfig 配置信息
     */
    void  startApp(Context context, String appId, String finStoreConfig);
}
