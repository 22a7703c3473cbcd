/*
 * Reject button for an incoming call: a click hangs up the bound call with the reason "Reject".
 * Unlike AnswerBtn, it stays clickable after a click.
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

public final class RefuseBtn extends ActionBtn {

    @Override
    public void performAction() {
        IMXCall call = this.getCall();
        if (call != null) {
            call.hangup("Reject");
        }


    }

    private HashMap _$_findViewCache6;

    /**
     * Keeps its own cache map, separate from the maps in ActionBtn and CallControlBase.
     */
    @Override
    public View _$_findCachedViewById(int viewId) {
        if (this._$_findViewCache6 == null) {
            this._$_findViewCache6 = new HashMap();
        }

        View view = (View) this._$_findViewCache6.get(Integer.valueOf(viewId));
        if (view == null) {
            view = this.findViewById(viewId);
            this._$_findViewCache6.put(Integer.valueOf(viewId), view);
        }

        return view;
    }

    /**
     * The refuse icon is set through super(); only the label is set here, after inflation.
     */
    public RefuseBtn(@NotNull Context context, @NotNull AttributeSet attrs) {
        super((Context) context, (AttributeSet) attrs, (int) R.drawable.v_voice_ico_refuse_normal);
        ((TextView) this._$_findCachedViewById(R.id.pictureTextBtn_label)).setText(R.string.finovideochat_refuse);
    }
}
