/*
 * Display for the microphone mute button. bindCall stores the call and picks the video or voice
 * icon set, and updateMicIcon then shows the normal, pressed or disabled icon from that set. The
 * label is fixed at construction, and no click listener is set here.
 */
package com.syvonix.finovideochat.view.btn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvonix.finovideochat.R;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.call.IMXCall;

public final class MicBtn extends RelativeLayout {
    private int normalIconRes;
    private int pressedIconRes;
    /**
     * Stays null until bindCall runs, so calling updateMicIcon(false, ...) before any bind throws
     * NullPointerException.
     */
    private Integer disabledIconRes;
    private IMXCall call;
    private HashMap _$_findViewCache;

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

    public final void bindCall(@Nullable IMXCall call) {
        this.call = call;
        // A null call is treated as a voice call.
        if (call != null && call.isVideo()) {
            this.pressedIconRes = R.drawable.v_video_ico_silent_pressed;
            this.normalIconRes = R.drawable.v_video_ico_silent_normal;
        } else {
            this.pressedIconRes = R.drawable.v_voice_ico_silent_selected;
            this.normalIconRes = R.drawable.v_voice_ico_silent_normal;
        }

        // The same disabled icon is used for both video and voice calls.
        this.disabledIconRes = R.drawable.v_voice_ico_silent_disabled;
    }

    /**
     * Example: recordable with the mic on shows the normal icon; recordable with the mic off shows
     * the pressed icon; not recordable shows the disabled icon whatever micphoneIsOn is.
     */
    public final void updateMicIcon(boolean recordable, boolean micphoneIsOn) {
        ImageView iconView;
        if (recordable) {
            iconView = (ImageView) this._$_findCachedViewById(R.id.pictureTextBtn_icon);
            int iconRes;
            if (micphoneIsOn) {
                iconRes = this.normalIconRes;
            } else {
                iconRes = this.pressedIconRes;
            }

            iconView.setImageResource(iconRes);
        } else {
            iconView = (ImageView) this._$_findCachedViewById(R.id.pictureTextBtn_icon);
            Integer disabledRes = this.disabledIconRes;
            if (disabledRes == null) {
                throw new NullPointerException();
            }

            iconView.setImageResource(disabledRes);
        }

    }

    public MicBtn(@NotNull Context context, @NotNull AttributeSet attrs) {
        super(context, attrs);
        // Defaults to the video icons, so updateMicIcon(true, ...) already works before bindCall.
        this.normalIconRes = R.drawable.v_video_ico_silent_normal;
        this.pressedIconRes = R.drawable.v_video_ico_silent_pressed;
        this.inflate(context, R.layout.layout_picture_text_btn, (ViewGroup) this);
        ((TextView) this._$_findCachedViewById(R.id.pictureTextBtn_label)).setText(R.string.finovideochat_silent);
    }
}
