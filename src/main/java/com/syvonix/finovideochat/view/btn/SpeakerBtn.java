/*
 * Display for the hands-free button. bindCall picks the video or voice icon pair and sets the
 * label, and setSpeakerState shows the selected or normal icon of the current pair. No click
 * listener is set here.
 */
package com.syvonix.finovideochat.view.btn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvonix.finovideochat.R;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.call.IMXCall;

public final class SpeakerBtn extends RelativeLayout {
    /**
     * The initial values match the video pair, so setSpeakerState works before bindCall, though
     * the label stays unset until bindCall runs.
     */
    private int selectedIconRes = R.drawable.v_video_ico_handsfree_selceted;
    private int normalIconRes = R.drawable.v_video_ico_handsfree_normal;
    private IMXCall call;
    private HashMap _$_findViewCache;

    /**
     * Passing the int id to get and put autoboxes it to Integer, which gives the same key that
     * Integer.valueOf gives in the other buttons.
     */
    public View _$_findCachedViewById(int i) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }
        View view = (View) _$_findViewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            _$_findViewCache.put(i, view);
        }
        return view;
    }

    public final void bindCall(@Nullable IMXCall mxCall) {
        this.call = mxCall;
        // A null call is treated as a voice call.
        if (call != null && call.isVideo()) {
            normalIconRes = R.drawable.v_video_ico_handsfree_normal;
            selectedIconRes = R.drawable.v_video_ico_handsfree_selceted;
        } else {
            normalIconRes = R.drawable.v_voice_ico_handsfree_normal;
            selectedIconRes = R.drawable.v_voice_ico_handsfree_selected;
        }
        ((TextView) _$_findCachedViewById(R.id.pictureTextBtn_label)).setText(R.string.finovideochat_handsfree);
    }

    /**
     * Picks from whichever pair was chosen last. After bindCall switches between voice and video,
     * the icon changes only once this is called again.
     */
    public final void setSpeakerState(boolean selected) {
        ((ImageView) _$_findCachedViewById(R.id.pictureTextBtn_icon)).setImageResource(selected ? selectedIconRes : normalIconRes);
    }

    public SpeakerBtn(@NotNull Context context, @NotNull AttributeSet attributeSet) {
        super(context, attributeSet);
        inflate(context, R.layout.layout_picture_text_btn, this);
    }
}
