/*
 * View model for the settings screen that wraps account-manager operations from ServiceLocator in
 * RxJava types. Cache size and cache clearing go through asynchronous FinoCallBack callbacks,
 * while notification state is read or written directly. The create-based streams start their
 * account-manager call on each subscription, whereas updateNotificationEnabled acts as soon as it
 * is called.
 */
package com.syvonix.finochat.mine.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.content.Context;

import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.sdk.FinoCallBack;
import com.syvonix.finochat.sdk.IAccountManager;
import com.syvonix.finochat.sdk.SimpleCallBack;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.FileSizeFormatter;

import kotlin.jvm.internal.Intrinsics;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SettingViewModel extends AndroidViewModel {

    public SettingViewModel(@NotNull Application application) {
        super(application);
        Intrinsics.checkParameterIsNotNull(application, "application");
    }

    @NotNull
    public final Observable<String> observeCacheSize(@NotNull final BaseActivity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Observable<String> observable = Observable.create(new ObservableOnSubscribe<String>() {
            public final void subscribe(final ObservableEmitter<String> emitter) {
                Intrinsics.checkParameterIsNotNull(emitter, "emitter");
                ServiceLocator serviceFactory = ServiceLocator.getInstance();
                Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceFactory.getInstance()");
                serviceFactory.getAccountManager().getCacheSize((Context)activity, (FinoCallBack)(new SimpleCallBack<Long>() {
                    public void onSuccess(Long info) {
                        this.onCacheSize(info);
                    }

                    public void onCacheSize(@Nullable Long cacheSize) {
                        if (cacheSize != null) {
                            long size = cacheSize.longValue();
                            emitter.onNext(FileSizeFormatter.formatSize(size));
                        }

                    }
                }));
            }
        });
        Intrinsics.checkExpressionValueIsNotNull(observable, "Observable.create<String\u2026\n            })\n        }");
        return observable;
    }

    @NotNull
    public final Observable<Boolean> updateNotificationEnabled(boolean enable) {
        IAccountManager accountManager = ServiceLocator.getInstance().getAccountManager();
        Intrinsics.checkExpressionValueIsNotNull(accountManager, "ServiceFactory.getInstance().accountManager");
        accountManager.setNotificationEnabled(enable);
        Observable<Boolean> observable = Observable.just(enable);
        Intrinsics.checkExpressionValueIsNotNull(observable, "Observable.just(enable)");
        return observable;
    }

    @NotNull
    public final Single<Boolean> clearCache(@NotNull final BaseActivity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Single<Boolean> single = Single.create(new SingleOnSubscribe<Boolean>() {
            public final void subscribe(final SingleEmitter<Boolean> emitter) {
                Intrinsics.checkParameterIsNotNull(emitter, "emitter");
                ServiceLocator serviceFactory = ServiceLocator.getInstance();
                Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceFactory.getInstance()");
                serviceFactory.getAccountManager().clearCacheSize((Context)activity, (FinoCallBack)(new SimpleCallBack() {
                    public void onSuccess(Object info) {
                        // The cleared callback carries no usable value; info is cast to Void and
                        // ignored.
                        this.onCacheCleared((Void)info);
                    }

                    public void onError(int errorCode, @Nullable String errorMessage) {
                        emitter.onSuccess(false);
                    }

                    public void onCacheCleared(@Nullable Void aVoid) {
                        emitter.onSuccess(true);
                    }
                }));
            }
        });
        Intrinsics.checkExpressionValueIsNotNull(single, "Single.create<Boolean> {\u2026\n            })\n        }");
        return single;
    }

    @NotNull
    public final Observable<Boolean> observeNotificationEnabled() {
        Observable<Boolean> observable = Observable.fromCallable((Callable)NotificationStateReader.INSTANCE);
        Intrinsics.checkExpressionValueIsNotNull(observable, "Observable.fromCallable \u2026r.isNotificationEnabled }");
        return observable;
    }
}
