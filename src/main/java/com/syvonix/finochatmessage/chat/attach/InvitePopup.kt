/*
 * Shows a full-width bottom popup of invite actions over the host activity and dims that
 * activity's window to half opacity while it is open. The constructor inflates the layout and
 * wires four buttons plus a touch handler to the popup content. show() anchors the popup at the
 * bottom and sets the window alpha to 0.5. Every way of closing the popup, whether a button, a tap
 * above the panel or anything else, passes through the PopupWindow dismiss listener, which sets
 * the alpha back to 1.0. The three action buttons cast the activity to RoomActivity, so they only
 * work when the popup is created from one.
 */
package com.syvonix.finochatmessage.chat.attach

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.chat.ui.RoomActivity

class InvitePopup(private val activity: Activity) {

    private val inflater: LayoutInflater = LayoutInflater.from(activity)
    private val popupView: View = inflater.inflate(R.layout.layout_invite_bottom_popwindoew, null)
    /**
     * The final true makes the popup focusable.
     */
    private val popupWindow: PopupWindow = PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true)

    init {
        popupView.setOnTouchListener { view, motionEvent ->
            handleTouch(view, motionEvent)
        }
        popupView.findViewById<Button>(R.id.btn_invite_login).setOnClickListener {
            loginAndDismiss()
        }
        popupView.findViewById<Button>(R.id.btn_invite_open_account).setOnClickListener {
            openAccountAndDismiss()
        }
        popupView.findViewById<Button>(R.id.btn_invite_sign).setOnClickListener {
            signAndDismiss()
        }
        popupView.findViewById<Button>(R.id.btn_invite_cancel).setOnClickListener {
            dismiss()
        }
        popupWindow.animationStyle = R.style.invite_popwin_anim_style
        // Restoring alpha here rather than in each handler covers every dismissal path, including
        // the one in handleTouch.
        popupWindow.setOnDismissListener {
            setWindowAlphaOf(1.0f)
        }
    }

    private fun setWindowAlphaOf(alpha: Float) {
        val lp = activity.window.attributes
        lp.alpha = alpha
        activity.window.attributes = lp
    }

    private fun dismiss() {
        popupWindow.dismiss()
    }

    /**
     * The cast throws ClassCastException if the host activity is not a RoomActivity.
     */
    private fun signAndDismiss() {
        (activity as RoomActivity).refreshTopic()

        popupWindow.dismiss()
    }

    private fun openAccountAndDismiss() {
        (activity as RoomActivity).shareAccountInvite()

        popupWindow.dismiss()
    }

    private fun loginAndDismiss() {
        (activity as RoomActivity).shareLoginInvite()

        popupWindow.dismiss()
    }

    fun show() {

        val rootView = activity.findViewById<View>(android.R.id.content) as ViewGroup
        // showAtLocation uses the anchor only for its window token; the gravity and zero offsets
        // pin the popup to the bottom edge.
        val parent = rootView.getChildAt(0)
        popupWindow.showAtLocation(parent, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
        setWindowAlphaOf(0.5f)
    }

    /**
     * Touch y is measured in popupView coordinates, so an ACTION_UP above the top of ll_invite
     * closes the popup. For example, with top 300 a release at y 120 dismisses it. Returning true
     * consumes every event.
     */
    fun handleTouch(view: View, motionEvent: MotionEvent): Boolean {
        val top = popupView.findViewById<LinearLayout>(R.id.ll_invite).top
        val y = motionEvent.y.toInt()
        if (motionEvent.action == MotionEvent.ACTION_UP) {
            if (y < top) {
                popupWindow.dismiss()
            }
        }
        return true
    }
}
