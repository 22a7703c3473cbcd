/*
 * Shows a minimized call as a floating system overlay, using either an audio or a video window.
 * Both windows are inflated once when the object is first used, and they are shared by every call.
 * createFloatingWindow stores the call in currentCall. If overlay permission is present, it
 * attaches both windows to the WindowManager and binds them; if not, it shows a dialog, and
 * onActivityResult attaches the windows later. showFloatingWindow and hideFloatingWindow then
 * switch one window according to canShowFloating, and dismissFloating resets and detaches both.
 * createFloatingWindow must run first, because with no currentCall the show and hide methods do
 * nothing.
 */
package com.syvonix.finovideochat.widget.manager

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Build
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.Toast

import com.syvonix.finochat.repository.ThemeKit
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.PermissionHelper
import com.syvonix.finochat.util.isViewVisible
import com.syvonix.finovideochat.R
import com.syvonix.finovideochat.model.IFinCall
import com.syvonix.finovideochat.model.JitsiCall
import com.syvonix.finovideochat.model.SingleCall
import com.syvonix.finovideochat.view.CallFloatingAudioLayout
import com.syvonix.finovideochat.view.CallFloatingVideoLayout
import com.syvonix.finovideochat.view.FloatingLayout

import org.jetbrains.anko.alert
import org.gallarel.androidsdk.call.IMXCall
import org.gallarel.androidsdk.util.Log

object CallFloatingManager {

    /**
     * Resolved from the application context at object init, so ServiceLocator's session manager
     * must be ready before anything touches this object.
     */
    private val windowManager: WindowManager =
        ServiceLocator.getInstance().sessionManager.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    private val audioLayout: CallFloatingAudioLayout
    private val videoLayout: CallFloatingVideoLayout

    private var currentCall: IFinCall? = null

    /**
     * The theme is applied to the wrapped context before inflation, so both layouts inflate
     * through it; they are created here once and reused for every later call.
     */
    init {
        val context = ContextWrapper(ServiceLocator.getInstance().sessionManager.applicationContext)
        ThemeKit.INSTANCE.apply(context)
        audioLayout = LayoutInflater.from(context)
            .inflate(R.layout.layout_call_floating_audio, null, false) as CallFloatingAudioLayout
        videoLayout = LayoutInflater.from(context)
            .inflate(R.layout.layout_call_floating_video, null, false) as CallFloatingVideoLayout
    }

    // true: use the audio floating window, false: the video one, null: nothing to show
    private fun canShowFloating(): Boolean? {
        // Example: a ringing incoming video SingleCall gives true (audio window), and the same
        // call once answered gives false; a SingleCall whose inner call is null gives null.
        var result: Boolean? = null
        if (currentCall is JitsiCall) {
            result = true
        } else if (currentCall is SingleCall) {
            result = (currentCall as? SingleCall)?.call?.let {
                !it.isVideo || (
                        it.isIncoming && setOf(
                            IMXCall.CALL_STATE_READY,
                            IMXCall.CALL_STATE_RINGING
                        )
                            .contains(it.callState)
                        )
            }
        }
        return result
    }

    /**
     * The attach checks keep repeated calls from adding a view twice. Both views are bound to
     * currentCall each time, and a failure is only logged, which can leave the views unattached.
     */
    private fun addFloatingViews() {
        Log.i("video", "添加悬浮窗")
        try {
            if (!audioLayout.isAttachedToWindow) {
                windowManager.addView(audioLayout, audioLayout.windowParams)
            }
            audioLayout.bindCall(currentCall)

            if (!videoLayout.isAttachedToWindow) {
                windowManager.addView(videoLayout, videoLayout.windowParams)
            }

            videoLayout.bindCall(currentCall)
        } catch (ex: Exception) {
            Log.e("video", "CallFloatingManager - addCallFloating : ${ex.localizedMessage}")
        }
    }

    /**
     * Resets and removals share one try block, so if the video view throws, the audio view stays
     * attached.
     */
    private fun removeFloatingViews() {
        Log.i("video", "移除悬浮窗")
        try {
            videoLayout.reset()

            if (videoLayout.isAttachedToWindow) {
                windowManager.removeView(videoLayout)
            }

            audioLayout.reset()

            if (audioLayout.isAttachedToWindow) {
                windowManager.removeView(audioLayout)
            }
        } catch (ex: Exception) {
            Log.e("video", "CallFloatingManager - removeCallFloating : ${ex.localizedMessage}")
        }
    }

