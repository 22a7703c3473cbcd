/*
 * Observes call-state LiveData and sets the visibility of the on-ready button row; for an incoming
 * call it is the counterpart of the incoming row and appears once the call connects.
 */
package com.syvonix.finovideochat.widget.singlecall;

import android.arch.lifecycle.Observer;
import android.view.View;
import android.widget.RelativeLayout;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.call.IMXCall;

final class ReadyLayoutObserver<T> implements Observer<String> {

    final RelativeLayout layoutView;
    final AudioCallWidget widget;

    ReadyLayoutObserver(RelativeLayout layout, AudioCallWidget widget) {
        this.layoutView = layout;
        this.widget = widget;
    }

    @Override
    public final void onChanged(@Nullable String state) {
        RelativeLayout layout;
        IMXCall call;
        // An incoming call in a null, ended or any other state keeps the row INVISIBLE. A
        // missing call counts as outgoing and shows the row.
        byte visibility = View.INVISIBLE;
        // The label lets the matching cases jump straight to setVisibility; a non-matching case
        // just leaves the switch with visibility still INVISIBLE.
        chooseVisibility: {
            call = AudioCallWidget.viewModelOf(widget).getCall();
            if (Intrinsics.areEqual(call != null ? call.isIncoming() : null, (Object) true)) {
                if (state != null) {
                    switch (state.hashCode()) {
                        case 1322015527:
                            if (state.equals(IMXCall.CALL_STATE_ENDED)) {
                                visibility = View.INVISIBLE;
                                break chooseVisibility;
                            }
                            break;

                        // For an incoming call, only CONNECTED, checked with equals after the hash
                        // pre-filter, shows the row. Example: an incoming call in CONNECTED gives
                        // VISIBLE here, while the incoming row observer hides its row for the same
                        // state.
                        case 1831632118:
                            if (state.equals(IMXCall.CALL_STATE_CONNECTED)) {
                                visibility = View.VISIBLE;
                                break chooseVisibility;
                            }
                    }
                }
            } else {
                visibility = View.VISIBLE;
            }
        }

        layout = layoutView;
        layout.setVisibility(visibility);

    }

}
