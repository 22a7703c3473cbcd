/*
 * Singleton Callable that reads whether notifications are enabled from the account manager held by
 * ServiceLocator. SettingViewModel.observeNotificationEnabled wraps it with
 * Observable.fromCallable, so the lookup runs anew on each subscription rather than once at
 * creation.
 */
package com.syvonix.finochat.mine.viewmodel;

import com.syvonix.finochat.sdk.IAccountManager;
import com.syvonix.finochat.services.ServiceLocator;

import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.Callable;

final class NotificationStateReader<V> implements Callable {
    public static final NotificationStateReader INSTANCE = new NotificationStateReader();

    public final boolean readNotificationEnabled() {
        ServiceLocator serviceFactory = ServiceLocator.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceFactory.getInstance()");
        IAccountManager accountManager = serviceFactory.getAccountManager();
        Intrinsics.checkExpressionValueIsNotNull(accountManager, "ServiceFactory.getInstance().accountManager");
        return accountManager.isNotificationEnabled();
    }

    /**
     * Boxes the boolean result into a Boolean to meet the Callable contract.
     */
    public Object call() {
        return this.readNotificationEnabled();
    }
}
