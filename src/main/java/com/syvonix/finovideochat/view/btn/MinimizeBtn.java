/*
 * Minimize button: a click asks the shared CallManager to finish the single call by the bound
 * call's id. When no call is set, it passes null.
 */
package com.syvonix.finovideochat.view.btn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.syvonix.finovideochat.R;
import com.syvonix.finovideochat.widget.manager.CallManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.call.IMXCall;

public final class MinimizeBtn extends RelativeLayout {
    private IMXCall call;

    public final void setCall(@Nullable IMXCall call) {
        this.call = call;
    }

    public MinimizeBtn(@NotNull Context context, @NotNull AttributeSet attrs) {
        super(context, attrs);
        this.inflate(context, R.layout.layout_minimize_btn, (ViewGroup) this);
        this.setOnClickListener((OnClickListener) (new OnClickListener() {
            public final void onClick(View it) {
                CallManager callManager = CallManager.instance;
                IMXCall currentCall = MinimizeBtn.this.call;
                // The call id is taken at click time, so a call set after construction is
                // honoured.
                callManager.finishSingleCall(currentCall != null ? currentCall.getCallId() : null);
            }
        }));
    }
}
