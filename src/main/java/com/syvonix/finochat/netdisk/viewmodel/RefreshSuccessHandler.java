/*
 * Publishes a reloaded list to files. It uses setValue, which LiveData allows only on the main
 * thread, unlike the postValue calls elsewhere, so it depends on the reload delivering there.
 */
package com.syvonix.finochat.netdisk.viewmodel;

import com.syvonix.finochat.model.space.SpaceFile;

import io.reactivex.functions.Consumer;

import java.util.List;

final class RefreshSuccessHandler implements Consumer {
    final RefreshAction action;

    RefreshSuccessHandler(RefreshAction action) {
        this.action = action;
    }

    public final void onSuccess(List<SpaceFile> it) {
        this.action.viewModel.getFiles().setValue(it);
    }

    @Override
    public void accept(Object o) {
        onSuccess((List) o);
    }
}
