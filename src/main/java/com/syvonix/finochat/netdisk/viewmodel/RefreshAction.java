/*
 * Subscribes once per call to the database-loading Single. Success publishes the list, failure is
 * logged and posted, and either way the complete handler then clears loading. refresh runs this
 * after the server sync, whether that sync succeeded or failed.
 */
package com.syvonix.finochat.netdisk.viewmodel;

import com.syvonix.finochat.util.RxExtensionsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Reloads the files of the current space type from the local database and publishes them.
 */
final class RefreshAction extends Lambda implements Function0 {
    final FileViewModel viewModel;

    RefreshAction(FileViewModel viewModel) {
        super(0);
        this.viewModel = viewModel;
    }

    public final void execute() {
        RxExtensionsKt.asyncIO(FileViewModel.filesSingleOf(this.viewModel))
                .doFinally(new RefreshCompleteHandler(this))
                .subscribe(new RefreshSuccessHandler(this), new RefreshErrorHandler(this));
    }

    @Override
    public Object invoke() {
        this.execute();
        return Unit.INSTANCE;
    }
}
