/*
 * Implements the applet service that the host app reaches through the ARouter path on the class,
 * bridging the current chat session to FinAppClient and to AppletSearchHelper. initialize builds
 * the client config from the app options and the session credentials. startApplet asks for fine
 * location and reports through LocationStarter or PermissionDeniedHandler. openApplet shares a
 * dialog ref and a subscription ref with the consumer classes of this package while it polls for
 * an enterable room and then navigates. Listing, favorites and removal are delegated to the search
 * helper.
 */
package com.syvonix.finoapplet.service.impl;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finoapplet.R;
import com.syvonix.finoapplet.finoappletapi.AppletListener;
import com.syvonix.finoapplet.finoappletapi.AppletService;
import com.syvonix.finoapplet.search.AppletSearchHelper;
import com.syvonix.finochat.modules.common.FragmentContainerActivity;
import com.syvonix.finochat.repository.image.ImageLoaders;
import com.syvonix.finochat.services.ISdkVersion;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.PermissionUtils;
import com.syvonix.finochat.util.RxExtensionsKt;
import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.utility.views.LoadingDialog;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Ref;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Route(path = "/finoapplet/appletService")
public final class AppletServiceImpl implements AppletService {

    /**
     * Companion holds no state or methods.
     */
    public static final Companion Companion = new Companion(null);

    public AppletServiceImpl() {
    }

    /**
     * Each entry re-reads the current session from ServiceLocator, so the values come from
     * whichever session is current at the moment of this call. Only the nickname has a fallback,
     * becoming "" when displayname is null; the other values are passed as they come.
     */
    @NotNull
    @Override
    public Map<String, String> getSettings() {
        return MapsKt.mapOf(
                TuplesKt.to("userId", ServiceLocator.getInstance().getSessionManager().getCurrentSession().getMyUserId()),// 当前登录的用户ID
                TuplesKt.to("nickName", ServiceLocator.getInstance().getSessionManager().getCurrentSession().getMyUser().displayname != null ? ServiceLocator.getInstance().getSessionManager().getCurrentSession().getMyUser().displayname : ""),// 用户昵称
                TuplesKt.to("jwt", ServiceLocator.getInstance().getSessionManager().getCurrentSession().getCredentials().authorization),// Authorization
                TuplesKt.to("accessToken", ServiceLocator.getInstance().getSessionManager().getCurrentSession().getCredentials().accessToken),// accessToken
                TuplesKt.to("avatarUrl", ImageLoaders.userAvatarLoader().avatarUrl(ServiceLocator.getInstance().getSessionManager().getCurrentSession().getMyUserId()))// 当前登录用户的头像
        );
    }

    /**
     * Reads the app key, API URL and prefix from the options, and the authorization, access token
     * and user id from the session, once, at this call; the two flags come from the caller.
     * NoopCallback discards the init result, so a failed init is not reported here.
     */
    @Override
    public void initialize(@NotNull Application app, boolean debuggable,
                           boolean enableCache) {
        FinAppConfig config = new FinAppConfig.Builder()
                .setAppKey(ServiceLocator.getInstance().getOptions().getAppKey())
                .setApiUrl(ServiceLocator.getInstance().getOptions().getApiURL())
                .setApiPrefix(ServiceLocator.getInstance().getOptions().getApiPrefix())
                .setAuthorization(ServiceLocator.getInstance().getSessionManager().getCurrentSession().getCredentials().authorization)
                .setAccessToken(ServiceLocator.getInstance().getSessionManager().getCurrentSession().getCredentials().accessToken)
                .setUserId(ServiceLocator.getInstance().getSessionManager().getCurrentSession().getMyUserId())
                .setDebuggable(debuggable)
                .setEnableCache(enableCache)
                .build();
        FinAppClient
                .INSTANCE
                .init(app, config, new NoopCallback());
    }

    /**
     * Does nothing; all client setup happens in initialize.
     */
    @Override
    public void init(@Nullable Context context) {
    }

    /**
     * The context is cast to Activity, so a non-Activity context throws ClassCastException before
     * any permission is requested. A grant runs LocationStarter, which reports one fix to the
     * listener; a denial runs PermissionDeniedHandler, which calls onFailure.
     */
    @Override
    public void startApplet(@NotNull final Context context, @NotNull final AppletListener listener) {
        PermissionUtils.requestPermissions((Activity) context,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new LocationStarter(context, listener),
                null,
                new PermissionDeniedHandler(listener),
                null,
                20,
                null);
    }

