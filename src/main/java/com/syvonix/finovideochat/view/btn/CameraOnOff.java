/*
 * Display for the camera toggle. setCameraState swaps the icon and the label together between two
 * looks, and the view starts in the true state. It holds no call and sets no click listener, so
 * callers must drive the state from outside.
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

public final class CameraOnOff extends RelativeLayout {
    private HashMap _$_findViewCache;

    /**
     * Caches child views by id on first lookup, and looks them up again while the stored value is
     * null.
     */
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
     * true shows the normal camera-off icon with the carema_off label; false shows the selected
     * icon with the carema_on label. Both views are always changed as a pair.
     */
    public final void setCameraState(boolean currentState) {
        if (currentState) {
            ((ImageView) this._$_findCachedViewById(R.id.pictureTextBtn_icon)).setImageResource(R.drawable.v_video_ico_cameraoff_normal);
            ((TextView) this._$_findCachedViewById(R.id.pictureTextBtn_label)).setText(R.string.finovideochat_carema_off);
        } else {
            ((ImageView) this._$_findCachedViewById(R.id.pictureTextBtn_icon)).setImageResource(R.drawable.v_video_ico_cameraoff_selceted);
            ((TextView) this._$_findCachedViewById(R.id.pictureTextBtn_label)).setText(R.string.finovideochat_carema_on);
        }

    }

    public CameraOnOff(@NotNull Context context, @NotNull AttributeSet attrs) {
        super(context, attrs);
        // The layout must be inflated before setCameraState, otherwise the icon and label lookups
        // return null and the casts fail on dereference.
        this.inflate(context, R.layout.layout_picture_text_btn, (ViewGroup) this);
        this.setCameraState(true);
    }
}
