/*
 * Shows a toast on the callback's activity with the failure detail in parentheses after the
 * cannot_start_call text, so a message "timeout" ends the toast with " (timeout)".
 */
package com.syvonix.finochat.finocontacts.contact.relationship.profile.views;

import com.syvonix.finochat.finocontacts.R;

import org.jetbrains.anko.ToastsKt;

final class CallErrorToast implements Runnable {
    final IpCallCallback callback;
    final String message;

    CallErrorToast(IpCallCallback callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public final void run() {
        ToastsKt.toast(this.callback.activity, this.callback.activity.getString(R.string.cannot_start_call) + " (" + this.message + ')');
    }
}
