/*
 * Hang-up button: a click ends the bound call with the reason "user hangup". With no call bound, a
 * click does nothing, and the button stays clickable either way.
 */
package com.syvonix.finovideochat.view.btn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.syvonix.finovideochat.R;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.call.IMXCall;

public final class HangUpBtn extends ActionBtn {

    @Override
    public void performAction() {
        IMXCall call = this.getCall();
        if (call != null) {
            call.hangup("user hangup");
        }
    }

    private HashMap _$_findViewCache5;

    /**
     * Keeps its own cache map, separate from the maps in ActionBtn and CallControlBase.
     */
    @Override
    public View _$_findCachedViewById(int viewId) {
        if (this._$_findViewCache5 == null) {
            this._$_findViewCache5 = new HashMap();
        }

        View view = (View) this._$_findViewCache5.get(Integer.valueOf(viewId));
        if (view == null) {
            view = this.findViewById(viewId);
            this._$_findViewCache5.put(Integer.valueOf(viewId), view);
        }

        return view;
    }

    /**
     * The hang-up icon is set through super(); only the label is set here, after inflation.
     */
    public HangUpBtn(@NotNull Context context, @NotNull AttributeSet attrs) {

        super((Context) context, (AttributeSet) attrs, (int) R.drawable.v_video_ico_hangup);
        ((TextView) this._$_findCachedViewById(R.id.pictureTextBtn_label)).setText(R.string.finovideochat_hangup);
    }


}
