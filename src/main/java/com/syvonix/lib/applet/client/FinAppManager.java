/*
 * Decides how to open an applet and drives the work. startApp looks up the stored FinApplet
 * record. If the record exists and its unpacked directory (kept in the category field) is still on
 * disk, updateAndStartApp starts the local package at once. It then checks the backend in the
 * background and downloads a newer build for the next launch. Otherwise downloadAndStartApp
 * launches an empty shell, fetches the record, downloads the package, saves the record and loads
 * it. Every download goes under distPath, which initDistPath must set first. The two paths build
 * AppletLaunchInfo with the same getter-to-setter mapping, so change both together. The
 * startAppWithPath, startAppWithParams and openApplet helpers all funnel into startApp.
 */
package com.syvonix.lib.applet.client;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.syvonix.finoapplet.finoappletapi.AppletService;
import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.interfaces.ResultCallback;
import com.syvonix.lib.applet.db.entity.FinApplet;
import com.syvonix.lib.applet.f.AppletDownloadKt;
import com.syvonix.lib.applet.ipc.FinAppAIDLRouter;
import com.syvonix.lib.applet.service.contract.AppletRepository;
import com.syvonix.lib.applet.utils.AppletFileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FinAppManager {

    /**
     * Root directory for downloaded packages. It is set by createDistDir, and until then it stays
     * the empty string.
     */
    private String distPath = "";

    /**
     * Any copy of the same applet that the ARouter AppletService reports as installed is removed
     * before the AIDL router starts it. The force flag is passed through unchanged.
     */
    private void startAppletIpc(Context context, AppletLaunchInfo appletLaunchInfo, boolean force) {
        AppletService service = com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(AppletService.class);
        if (service != null) {
            if (service.isAppletInstalled(appletLaunchInfo.getAppId())) {
                service.removeApplet(appletLaunchInfo.getAppId());
            }
        }
        FinAppAIDLRouter.instance.startApplet(context, appletLaunchInfo, force);
    }

    /**
     * 本地有包且本地有信息
     */
    private void updateAndStartApp(@NotNull Context context, @NotNull String appId, @Nullable AppletLaunchInfo.LaunchParams launchParams, @NotNull FinApplet finApplet) {
        // Launch info is built from the locally stored record, so the applet starts with the
        // package already on disk. Any update found below only takes effect on a later launch.
        AppletLaunchInfo appletLaunchInfo = new AppletLaunchInfo();
        appletLaunchInfo.setAppId(finApplet.getAppId());
        appletLaunchInfo.setAppName(finApplet.getAuthor());
        appletLaunchInfo.setAppPath(finApplet.getCategory());
        appletLaunchInfo.setAppIcon(finApplet.getPath());
        appletLaunchInfo.setAppVersion(finApplet.getIcon());
        appletLaunchInfo.setAppLaunchPath(finApplet.getDownloadUrl());
        appletLaunchInfo.setAppSource(finApplet.getUpdatedAt());
        appletLaunchInfo.setAppDescription(finApplet.getName());
        appletLaunchInfo.setAppPackageId(finApplet.getIconUrl());
        appletLaunchInfo.setAppVersionCode(finApplet.getCreatedAt());
        appletLaunchInfo.setLaunchParamsOwner(launchParams);
        // A stale package directory is deleted, and if one was found the IPC start is forced.
        File oldPackageFile = findOldPackageFile(finApplet);
        boolean deleteOld = false;
        if (oldPackageFile != null) {
            oldPackageFile.delete();
            deleteOld = true;
        }
        startAppletIpc(context, appletLaunchInfo, deleteOld);
        //新建线程去获取appletInfo判断是否需要下载新包更新数据库
        fetchAppletInfo(appId, new ResultCallback<FinApplet>() {
            @Override
            public void onFailure(int code, @NotNull String msg) {
                FinAppTrace.logErrorWithTag(TAG, "startApp local not null getAppletInfo error : " + code + " & " + msg);
            }

            @Override
            public void onSuccess(@Nullable FinApplet fetchedApplet) {
                // 判断返回的createAt是否与本地相同 相同不处理 不相同下载新包。
                if (fetchedApplet == null) {
                    FinAppTrace.logDebug(TAG, "startApp local not null getAppletInfo result null");
                    return;
                }
                // Versions are compared by the createdAt string. For example, a local "100" and a
                // fetched "100" skip the update, while a fetched "101" triggers a download.
                if (TextUtils.equals(finApplet.getCreatedAt(), fetchedApplet.getCreatedAt())) {
                    FinAppTrace.logDebug(TAG, "The same version applet already exists, it does not need to be updated");
                    return;
                }
                // The fetched metadata is copied into the local record object. Category and
                // createdAt are left alone until the download reports the new path and version,
                // and only then is the record saved.
                finApplet.setAppId(fetchedApplet.getAppId());
                finApplet.setIcon(fetchedApplet.getIcon());
                finApplet.setSubPackages(fetchedApplet.getSubPackages());
                finApplet.setAuthor(fetchedApplet.getAuthor());
                finApplet.setDownloadUrl(fetchedApplet.getDownloadUrl());
                finApplet.setPath(fetchedApplet.getPath());
                finApplet.setExtras(fetchedApplet.getExtras());
                finApplet.setName(fetchedApplet.getName());
                finApplet.setPages(fetchedApplet.getPages());
                finApplet.setDescription(fetchedApplet.getDescription());
                finApplet.setUpdatedAt(fetchedApplet.getUpdatedAt());
                finApplet.setIconUrl(fetchedApplet.getIconUrl());
                finApplet.setFileSize(fetchedApplet.getFileSize());
                finApplet.setVersion(fetchedApplet.getVersion());
                finApplet.setTitle(fetchedApplet.getTitle());
                finApplet.setFileSize(System.currentTimeMillis());
                AppletDownloadKt.downloadApplet(fetchedApplet.getTitle(), finApplet.getAppId(), fetchedApplet.getCreatedAt(), distPath, new ResultCallback<Map<String, String>>() {
                    @Override
                    public void onFailure(int code, @NotNull String msg) {
                        Toast.makeText(context, R.string.fin_applet_update_applet_failed, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(@Nullable Map<String, String> result) {
                        // A null result leaves the stored record unchanged and shows no message.
                        if (result != null) {
                            finApplet.setCategory(result.get("appPath"));
                            finApplet.setCreatedAt(result.get("appVersion"));
                            saveAppletInfo(finApplet);
                        }
                    }
                });
            }
        });
    }

    /**
     * Persists through the shared repository. The next startApp reads it back with getApplet.
     */
    private void saveAppletInfo(FinApplet finApplet) {
        AppletRepository appletEnv = FinAppClient.instance.getAppletEnv();
        appletEnv.saveApplet(finApplet);
    }

    /**
     * The subscription is not kept, so it cannot be cancelled. The callback may arrive after the
     * caller's context has gone away.
     */
    @SuppressLint("CheckResult")
    private void fetchAppletInfo(final String appId, final ResultCallback<FinApplet> callback) {
        AppletRepository appletEnv = FinAppClient.instance.getAppletEnv();
        // findApplet runs on the IO scheduler, and the result is delivered on the Android main
        // thread. That is why the callbacks can show Toasts directly.
        appletEnv.findApplet(appId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(finApplet -> {
                    if (callback != null) {
                        callback.onSuccess(finApplet);
                    }
                }, throwable -> {
                    Log.e(TAG, "getAppletInfo : " + throwable.getLocalizedMessage());
                    callback.onFailure(-1, throwable.getLocalizedMessage());
                });
    }

    /**
     * Only the entry name is checked. It is a plain string prefix test, so an entry named "abc1"
     * also matches the app id "abc".
     */
    private static boolean matchesDirPrefix(String appId, File file, String name) {
        if (TextUtils.isEmpty(name)) return false;
        return name.startsWith(appId);
    }

    /**
     * Looks in distPath for an entry whose name starts with the app id but does not contain the
     * record's current createdAt. For example, with the app id "abc" and createdAt "100", the
     * entry "abc_90" is returned and "abc_100" is skipped. Only the first match, in the order
     * listFiles gives, is returned.
     */
    private File findOldPackageFile(FinApplet finApplet) {
        if (finApplet == null || TextUtils.isEmpty(finApplet.getAppId())) {
            return null;
        }
        final String appId = finApplet.getAppId();
        if (TextUtils.isEmpty(appId)) {
            return null;
        }
        final String createdAt = finApplet.getCreatedAt();
        // Without a createdAt there is no way to tell the current package from an old one, so
        // nothing is picked.
        if (TextUtils.isEmpty(createdAt)) {
            return null;
        }

        final File targetFile = new File(distPath);
        if (!targetFile.exists() || !targetFile.isDirectory()) {
            return null;
        }
        File[] listFiles = targetFile.listFiles((dir, name) -> matchesDirPrefix(appId, dir, name));
        for (File listFile : listFiles) {
            if (!listFile.getName().contains(createdAt)) {
                return listFile;
            }
        }
        return null;
    }

    /**
     * 本地没有包且有信息或没有信息
     */
    private void downloadAndStartApp(final @NotNull Context context, final @NotNull String appId, @Nullable AppletLaunchInfo.LaunchParams launchParams) {
        // The router's launchApp is called before the record lookup. Every failure path below
        // calls closeSplash with the same appId.
        FinAppAIDLRouter.instance.launchApp(context, appId);
        fetchAppletInfo(appId, new ResultCallback<FinApplet>() {
            @Override
            public void onFailure(int code, @NotNull String msg) {
                Toast.makeText(context, R.string.fin_applet_get_applet_info_failed, Toast.LENGTH_SHORT).show();
                FinAppAIDLRouter.instance.closeSplash(appId);
            }

            @Override
            public void onSuccess(@Nullable FinApplet finApplet) {
                if (finApplet != null) {
                    AppletDownloadKt.downloadApplet(finApplet.getTitle(), finApplet.getAppId(), finApplet.getCreatedAt(), distPath, new ResultCallback<Map<String, String>>() {
                        @Override
                        public void onFailure(int code, @NotNull String msg) {
                            Toast.makeText(context, R.string.fin_applet_download_applet_failed, Toast.LENGTH_SHORT).show();
                            FinAppAIDLRouter.instance.closeSplash(appId);
                        }

                        @Override
                        public void onSuccess(@Nullable Map<String, String> result) {
                            // Category and createdAt take the download's "appPath" and
                            // "appVersion". The record is saved before loading, so the next
                            // startApp finds the unpacked directory and takes the local path.
                            if (result != null) {
                                finApplet.setCategory(result.get("appPath"));
                                finApplet.setCreatedAt(result.get("appVersion"));
                                finApplet.setFileSize(System.currentTimeMillis());
                                saveAppletInfo(finApplet);
                                AppletLaunchInfo appletLaunchInfo = new AppletLaunchInfo();
                                appletLaunchInfo.setAppId(finApplet.getAppId());
                                appletLaunchInfo.setAppName(finApplet.getAuthor());
                                appletLaunchInfo.setAppPath(finApplet.getCategory());
                                appletLaunchInfo.setAppIcon(finApplet.getPath());
                                appletLaunchInfo.setAppVersion(finApplet.getIcon());
                                appletLaunchInfo.setAppLaunchPath(finApplet.getDownloadUrl());
                                appletLaunchInfo.setAppSource(finApplet.getUpdatedAt());
                                appletLaunchInfo.setAppDescription(finApplet.getName());
                                appletLaunchInfo.setAppPackageId(finApplet.getIconUrl());
                                appletLaunchInfo.setAppVersionCode(finApplet.getCreatedAt());
                                appletLaunchInfo.setLaunchParamsOwner(launchParams);
                                // loadApplet is always called with true here, whereas the local
                                // path passes whether an old package was deleted.
                                FinAppAIDLRouter.instance.loadApplet(appletLaunchInfo, true);

                            } else {
                                Toast.makeText(context, R.string.fin_applet_download_applet_failed, Toast.LENGTH_SHORT).show();
                                FinAppAIDLRouter.instance.closeSplash(appId);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The base path and distDir are joined by plain string concatenation, with no separator added.
     * Any error from mkdirs is only printed.
     */
    private void createDistDir(final Context context, final String distDir) {
        distPath = AppletFileUtils.getBasePath(context) + distDir;
        File file = new File(distPath);
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        FinAppTrace.logDebug(TAG, "FinAppletManagerImpl: distPath " + distPath);
    }

    public String getDistPath() {
        return distPath;
    }


    private static final String TAG = "FinAppManager";

    /**
     * 初始化路径等
     */
    @SuppressLint("CheckResult")
    public void initDistPath(final Context context, final String distDir) {
        createDistDir(context, distDir);
    }

    /**
     * getApplet is called on the calling thread. The local path is taken only when a record exists
     * and the directory named by its category is present. In every other case the applet is
     * downloaded again.
     */
    public void startApp(@NotNull Context context, @NotNull String appId, @Nullable AppletLaunchInfo.LaunchParams launchParams) {
        AppletRepository appletEnv = FinAppClient.instance.getAppletEnv();
        FinApplet finApplet = appletEnv.getApplet(appId);
        File file = null;
        if (finApplet != null) {
            String category = finApplet.getCategory();
            file = new File(category);
        }
        if (finApplet != null && file.exists()) {
            updateAndStartApp(context, appId, launchParams, finApplet);
        } else {
            downloadAndStartApp(context, appId, launchParams);
        }
    }

    /**
     * A null path yields null parameters, so startApp opens the applet's default entry.
     */
    public void startAppWithPath(@NotNull Context context, @NotNull String appId, @Nullable String path) {
        Map<String, String> appletParams = null;
        if (path != null) {
            appletParams = new HashMap<>();
            appletParams.put("path", path);
        }
        startAppWithParams(context, appId, appletParams);
    }

    /**
     * Only the "path", "query" and "scene" keys are read, and any other entries are ignored. Both
     * a null map and an empty map launch with null LaunchParams.
     */
    public void startAppWithParams(@NotNull Context context, @NotNull String appId, @Nullable Map<String, String> appletParams) {
        if (appletParams != null && !appletParams.isEmpty()) {
            AppletLaunchInfo.LaunchParams launchParams = new AppletLaunchInfo.LaunchParams(appletParams.get("path"),
                    appletParams.get("query"),
                    appletParams.get("scene"));
            startApp(context, appId, launchParams);
        } else {
            startApp(context, appId, null);
        }
    }

    public void openApplet(@NotNull Context context, @NotNull String appId) {
        startAppWithPath(context, appId, null);
    }
}
