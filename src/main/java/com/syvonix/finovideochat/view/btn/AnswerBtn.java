/*
 * Answer button: a click answers the bound call, if any, and then makes the button unclickable.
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

public final class AnswerBtn extends ActionBtn {

    @Override
    public void performAction() {
        IMXCall call = this.getCall();
        if (call != null) {
            call.answer();
        }
        // This runs even when no call is bound, so a tap before setCall still disables the button
        // for good.
        this.setClickable(false);
    }

    private HashMap _$_findViewCache;

    /**
     * Uses its own cache map, separate from the one in ActionBtn, so views cached by the parent
     * are looked up again here.
     */
    @Override
    public View _$_findCachedViewById(int viewId) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(Integer.valueOf(viewId));
        if (view == null) {
            view = this.findViewById(viewId);
            this._$_findViewCache.put(Integer.valueOf(viewId), view);
        }

        return view;
    }

    /**
     * By the time the label is set, super() has inflated the layout and set the answer icon.
     */
    public AnswerBtn(@NotNull Context context, @NotNull AttributeSet attrs) {
        super((Context) context, (AttributeSet) attrs, (int) R.drawable.v_voice_ico_answer_normal);
        ((TextView) this._$_findCachedViewById(R.id.pictureTextBtn_label)).setText(R.string.finovideochat_answer);
    }
}
