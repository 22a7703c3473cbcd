/*
 * Backs the main conversation list and also tracks network connectivity. refreshSummaries skips a
 * reload when the time from ChatHelper.getLastId is very recent. Otherwise it loads the session's
 * room sections with NormalRoomSummariesLoader, flattens them with ConversationListMapper and
 * publishes the list; errors go to NormalLoadErrorLogger. connectionState is fed two ways:
 * refreshConnectionState posts the network manager's current status once, and a listener added by
 * registerNetworkListener posts every later change. That listener stays attached to the network
 * manager until unregisterNetworkListener removes it.
 */
package com.syvonix.finochat.conversation.viewmodel;

import android.annotation.SuppressLint;
import android.app.Application;
import android.arch.lifecycle.MutableLiveData;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finoapplet.finoappletapi.AppletService;
import com.syvonix.finochat.conversation.model.ConversationItemModel;
import com.syvonix.finochat.sdk.INetworkManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.ChatHelper;
import com.syvonix.finochat.util.RxExtensionsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;
import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.util.Log;

public final class NormalConversationsViewModel extends BaseConversationsViewModel {

    public static final Companion Companion = new Companion(null);

    private final AppletService appletService;
    /**
     * Holds the listener last created by registerNetworkListener so unregisterNetworkListener can
     * remove that exact instance; calling register again replaces this reference, and only the
     * latest listener can then be removed.
     */
    private INetworkManager.NetworkEventListener networkListener;

    @SuppressLint("CheckResult")
    @Override
    public void refreshSummaries() {
        Long lastId = ChatHelper.getLastId();
        // Skip the reload when the stored time lies within the last two seconds
        if (lastId != null) {
            // Example: a stored time 1,500 ms ago returns without loading, while 2,500 ms ago logs
            // the duration and reloads. A stored time in the future gives a negative duration and
            // also reloads, and a null value always reloads.
            long duration = System.currentTimeMillis() - lastId;
            if (0L <= duration && 2000 >= duration) {
                return;
            }
            Log.d("NormalConversationsVM", "duration " + duration);
        }
        // As in the invite model, fromCallable turns a missing session into a stream error rather
        // than a throw from this method.
        Observable observable = Observable.fromCallable((Callable) NormalRoomSummariesLoader.INSTANCE)
                .map((Function) ConversationListMapper.INSTANCE);
        Intrinsics.checkExpressionValueIsNotNull(observable, "Observable.fromCallable …      }\n                }");
        RxExtensionsKt.observableIoMain(observable)
                .subscribe(new Consumer() {
                    private final void publishConversations(List models) {
                        // Published with setValue, unlike the other view models, which use postValue.
                        NormalConversationsViewModel.this.getConversations().setValue(models);
                    }

                    @Override
                    public void accept(Object obj) {
                        this.publishConversations((List<? extends ConversationItemModel>) obj);
                    }
                }, NormalLoadErrorLogger.INSTANCE);
    }

    @NotNull
    private final MutableLiveData<Boolean> connectionState = new MutableLiveData<>();

    @NotNull
    public final MutableLiveData<Boolean> getConnectionState() {
        return connectionState;
    }

    /**
     * Reads the status once on demand; postValue lets this be called from any thread.
     */
    public final void refreshConnectionState() {
        MutableLiveData<Boolean> connectionState = this.connectionState;
        INetworkManager networkManager = ServiceLocator.getInstance().getNetworkManager();
        Intrinsics.checkExpressionValueIsNotNull(networkManager, "ServiceLocator.getInstance().networkManager");
        connectionState.postValue(networkManager.isNetworkConnected());
    }

    /**
     * Every change the network manager reports is posted to the same LiveData that
     * refreshConnectionState writes.
     */
    public final void registerNetworkListener() {
        networkListener = (INetworkManager.NetworkEventListener) (new INetworkManager.NetworkEventListener() {
            @Override
            public final void onNetworkConnectionUpdate(boolean online) {
                getConnectionState().postValue(online);
            }
        });
        ServiceLocator.getInstance().getNetworkManager()
                .addNetworkEventListener(networkListener);
    }

    public final void unregisterNetworkListener() {
        ServiceLocator.getInstance().getNetworkManager()
                .removeNetworkEventListener(networkListener);
    }

    public NormalConversationsViewModel(@NotNull Application application) {
        super(application);
        appletService = ARouter.getInstance().navigation(AppletService.class);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