    @Override
    public void openApplet(@NotNull Context context, @NotNull String roomId) {
        // Kept in a Ref so DismissDialogAction can read it when the stream ends. It stays null for
        // a non-Activity context, and dismissing then does nothing.
        final Ref.ObjectRef<LoadingDialog> dialogRef = new Ref.ObjectRef();
        dialogRef.element = (LoadingDialog) null;
        if (context instanceof Activity) {
            String progressMsg = context.getString(R.string.fc_is_loading);
            dialogRef.element = new LoadingDialog(context, progressMsg);
            dialogRef.element.show();
        }

        // Gives the success and error consumers access to the subscription from inside the stream.
        // The first tick that passes the filter navigates and disposes, and an error also
        // disposes.
        final Ref.ObjectRef<Disposable> disposableRef = new Ref.ObjectRef<>();
        disposableRef.element = (Disposable) null;

        // 每100毫秒轮询一次（最多100次），直到房间可以进入
        Observable<Long> observable = Observable.intervalRange(0, 100, 0, 100, TimeUnit.MILLISECONDS, Schedulers.io())
                .filter(new RoomExistsPredicate<Long>(roomId));
        // The ref is assigned only after subscribe returns, so a tick arriving before then finds
        // it null and cannot dispose. Disposing dismisses the dialog. Polling covers about 10
        // seconds in total; if the room never becomes enterable the stream completes without
        // navigating, and the completion hook dismisses the dialog then.
        disposableRef.element = RxExtensionsKt.observableIoMain(observable)
                .doOnDispose(new DismissDialogAction(dialogRef))
                .doOnComplete(new DismissDialogAction(dialogRef))
                .subscribe(new NavigateToRoomConsumer<Long>(disposableRef, roomId, context),
                        new ErrorConsumer<Throwable>(disposableRef));
    }

    /**
     * Opens a file preview without FinAppClient: path and fileExt go into a Bundle under those
     * keys for the fragment at the tbsReaderFragment route, shown in FragmentContainerActivity
     * with a fixed title.
     */
    @Override
    public void openAppletWithPath(@NotNull Context context, @NotNull String path, @NotNull String fileExt) {
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        bundle.putString("fileExt", fileExt);
        FragmentContainerActivity.Companion.startFragmentByRouter(context, "/common/tbsReaderFragment", "文件预览", bundle);
    }

    /**
     * Each call adds a new AppletDrawerView built with the drawer's own context; calling it twice
     * leaves two views in the container.
     */
    @Override
    public void attachView(@NotNull DrawerLayout drawerLayout, @NotNull ViewGroup drawerViewContainer) {
        Context context = drawerLayout.getContext();
        drawerViewContainer.addView(new com.syvonix.finoapplet.view.AppletDrawerView(context, drawerLayout));
    }

    /**
     * An applet counts as installed exactly when AppletSearchHelper reports it as a favorite.
     */
    @Override
    public boolean isAppletInstalled(@NotNull String appId) {
        return AppletSearchHelper.INSTANCE.isFavorite(appId);
    }

    /**
     * Returns the helper's full list synchronously, while fetchApplets below returns only
     * favorites, as a Single.
     */
    @NotNull
    @Override
    public List<com.syvonix.finoapplet.finoappletapi.Applet> getApplets() {
        return AppletSearchHelper.INSTANCE.getAllApplets();
    }

    /**
     * Clears the applet's history item in the search helper; FinAppClient is not called.
     */
    @Override
    public void removeApplet(@NotNull String appId) {
        AppletSearchHelper.INSTANCE.clearHistoryItem(appId);
    }

    @NotNull
    @Override
    public Single<List<com.syvonix.finoapplet.finoappletapi.Applet>> fetchApplets() {
        return AppletSearchHelper.INSTANCE.getFavoriteApplets();
    }

    /**
     * Looks up the ISdkVersion provider through ARouter by interface type on every call.
     */
    @NotNull
    @Override
    public String getSdkVersion() {
        return ARouter.getInstance().navigation(ISdkVersion.class).getSdkVersion();
    }

    @Override
    public void release() {
        FinAppClient.INSTANCE.releaseIpc();
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
