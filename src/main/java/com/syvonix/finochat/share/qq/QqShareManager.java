/*
 * Shares local images, web pages and Qzone posts through the QQ SDK. A static initializer builds
 * one SDK handle from the configured app id and the application context, so the service locator
 * must be ready before the class is first used. Each public method passes a closure to
 * runIfQqReady, which runs it only when QQ is installed and an app id is set, and otherwise shows
 * a toast. The closure fills a Bundle and sends it with a new QqShareCallback.
 */
package com.syvonix.finochat.share.qq;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.share.R;
import com.syvonix.finochat.util.AppUtils;
import com.tencent.tauth.Tencent;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import java.util.ArrayList;

import org.jetbrains.anko.ToastsKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class QqShareManager {

    public static final QqShareManager INSTANCE = new QqShareManager();

    /**
     * Created once in the static initializer and reused by every share call; it is bound to the
     * application context, not to an activity.
     */
    private static final Tencent qqApi;

    private QqShareManager() {
    }

    static {
        FinoChatOption finoChatOption = ServiceLocator.getInstance().getOptions();
        String qqAppId = finoChatOption.getShareParams().qqAppId;
        ISessionManager manager = ServiceLocator.getInstance().getSessionManager();
        Context application = manager.getApplicationContext();
        // The app id is read here without any check, so a missing or blank id still reaches the
        // SDK; runIfQqReady checks it again before every share.
        qqApi = Tencent.createInstance(qqAppId, application);
    }

    private void runIfQqReady(Function0<Unit> function) {
        // The install check comes first, so when QQ is missing and the app id is also blank the
        // user only sees the not-installed toast.
        if (!qqApi.isQQInstalled(ServiceLocator.getInstance().getSessionManager().getApplicationContext())) {
            ISessionManager manager = ServiceLocator.getInstance().getSessionManager();
            Context context = manager.getApplicationContext();
            ToastsKt.toast(context, R.string.fino_share_qq_not_installed);
        } else {
            String qqAppId = ServiceLocator.getInstance().getOptions().getShareParams().qqAppId;
            // Blank includes whitespace-only ids, so an id of three spaces is treated as not
            // configured and the closure never runs.
            if (qqAppId == null || StringsKt.isBlank(qqAppId)) {
                ISessionManager manager = ServiceLocator.getInstance().getSessionManager();
                Context context = manager.getApplicationContext();
                ToastsKt.toast(context, R.string.fino_share_qq_app_id_not_configured);
            } else {
                function.invoke();
            }
        }
    }

    public final void shareLocalImage(
            @NotNull final Activity activity,
            @NotNull final String imageUrl
    ) {
        runIfQqReady(new Function0<Unit>() {

            @Override
            public Unit invoke() {
                shareLocalImage();
                return Unit.INSTANCE;
            }

            private void shareLocalImage() {
                Bundle bundle = new Bundle();
                // The request type and cflag are fixed literals; the image path goes under the
                // local-image key with the host app name attached.
                bundle.putInt("req_type", 5);
                bundle.putString("imageLocalUrl", imageUrl);
                bundle.putString("appName", AppUtils.getAppName(activity));
                bundle.putInt("cflag", 0);
                qqApi.shareToQQ(activity, bundle, new QqShareCallback());
            }

        });
    }

    public final void shareWebPage(
            @NotNull final Activity activity,
            @Nullable final String title,
            @Nullable final String summary,
            @Nullable final String targetUrl,
            @Nullable final String imageUrl
    ) {
        runIfQqReady(new Function0<Unit>() {

            @Override
            public Unit invoke() {
                share();
                return Unit.INSTANCE;
            }

            private void share() {
                Bundle bundle = new Bundle();
                bundle.putInt("req_type", 1);
                bundle.putString("title", title);
                bundle.putString("summary", summary);
                // The target page falls back to a built-in default when null or empty, while
                // title, summary and image may go to the SDK as null.
                bundle.putString("targetUrl", orDefaultUrl(targetUrl));
                bundle.putString("imageUrl", imageUrl);
                bundle.putString("appName", AppUtils.getAppName(activity));
                bundle.putInt("cflag", 0);
                qqApi.shareToQQ(activity, bundle, new QqShareCallback());
            }

        });
    }

    public final void shareImagesAndVideo(
            @NotNull final Activity activity,
            @Nullable final ArrayList<String> list,
            @Nullable final String videoPath,
            @Nullable final String extScene,
            @Nullable final String callBack
    ) {
        runIfQqReady(new Function0<Unit>() {

            @Override
            public Unit invoke() {
                share();
                return Unit.INSTANCE;
            }

            private void share() {
                Bundle bundle = new Bundle();
                bundle.putInt("req_type", 4);
                // A null image list or video path is stored as null in the bundle; the extra scene
                // and callback strings travel inside a nested extMap bundle.
                bundle.putStringArrayList("imageUrl", list);
                bundle.putString("videoPath", videoPath);
                Bundle extMap = new Bundle();
                extMap.putString("hulian_extra_scene", extScene);
                extMap.putString("hulian_call_back", callBack);
                bundle.putBundle("extMap", extMap);
                // Unlike the QQ message methods, this one publishes to Qzone.
                qqApi.publishToQzone(activity, bundle, new QqShareCallback());
            }

        });
    }

    /**
     * Image-and-text share to Qzone: title, summary, the page the share opens and its images.
     */
    public final void shareImageTextToQzone(
            @NotNull final Activity activity,
            @Nullable final ArrayList<String> imageUrls,
            @Nullable final String title,
            @Nullable final String summary,
            @Nullable final String targetUrl
    ) {
        runIfQqReady(new Function0<Unit>() {

            @Override
            public Unit invoke() {
                Bundle bundle = new Bundle();
                bundle.putInt("req_type", 1);
                bundle.putString("title", title);
                bundle.putString("summary", summary);
                // Same default-URL rule as shareWebPage, but no app name or cflag is added here
                // and images go in as a list.
                bundle.putString("targetUrl", orDefaultUrl(targetUrl));
                bundle.putStringArrayList("imageUrl", imageUrls);
                qqApi.shareToQzone(activity, bundle, new QqShareCallback());
                return Unit.INSTANCE;
            }

        });
    }

    @NotNull
    private String orDefaultUrl(
            @Nullable String url
    ) {
        // Only null and the empty string are replaced; a whitespace-only URL such as two spaces
        // has length 2 and is returned unchanged.
        if (url == null || url.length() == 0) {
            return "https://www.share-home.example/";
        } else {
            return url;
        }
    }

}
