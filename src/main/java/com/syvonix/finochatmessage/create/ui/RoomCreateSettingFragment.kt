/*
 * Runs the group-room creation settings screen: it shows the invitee avatars and count, the room
 * name field, the room type and the settings switches, and it drives the create flow through the
 * view model borrowed from the host activity. Clicks arrive as throttled RxView streams. Creating
 * a room calls viewModel.createRoom. A true creationSuccess then triggers submitSettings, which
 * sends the switch states to applyRoomSettings. A true topicUpdated then returns RESULT_OK with
 * ROOM_ID and finishes the host. Room type changes come back from RoomCreateTypeActivity through
 * onActivityResult under request code 1.
 */
package com.syvonix.finochatmessage.create.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.finocontactsapi.SelectorService
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.base.DisposableFragment
import com.syvonix.finochat.modules.room.detail.adapter.RoomMemberAdapter
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.util.SecurityWallHelper
import com.syvonix.finochat.util.TouchUtils
import com.syvonix.finochat.util.setVisible
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.create.content.RoomCreationContent
import com.syvonix.finochatmessage.create.viewmodel.RoomCreateSettingViewModel
import com.syvonix.finochatmessage.detail.view.RoomEncryptionIntroductionActivity
import com.syvonix.utility.utils.attrColor
import com.syvonix.utility.views.LoadingDialog
import com.jakewharton.rxbinding2.view.RxView
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.fc_fragment_room_create_setting.*
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.toast

class RoomCreateSettingFragment : DisposableFragment() {

    companion object {
        fun newInstance(): RoomCreateSettingFragment {
            return RoomCreateSettingFragment()
        }
    }

    /**
     * The view model is created on first access by casting the host to RoomCreateSettingActivity,
     * so this fragment can only be hosted by that activity; the first access happens in
     * setupViews.
     */
    private val viewModel by lazy {
        val roomCreateSettingActivity = activity as RoomCreateSettingActivity
        roomCreateSettingActivity.createViewModel()
    }
    /**
     * The adapter's items feed both the avatar row and the member list handed to the selector as
     * its starting selection.
     */
    private val mAdapter by lazy { RoomMemberAdapter(activity, 38) }
    /**
     * Built only when loading first emits true, and it needs an attached activity at that moment.
     */
    private val loadingDialog by lazy { LoadingDialog(activity!!, getString(R.string.fc_is_loading)) }
    /**
     * When the host was started with FINISH_WHEN_ADD_REMOVE set, both member icons close the host
     * instead of opening the selector; with no activity or no extra it is false.
     */
    private val finishIt by lazy {
        activity?.intent?.getBooleanExtra("FINISH_WHEN_ADD_REMOVE", false) ?: false
    }

    /**
     * True shows the normal-type label and hides tvSecret; false shows both secret labels after
     * SecurityWallHelper replacement; the tip below is then refreshed to match.
     */
    private fun updateRoomTypeView(isNormal: Boolean) {
        if (isNormal) {
            tvRoomType.text = getString(R.string.fc_room_type_normal)
            tvSecret.visibility = View.GONE
        } else {
            tvRoomType.text = SecurityWallHelper.INSTANCE.replaceSecurityWallName("保密群")
            tvSecret.visibility = View.VISIBLE
            tvSecret.text = SecurityWallHelper.INSTANCE.replaceSecurityWallName("保密")
        }
        updateEncryptionTip(isNormal)
    }

    /**
     * Makes only the aboutIt phrase inside the replaced tip clickable, so the span position is
     * looked up in the final string rather than assumed.
     */
    private fun updateEncryptionTip(isNormal: Boolean) {
        val tip = if (isNormal) {
            SecurityWallHelper.INSTANCE.replaceSecurityWallName("现在是普通群，您可以试试更安全的保密群。了解更多。")
        } else {
            SecurityWallHelper.INSTANCE.replaceSecurityWallName("已选择保密群。了解更多。")
        }
        val aboutIt = "了解更多。"
        val startIndex = tip.indexOf(aboutIt)
        // For example, if the phrase starts at index 20, its 5 characters give a span of 20 to 25,
        // with the end exclusive.
        val endIndex = startIndex + aboutIt.length
        val spannableString = object : ClickableSpan() {

            // Drops the underline and tints the link with the theme's TP_color_normal; it relies
            // on the fragment still being attached.
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
                ds.color = context!!.attrColor(R.attr.TP_color_normal)
            }

            override fun onClick(widget: View?) {
                startActivity<AboutSecureRoomActivity>()
            }
        }
        val builder = SpannableString(tip).also {
            it.setSpan(spannableString, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        tvSecureRoomTip.text = builder
        // Without LinkMovementMethod, taps on the TextView never reach the span's onClick.
        tvSecureRoomTip.movementMethod = LinkMovementMethod.getInstance()
    }

    @SuppressLint("CheckResult")
    private fun setupViews() {
        val avatarsLayoutManager = LinearLayoutManager(activity).also {
            it.orientation = LinearLayoutManager.HORIZONTAL
        }
        rvAvatars.apply {
            layoutManager = avatarsLayoutManager
            adapter = mAdapter
        }
        // The screen always starts as a normal room; only a result from the type selector changes
        // this.
        updateRoomTypeView(true)
        etRoomName.filters = arrayOf(TouchUtils.lengthFilter(16), TouchUtils.textFilter())
        // When secure chat is disabled, no click stream is subscribed on rlRoomType, so the type
        // selector cannot be opened.
        if (viewModel.isSecurityChatDisabled) {
            tvSecureRoomTip.visibility = View.GONE
            ivRoomTypeTip.visibility = View.GONE
            rlRoomType.isEnabled = false
        } else {
            tvSecureRoomTip.visibility = View.VISIBLE
            ivRoomTypeTip.visibility = View.VISIBLE
            // throttleFirst passes the first tap and drops any others within the next 2 seconds.
            RxView.clicks(rlRoomType).throttleFirst(2, TimeUnit.SECONDS).subscribe {
                openRoomTypeSelector()
            }
        }
        // A 10-second window stops repeated taps from sending several create requests while one is
        // in progress.
        RxView.clicks(btnFinishCreate).throttleFirst(10, TimeUnit.SECONDS).subscribe {
            createRoom()
        }
        RxView.clicks(ivAddMember).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            if (finishIt) {
                activity?.finish()
            } else {
                openMemberSelector()
            }
        }
        // The remove icon behaves the same as the add icon; removal is done in the shared
        // selector.
        RxView.clicks(ivRemoveMember).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            if (finishIt) {
                activity?.finish()
            } else {
                openMemberSelector()
            }
        }

