/*
 * Runs from doFinally when the reload ends in success, error or disposal, and posts loading false
 * only if this refresh chose to show loading.
 */
package com.syvonix.finochat.netdisk.viewmodel;

import io.reactivex.functions.Action;

final class RefreshCompleteHandler implements Action {
    final RefreshAction action;

    RefreshCompleteHandler(RefreshAction action) {
        this.action = action;
    }

    @Override
    public final void run() {
        if (this.action.viewModel.isShowingLoading()) {
            this.action.viewModel.getLoading().postValue(false);
        }
    }
}
