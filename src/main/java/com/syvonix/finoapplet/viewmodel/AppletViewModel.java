/*
 * Keeps two applet lists for observers: myApplets, filled from the helper's favorite applets, and
 * usedApplets, filled from getAllApplets. Each load or remove method builds an RxJava chain,
 * passes it through asyncIO and subscribes. The success callback replaces the whole list with
 * setValue, which needs delivery on the main thread. Each failure goes to a stateless singleton
 * handler that only logs, leaving the previous list in place. The returned Disposables are
 * dropped, so nothing here cancels a pending call when the ViewModel is cleared.
 */
package com.syvonix.finoapplet.viewmodel;

import android.annotation.SuppressLint;
import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;

import com.syvonix.finoapplet.finoappletapi.Applet;
import com.syvonix.finoapplet.search.AppletSearchHelper;
import com.syvonix.finochat.util.AppLogger;
import com.syvonix.finochat.util.RxExtensionsKt;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;

public final class AppletViewModel extends AndroidViewModel {
    public static final Companion Companion = new Companion();

    @NotNull
    private final MutableLiveData<List<Applet>> myApplets = new MutableLiveData<>();
    @NotNull
    private final MutableLiveData<List<Applet>> usedApplets = new MutableLiveData<>();

    public AppletViewModel(@NotNull Application application) {
        super(application);
    }

    @SuppressLint("CheckResult")
    public final void removeAppletAndRefreshMy(@NotNull String id) {

        // removeMyApplet is a Completable, so andThen subscribes to getFavoriteApplets only after
        // it completes. If the removal errors, the favorites are not reloaded and
        // RemoveMyAppletErrorHandler logs instead.
        RxExtensionsKt.asyncIO(AppletSearchHelper.INSTANCE.removeMyApplet(id)
                .andThen(AppletSearchHelper.INSTANCE.getFavoriteApplets()))
                .subscribe(new Consumer<List<Applet>>() {
                    @Override
                    public void accept(List<Applet> applets) {

                        myApplets.setValue(applets);
                    }
                }, RemoveMyAppletErrorHandler.INSTANCE);
    }

    /**
     * Logs failures of removeAppletAndRefreshMy under the operation label removeAppletFromMy; one
     * shared instance serves every call.
     */
    private static final class RemoveMyAppletErrorHandler<T> implements Consumer<Throwable> {
        static final RemoveMyAppletErrorHandler INSTANCE = new RemoveMyAppletErrorHandler();

        private RemoveMyAppletErrorHandler() {
            super();
        }

        @Override
        public final void accept(Throwable it) {
            AppLogger.logger.logErrorWithThrowable("AppletViewModel", "removeAppletFromMy", it);
        }
    }

    @NotNull
    public final MutableLiveData<List<Applet>> getMyApplets() {
        return myApplets;
    }

    @SuppressLint("CheckResult")
    public final void loadMyApplets() {
        // No removal step here: the favorites list replaces myApplets on success, and on error the
        // old value stays while the handler logs under getMyApplets.
        RxExtensionsKt.asyncIO(AppletSearchHelper.INSTANCE.getFavoriteApplets())
                .subscribe(new Consumer<List<Applet>>() {
                    @Override
                    public void accept(List<Applet> applets) {

                        myApplets.setValue(applets);
                    }
                }, MyAppletsErrorHandler.INSTANCE);
    }

    private static final class MyAppletsErrorHandler<T> implements Consumer<Throwable> {
        static final MyAppletsErrorHandler INSTANCE = new MyAppletsErrorHandler();

        private MyAppletsErrorHandler() {
            super();
        }

        @Override
        public final void accept(Throwable it) {
            AppLogger.logger.logErrorWithThrowable("AppletViewModel", "getMyApplets", it);
        }
    }

    @NotNull
    public final MutableLiveData<List<Applet>> getUsedApplets() {
        return usedApplets;
    }