        RxView.clicks(ivWhatIsEncryption).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            startActivity<RoomEncryptionIntroductionActivity>()
        }
        viewModel.checkE2eWhiteList()
    }

    /**
     * Each observer reacts to one stage of the flow, so settings are applied only after the room
     * exists, and the host only closes after topicUpdated reports success.
     */
    private fun observeViewModel() {
        observe(viewModel.invitees) { invitees ->
            mAdapter.setItems(invitees)
            tvMemberNum.text = getString(R.string.fc_people_num, invitees.size)
        }
        observe(viewModel.creationSuccess) { success ->
            if (success) {
                submitSettings()
            } else {
                toast(R.string.fc_create_failed)
            }
        }
        observe(viewModel.topicUpdated) { success ->
            if (success) {
                activity?.apply {
                    // Falls back to an empty ROOM_ID when createdRoom is null.
                    val roomId = viewModel.createdRoom?.roomId ?: ""
                    setResult(Activity.RESULT_OK, Intent().putExtra("ROOM_ID", roomId))
                    finish()
                }
            } else {
                toast(R.string.fc_create_failed)
            }
        }
        observe(viewModel.loading) { loading ->
            if (loading) {
                loadingDialog.show()
            } else {
                loadingDialog.dismiss()
            }
        }

        // The row is shown only when both the license feature and the whitelist flag are true.
        // Each emission re-enables the switch and resets it to off.
        observe(viewModel.encrypted) { isInE2eWhiteList ->
            with(rlEncryption) {
                setVisible(FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isE2EEncryption && (isInE2eWhiteList))
                with(sbEncryption) {
                    isEnabled = true

                    isChecked = false
                    // The listener is attached after the reset to off, so the reset does not show
                    // the dialog. Choosing cancel sets the switch back to off, which reaches this
                    // listener with false and shows nothing.
                    setOnCheckedChangeListener { _, isChecked ->
                        if (isChecked) {
                            AlertDialog.Builder(sbEncryption.context)
                                .setTitle("注意")
                                .setMessage("您即将开启端到端加密功能\n1.本聊天室内容，仅对目前已登录设备可见\n2.新设备需导入密钥后可见\n3.此聊天室一旦开启后将无法关闭\n4.请在卸载和登出前导出密钥"
                                )
                                .setPositiveButton("是") { _, _ ->
                                }
                                .setNegativeButton("取消") { dialog, which ->
                                    sbEncryption.isChecked =false
                                }
                                .setCancelable(false)
                                .create().show()
                        }
                    }
                }
            }
        }
    }

    private fun openRoomTypeSelector() {
        // Request code 1 is the only code onActivityResult handles, and the current createParams
        // are passed as the selector's defaults.
        RoomCreateTypeActivity.launch(this, requestCode = 1,
                defaultParams = viewModel.createParams,
                userId = viewModel.userId)
    }

    private fun openMemberSelector() {
        // The current invitees serve as both argument lists. If ARouter returns no
        // SelectorService, the safe call means nothing opens.
        ARouter.getInstance().navigation(SelectorService::class.java)?.selectForResultWithOptions(
                activity!!,
                mAdapter.items,
                mAdapter.items,
                256, false, true)
    }

    private fun createRoom() {
        // Does nothing once the fragment is detached; otherwise it sends the typed name as a plain
        // string.
        activity?.let { activity ->
            viewModel.createRoom(
                    activity as BaseActivity,
                    etRoomName.text.toString(),
                    false)
        }
    }

    private fun submitSettings() {
        // Arguments follow the switch order applyRoomSettings expects: owner-only add, mute all,
        // history visibility, then encryption.
        viewModel.applyRoomSettings(
                sbOnlyOwnerCanAddMember.isChecked,
                sbAllMembersForbidSpeak.isChecked,
                sbHistoryMessageVisibility.isChecked,
                sbEncryption.isChecked
        )
    }

    /**
     * By this point the layout from onCreateView exists, so the synthetic view references resolve.
     * Clicks are wired before the observers start.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupViews()
        observeViewModel()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // The secret flag is inverted into isNormal for the labels, and then the whole content
            // is stored as the new create params.
            resultCode == Activity.RESULT_OK && requestCode == 1 -> viewModel.apply {
                val creationContent = data?.getParcelableExtra<RoomCreationContent>(
                        "EXTRA_CREATION_CONTENT") as RoomCreationContent
                updateRoomTypeView(!creationContent.secret)
                setCreateParams(creationContent)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fc_fragment_room_create_setting, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
