/*
 * Button that toggles the bound call between the rear and front cameras on each click. It inflates
 * its own layout and does nothing while no call is set.
 */
package com.syvonix.finovideochat.view.btn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.syvonix.finovideochat.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.call.IMXCall;

public final class CameraConversion extends RelativeLayout {
    private IMXCall call;

    public final void setCall(@Nullable IMXCall call) {
        this.call = call;
    }

    public CameraConversion(@NotNull Context context, @NotNull AttributeSet attrs) {
        super(context, attrs);
        this.inflate(context, R.layout.layout_camera_conversion_btn, (ViewGroup) this);
        this.setOnClickListener((OnClickListener) (new OnClickListener() {
            public final void onClick(View it) {
                // The call is read when the click happens, so a call set after construction is the
                // one that is used.
                IMXCall currentCall = CameraConversion.this.call;
                if (currentCall != null) {
                    currentCall.switchRearFrontCamera();
                }

            }
        }));
    }
}