    fun dismissFloating() {
        removeFloatingViews()
    }

    @SuppressLint("NewApi")
    fun onActivityResult(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        intent: Intent?
    ) {
        // Only request code 1111 is acted on; any other code is ignored.
        when (requestCode) {
            1111 -> {
                // Below Android 8.0 a missing permission stops here; otherwise the views are added
                if (PermissionHelper.instance.hasOverlayPermission(activity)) {
                    Log.d("video", "有悬浮窗权限")
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    Log.w("video", "没有悬浮窗权限")
                    Toast.makeText(
                        ServiceLocator.getInstance().sessionManager.applicationContext,
                        "没有悬浮窗权限",
                        Toast.LENGTH_SHORT
                    )
                        .show()
                    return
                }
                // On Android 8.0 and above this is also reached when the permission check failed;
                // any error from attaching is caught and logged inside addFloatingViews.
                addFloatingViews()
            }
        }
    }

    fun createFloatingWindow(activity: Activity, call: IFinCall?) {
        // A null call returns before currentCall is changed, so the previous call stays bound.
        if (call == null) {
            Log.d("video", "createFloatingWindow invalid call")
            return
        }

        Log.d("video", "createFloatingWindow call : ${call.getMode()}")

        // Set before the permission check so that a later onActivityResult binds this call.
        currentCall = call


        if (PermissionHelper.instance.hasOverlayPermission(activity)) {
            addFloatingViews()
            return
        }

        (activity.alert("你的手机没有授权获取浮窗权限，音视频通话最小化不能正常使用，请前往应用权限设置打开浮窗权限") {
            title = "浮窗权限未获取"
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                positiveButton("前往打开权限") {
                    PermissionHelper.instance.requestOverlayPermission(activity)
                }
            } else {
                positiveButton("知道了") {}
            }
            negativeButton("取消") { it.cancel() }
        }.build() as AlertDialog)
            .apply {
                setCancelable(false)
            }.show()
    }

    fun showFloatingWindow(context: Context, call: IFinCall?) {
        Log.i("video", "显示悬浮窗 : ${call?.info()}")
        // Without permission nothing is shown and the caller is not told.
        if (!PermissionHelper.instance.hasOverlayPermission(context)) {
            Log.w("video", "没有悬浮窗权限")
            return
        }

        call?.let {

            // canShowFloating reads currentCall, not the call passed in, so the window choice
            // follows the last call given to createFloatingWindow; a tap opens the call passed in.
            if (!it.isValid() || canShowFloating() == null) {
                return
            }

            // Calls canShowFloating a second time; nothing between the two calls changes
            // currentCall, so it gives the same answer.
            if (canShowFloating() == true) {
                // (the base class's internal call, reached past the Java subclass)
                (audioLayout as FloatingLayout).call = it
                audioLayout.show()
            } else {
                Log.d("video", "${CallManager.instance.activeSingleCall?.isIncoming} && ${CallManager.instance.activeSingleCall?.callState ?: null})")
                // The shared local video view moves into the floating video window while it is
                // shown; hideFloatingWindow takes it out again.
                VideoLayoutManager.INSTANCE.localView?.let { view -> videoLayout.addCallView(view) }
                videoLayout.call = it
                videoLayout.show()
            }
        }
    }

    fun hideFloatingWindow(call: IFinCall?) {
        Log.i("video", "隐藏悬浮窗 : ${call?.info()}")
        call?.let {
            if (!it.isValid() || canShowFloating() == null) {
                return
            }

            if (canShowFloating() == true) {
                audioLayout.hide()
            } else {
                // Mirrors the show path: the local view leaves the floating window before it
                // hides, so it can be placed elsewhere.
                VideoLayoutManager.INSTANCE.localView?.let { view -> videoLayout.removeView(view) }

                videoLayout.hide()
            }
        }
    }

    /**
     * True when either window counts as visible by isViewVisible; it does not check whether a
     * window is attached.
     */
    fun isFloatingShowing(): Boolean {
        return isViewVisible(audioLayout) || isViewVisible(videoLayout)
    }

}
