/*
 * Supplies the lazy initializer for the search helper's applet repository: invoking this
 * zero-argument function returns the shared FavoriteAppletRepositoryImpl singleton as an
 * AppletRepository.
 */
package com.syvonix.finoapplet.search;

import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.service.contract.AppletRepository;
import com.syvonix.lib.applet.favorite.store.FavoriteAppletRepositoryImpl;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

/**
 * Arity 0 lets Kotlin's lazy delegate in AppletSearchHelper take INSTANCE as its Function0, and
 * the delegate calls invoke once.
 */
final class AppletApiManagerProvider extends Lambda implements Function0 {
    public static final AppletApiManagerProvider INSTANCE = new AppletApiManagerProvider();

    AppletApiManagerProvider() {
        super(0);
    }

    @NotNull
    public final AppletRepository createAppletApiManager() {
        FinAppClient sdkClient = FinAppClient.INSTANCE;
            return (AppletRepository) FavoriteAppletRepositoryImpl.INSTANCE;
    }

    @Override
    public Object invoke() {
        return createAppletApiManager();
    }
}
