/*
 * Relays connectivity changes from the current session's NetworkConnectivityReceiver to listeners
 * the app registers. The constructor builds one receiver listener that passes each update to a
 * snapshot of the registered listeners. start() attaches that listener and stop() detaches it;
 * both do nothing when the session manager, the session or the receiver is missing.
 * isNetworkConnected reads the receiver directly and reports false when any of those is missing.
 */
package com.syvonix.finchat;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Context;

import com.syvonix.finochat.sdk.INetworkManager;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.listeners.IMXNetworkEventListener;
import org.gallarel.androidsdk.network.NetworkConnectivityReceiver;

@Route(path = "/finchat/networkManager")
public final class NetworkManagerImpl implements INetworkManager {
    /**
     * Duplicates are allowed, so a listener added twice hears each update twice, and one remove
     * call drops only its first entry.
     */
    private final ArrayList<INetworkManager.NetworkEventListener> networkEventListeners = new ArrayList();
    /**
     * A single instance, so stop() detaches exactly the listener that start() attached.
     */
    private IMXNetworkEventListener networkConnectionListener;

    public NetworkManagerImpl() {
        this.networkConnectionListener = (IMXNetworkEventListener)(new IMXNetworkEventListener() {
            @Override
            public final void onNetworkConnectionUpdate(boolean isConnected) {
                // Skips making the copy when nobody is listening.
                if (!networkEventListeners.isEmpty()) {
                    // Iterates over a copy, so a listener can add or remove listeners during its
                    // callback without upsetting the loop.
                    Iterator<INetworkManager.NetworkEventListener> iterator = new ArrayList<INetworkManager.NetworkEventListener>(networkEventListeners).iterator();

                    while(iterator.hasNext()) {
                        INetworkManager.NetworkEventListener listener = iterator.next();
                        listener.onNetworkConnectionUpdate(isConnected);
                    }
                }

            }
        });
    }

    @Override
    public void addNetworkEventListener(@Nullable NetworkEventListener listener) {
        // Null listeners are ignored.
        if (listener != null) {
            this.networkEventListeners.add(listener);
        }

    }

    @Override
    public boolean isNetworkConnected() {
        boolean connected;
        // Any missing link falls through to false; break lookup jumps past that fallback once the
        // receiver is found.
        lookup: {
            ServiceLocator serviceFactory = ServiceLocator.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceFactory.getInstance()");
            ISessionManager sessionManager = serviceFactory.getSessionManager();
            if (sessionManager != null) {
                MXSession session = sessionManager.getCurrentSession();
                if (session != null) {
                    NetworkConnectivityReceiver receiver = session.getNetworkConnectivityReceiver();
                    if (receiver != null) {
                        connected = receiver.isConnected();
                        break lookup;
                    }
                }
            }

            connected = false;
        }

        return connected;
    }

    @Override
    public void removeNetworkEventListener(@Nullable NetworkEventListener listener) {
        if (listener != null) {
            this.networkEventListeners.remove(listener);
        }

    }

    @Override
    public void start() {
        // The receiver is looked up afresh, so if the current session changes between start() and
        // stop(), stop() acts on the new session's receiver.
        ServiceLocator serviceFactory = ServiceLocator.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceFactory.getInstance()");
        ISessionManager sessionManager = serviceFactory.getSessionManager();
        if (sessionManager != null) {
            MXSession session = sessionManager.getCurrentSession();
            if (session != null) {
                NetworkConnectivityReceiver receiver = session.getNetworkConnectivityReceiver();
                if (receiver != null) {
                    receiver.addEventListener(this.networkConnectionListener);
                }
            }
        }

    }

    @Override
    public void stop() {
        ServiceLocator serviceFactory = ServiceLocator.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceFactory.getInstance()");
        ISessionManager sessionManager = serviceFactory.getSessionManager();
        if (sessionManager != null) {
            MXSession session = sessionManager.getCurrentSession();
            if (session != null) {
                NetworkConnectivityReceiver receiver = session.getNetworkConnectivityReceiver();
                if (receiver != null) {
                    receiver.removeEventListener(this.networkConnectionListener);
                }
            }
        }

    }

    @Override
    public void init(@Nullable Context context) {
    }
}
