/*
 * Lets the user choose between a normal and a secure room during room creation, and set the secure
 * room's permission switches. The view model comes from the hosting RoomCreateTypeActivity on
 * first use. Setup reads the current creation content to preset the mode and each switch. Row taps
 * go through applyRoomMode, switch changes are written straight to the view model, and the tip
 * links to AboutSecureRoomActivity.
 */
package com.syvonix.finochatmessage.create.ui

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jakewharton.rxbinding2.view.RxView
import com.syvonix.finochat.modules.base.DisposableFragment
import com.syvonix.finochat.util.SecurityWallHelper
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.create.viewmodel.RoomCreateTypeViewModel
import com.syvonix.utility.utils.attrColor
import kotlinx.android.synthetic.main.fc_fragment_room_create_type.*
import org.jetbrains.anko.support.v4.startActivity
import java.util.concurrent.TimeUnit

class RoomCreateTypeFragment : DisposableFragment() {

    /**
     * Built on first read in initViews; the host must be RoomCreateTypeActivity or the cast in
     * ViewModelInitializer throws.
     */
    private val viewModel: RoomCreateTypeViewModel by lazy(ViewModelInitializer())

    companion object {
        fun newInstance(): RoomCreateTypeFragment {
            return RoomCreateTypeFragment()
        }
    }

    private inner class ViewModelInitializer : () -> RoomCreateTypeViewModel {
        override fun invoke(): RoomCreateTypeViewModel {
            return (activity as RoomCreateTypeActivity).createViewModel()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (activity == null) return

        // Runs after onCreateView, so the synthetic view references used by initViews resolve
        // against the inflated layout.
        initViews()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fc_fragment_room_create_type, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun initViews() {
        // A creation that is not secure opens in normal mode, a secure one in secure mode.
        applyRoomMode(!viewModel.getCreationContent().isSecure())

        // throttleFirst keeps the first tap and drops further taps for two seconds.
        RxView.clicks(rlNormalRoom)
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                applyRoomMode(true)
            }

        RxView.clicks(rlSecureRoom)
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                applyRoomMode(false)
            }

        tvSecureRoomTip.text = SecurityWallHelper.INSTANCE.replaceSecurityWallName("保密群权限")
        rlSecureRoomTitle.text = SecurityWallHelper.INSTANCE.replaceSecurityWallName("保密群")

        // The switch reads as "allowed": it is checked when forwarding is not forbidden, and a
        // change stores whether forwarding is forbidden (setDirect).
        sbForbidForward.setCheckedNoEvent(!viewModel.getCreationContent().forbidForward())
        sbForbidForward.setOnCheckedChangeListener { _, isChecked -> viewModel.setDirect(!isChecked) }

        sbForbidCollect.setCheckedNoEvent(!viewModel.getCreationContent().forbidCollect())
        // As forwarding: checked means collecting is allowed, and setHistoryVisible stores whether
        // it is forbidden.
        sbForbidCollect.setOnCheckedChangeListener { _, isChecked -> viewModel.setHistoryVisible(!isChecked) }

        // Unlike the two switches above, these pass the checked state unchanged to setGuestAccess
        // and setFederated.
        sbShowScreenShot.setCheckedNoEvent(viewModel.getCreationContent().showScreenShot())
        sbShowScreenShot.setOnCheckedChangeListener { _, isChecked -> viewModel.setGuestAccess(isChecked) }

        sbRoomWatermark.setCheckedNoEvent(viewModel.getCreationContent().watermark())
        sbRoomWatermark.setOnCheckedChangeListener { _, isChecked -> viewModel.setFederated(isChecked) }

        setupSecureRoomTip()
    }

    private fun setupSecureRoomTip() {
        val secureRoomTip: CharSequence = SecurityWallHelper.INSTANCE.replaceSecurityWallName("现在是普通群，您可以试试更安全的保密群。了解更多。")
        // The span range comes from finding the phrase in the replaced text, so the replacement
        // must keep that phrase; if it starts at 20, the span covers 20 to 25.
        val startIndex = secureRoomTip.indexOf("了解更多。")
        val endIndex = startIndex + "了解更多。".length
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View?) {
                startActivity<AboutSecureRoomActivity>()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
                // context!! requires the fragment to be attached whenever the link is drawn.
                ds.color = context!!.attrColor(R.attr.TP_color_normal)
            }
        }

        val spannable = SpannableString(secureRoomTip)
        // INCLUSIVE_EXCLUSIVE makes text inserted at the span start join the link, while text at
        // its end stays outside.
        spannable.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        tvTrySecureRoomTip.text = spannable
        // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpan.
        tvTrySecureRoomTip.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * In normal mode, shows the normal mark and the try-secure tip. In secure mode, shows the
     * secure mark and the permission list and enables its four switches. The normal branch leaves
     * the switches' enabled state unchanged.
     */
    private fun applyRoomMode(normalRoom: Boolean) {
        if (normalRoom) {
            ivNormalSelected.visibility = View.VISIBLE
            ivSecureSelected.visibility = View.GONE
            llSecureRoomPermissions.visibility = View.GONE
            tvTrySecureRoomTip.visibility = View.VISIBLE
        } else {
            ivNormalSelected.visibility = View.GONE
            ivSecureSelected.visibility = View.VISIBLE
            llSecureRoomPermissions.visibility = View.VISIBLE
            tvTrySecureRoomTip.visibility = View.GONE

            sbForbidForward.isEnabled = true
            sbForbidCollect.isEnabled = true
            sbShowScreenShot.isEnabled = true
            sbRoomWatermark.isEnabled = true
        }
        // setPrivate receives true for a normal room.
        viewModel.setPrivate(normalRoom)
    }
}
