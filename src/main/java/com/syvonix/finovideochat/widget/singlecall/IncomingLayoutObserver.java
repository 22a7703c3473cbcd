/*
 * Observes call-state LiveData and sets the answer-and-refuse row's visibility, reading on each
 * change whether the view model's call is incoming.
 */
package com.syvonix.finovideochat.widget.singlecall;

import android.arch.lifecycle.Observer;
import android.view.View;
import android.widget.RelativeLayout;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.call.IMXCall;

/**
 * Shows the answer and refuse row only for an incoming call that has not yet connected or ended.
 */
final class IncomingLayoutObserver<T> implements Observer<String> {

    IncomingLayoutObserver(RelativeLayout layout, AudioCallWidget widget) {
        this.layoutView = layout;
        this.widget = widget;
    }

    @Override
    public final void onChanged(@Nullable String state) {
        RelativeLayout layoutView = IncomingLayoutObserver.this.layoutView;
        IMXCall call = AudioCallWidget.viewModelOf(IncomingLayoutObserver.this.widget).getCall();
        // A missing call counts as not incoming, which hides the row.
        boolean incoming = Intrinsics.areEqual(call != null ? call.isIncoming() : null, (Object) true);
        byte visible = View.VISIBLE;
        byte visibility;
        if (incoming) {
            visibility = visible;
            // A null state leaves the row visible for an incoming call; only ENDED or CONNECTED,
            // confirmed by equals after the hash pre-filter, hide it. Example: an incoming call in
            // any other state gives VISIBLE.
            if (state != null) {
                switch (state.hashCode()) {
                    case 1322015527:
                        if (state.equals(IMXCall.CALL_STATE_ENDED)) {
                            visibility = View.INVISIBLE;
                        }
                        break;
                    case 1831632118:
                        if (state.equals(IMXCall.CALL_STATE_CONNECTED)) {
                            visibility = View.INVISIBLE;
                        }
                        break;
                    default:
                        break;
                }
            }
        } else {
            visibility = View.INVISIBLE;
        }

        // INVISIBLE keeps the row's space in the layout, unlike GONE.
        layoutView.setVisibility(visibility);

    }

    final RelativeLayout layoutView;
    final AudioCallWidget widget;
}
