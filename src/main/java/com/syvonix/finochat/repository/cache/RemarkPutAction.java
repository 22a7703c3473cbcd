/*
 * Rx completion action that writes one remark into RemarkManager's cache under the given user ID,
 * replacing any earlier entry. putRemark attaches it with doOnComplete, so it runs only after the
 * API update succeeds.
 */
package com.syvonix.finochat.repository.cache;

import com.syvonix.finochat.model.contact.Remark;

import io.reactivex.functions.Action;

final class RemarkPutAction implements Action {
    final Remark remark;
    final String userId;

    RemarkPutAction(Remark remark, String userId) {
        this.remark = remark;
        this.userId = userId;
    }

    @Override
    public final void run() {
        RemarkManager.getRemarks(RemarkManager.instance).put(userId, remark);
    }
}