    @SuppressLint("CheckResult")
    public final void removeAppletAndRefreshUsed(@NotNull String id) {

        // getAllApplets returns a list directly, so fromCallable defers that call until andThen
        // subscribes after the removal completes. Calling it eagerly would read the list before
        // the removal happened.
        RxExtensionsKt.asyncIO(AppletSearchHelper.INSTANCE.removeMyApplet(id)
                .andThen(Single.fromCallable((Callable<List<Applet>>) new Callable<List<Applet>>() {
                    @Override
                    public List<Applet> call() {
                        return AppletSearchHelper.INSTANCE.getAllApplets();
                    }
                })))
                .subscribe(new Consumer<List<Applet>>() {
                    @Override
                    public void accept(List<Applet> applets) {

                        usedApplets.setValue(applets);
                    }
                }, RemoveMyAppletFailureHandler.INSTANCE);
    }

    /**
     * Uses the same removeAppletFromMy label as RemoveMyAppletErrorHandler, so log lines from the
     * two remove-and-refresh paths carry the same operation name.
     */
    private static final class RemoveMyAppletFailureHandler<T> implements Consumer<Throwable> {
        static final RemoveMyAppletFailureHandler INSTANCE = new RemoveMyAppletFailureHandler();

        private RemoveMyAppletFailureHandler() {
            super();
        }

        @Override
        public final void accept(Throwable it) {
            AppLogger.logger.logErrorWithThrowable("AppletViewModel", "removeAppletFromMy", it);
        }
    }

    @SuppressLint("CheckResult")
    public final void removeUsedApplet(@NotNull String id) {

        // Unlike removeAppletAndRefreshUsed, this calls removeFavorite directly on the calling
        // thread before the chain is built, so the reload starts only after it returns. An
        // exception from it reaches the caller, not RemoveUsedAppletErrorHandler.
        AppletSearchHelper.INSTANCE.removeFavorite(id);
        // fromCallable moves the getAllApplets call into the asyncIO chain instead of running it
        // while the chain is being built.
        RxExtensionsKt.asyncIO(Single.fromCallable((Callable<List<Applet>>) new Callable<List<Applet>>() {
            public List<Applet> call() {
                return AppletSearchHelper.INSTANCE.getAllApplets();
            }
        }))
                .subscribe(new Consumer<List<Applet>>() {
                    public void accept(List<Applet> list) {

                        usedApplets.setValue(list);
                    }
                }, RemoveUsedAppletErrorHandler.INSTANCE);

    }

    private static final class RemoveUsedAppletErrorHandler<T> implements Consumer<Throwable> {
        static final RemoveUsedAppletErrorHandler INSTANCE = new RemoveUsedAppletErrorHandler();

        private RemoveUsedAppletErrorHandler() {
            super();
        }

        @Override
        public final void accept(Throwable it) {
            AppLogger.logger.logErrorWithThrowable("AppletViewModel", "removeAppletFromUsed", it);
        }
    }

    @SuppressLint("CheckResult")
    public final void loadUsedApplets() {

        // Same reload as the used-applet remove paths, without a removal step; failures log under
        // getUsedApplets.
        RxExtensionsKt.asyncIO(Single.fromCallable((Callable<List<Applet>>) new Callable<List<Applet>>() {
            public List<Applet> call() {
                return AppletSearchHelper.INSTANCE.getAllApplets();
            }
        }))
                .subscribe(new Consumer<List<Applet>>() {
                    public void accept(List<Applet> list) {

                        usedApplets.setValue(list);
                    }
                }, UsedAppletsErrorHandler.INSTANCE);
    }

    private static final class UsedAppletsErrorHandler<T> implements Consumer<Throwable> {
        static final UsedAppletsErrorHandler INSTANCE = new UsedAppletsErrorHandler();

        private UsedAppletsErrorHandler() {
            super();
        }

        @Override
        public final void accept(Throwable it) {
            AppLogger.logger.logErrorWithThrowable("AppletViewModel", "getUsedApplets", it);
        }
    }

    /**
     * Empty holder with a private constructor; the static Companion field is its only instance.
     */
    public static final class Companion {

        private Companion() {
        }
    }
}
