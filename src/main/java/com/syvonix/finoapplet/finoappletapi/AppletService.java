/*
 * Declares the applet operations a provider exposes as an ARouter IProvider: setup with debug and
 * test flags, and opening applets by id or by id and path. It also covers querying, listing and
 * removing installed applets, an asynchronous fetch delivered as an RxJava Single, the SDK version
 * string and a release step.
 */
package com.syvonix.finoapplet.finoappletapi;

import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import com.alibaba.android.arouter.facade.template.IProvider;

import io.reactivex.Single;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface AppletService extends IProvider {

    void initialize(@NotNull Application app, boolean isDebugMode, boolean isTestMode);

    void startApplet(@NotNull Context context, @NotNull AppletListener callback);

    void openApplet(@NotNull Context context, @NotNull String appId);

    void openAppletWithPath(@NotNull Context context, @NotNull String appId, @NotNull String path);

    void attachView(@NotNull android.support.v4.widget.DrawerLayout lifecycleOwner, @NotNull ViewGroup container);

    @NotNull
    Map<String, String> getSettings();

    boolean isAppletInstalled(@NotNull String appletId);

    @NotNull
    List<Applet> getApplets();

    void removeApplet(@NotNull String appletId);

    @NotNull
    Single<List<Applet>> fetchApplets();

    @NotNull
    String getSdkVersion();

    void release();
}
