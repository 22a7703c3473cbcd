/*
 * Supplies the store of the session that is current when it runs. It is a no-argument function
 * object that the fragment's lazy store delegate calls once and then caches.
 */
package com.syvonix.finochat.netdisk.forward;

import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.store.IMXStore;

final class StoreLoader extends Lambda implements Function0 {
    public static final StoreLoader INSTANCE = new StoreLoader();

    StoreLoader() {
        super(0);
    }

    /**
     * Walks from the current session to its data handler and then to that handler's store on every
     * call; only the Lazy holding this function keeps the result.
     */
    public final IMXStore loadStore() {
        ServiceLocator serviceLocator = ServiceLocator.getInstance();
        ISessionManager sessionManager = serviceLocator.getSessionManager();
        MXSession session = sessionManager.getCurrentSession();
        MXDataHandler dataHandler = session.getDataHandler();
        return dataHandler.getStore();
    }

    @Override
    public Object invoke() {
        return this.loadStore();
    }
}
