/*
 * Provides the chat SDK's UI entry points, mostly by routing to screens and fragments of other
 * modules through ARouter paths, or by delegating to three injected module services. The services
 * are filled during construction, so any of them can be null if its module route resolves to
 * nothing. Some methods use !! and throw in that case, while others check for null. The home "add"
 * popup hides items according to ServiceLocator options and sends clicks back to this class's own
 * methods. QR scanning takes two steps: scanQrCode starts the scanner for a result, and the host
 * must pass that result to handleQrCodeScanResult.
 */
package com.syvonix.finchat

import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.PopupMenu
import android.view.Gravity
import android.view.ViewGroup
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finoapplet.finoappletapi.AppletService
import com.syvonix.finochat.conversation.api.ConversationService
import com.syvonix.finochat.finocontactsapi.SelectorService
import com.syvonix.finochat.model.space.SpaceType
import com.syvonix.finochat.modules.common.FragmentContainerActivity
import com.syvonix.finochat.modules.common.QrCodeScanActivity
import com.syvonix.finochat.modules.common.WebFragment
import com.syvonix.finochat.modules.common.WebViewActivity
import com.syvonix.finochat.sdk.IChatUIManager
import com.syvonix.finochat.sdkcommon.R
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.ChatHelper
import com.syvonix.finochat.util.isUrl
import com.syvonix.finochat.util.setForceShowIcon
import org.jetbrains.anko.toast

/**
 * This route path is the name under which other modules fetch this manager from ARouter.
 */
@Route(path = "/finchat/chatUIManager")
class ChatUIManagerImpl: IChatUIManager {
    /**
     * Assigned directly by the ARouter injector. It stays null if no service is registered at the
     * route.
     */
    @JvmField
    var conversationService: ConversationService? = null
    @JvmField
    var selectorService: SelectorService? = null
    @JvmField
    var appletService: AppletService? = null

    /**
     * Injection runs in the constructor, so the service fields are set before any interface method
     * is called.
     */
    init {
        ARouter.getInstance().inject(this)
    }

    override fun init(context: Context) {
    }

    override fun addFriend(activity: Activity) {
        ARouter.getInstance().build("/finocontacts/friendAddingCategory").navigation(activity)
    }

    override fun contactFragment(): Fragment {
        // The cast throws if the route yields null or something that is not a Fragment.
        return ARouter.getInstance().build("/finocontacts/contactsFragment").navigation() as Fragment
    }

    override fun conversationFragment(): Fragment {
        // Throws NullPointerException when conversationService was not injected.
        return conversationService!!.getFragment()
    }

    override fun createChannel(activity: Activity) {
        ARouter.getInstance().build("/finoChatMessage/createChannelActivity").navigation(activity)
    }

    override fun createGroupChat(activity: Activity) {
        selectorService!!.openSearch(activity)
    }

    override fun createHomeChatPopupWindow(activity: Activity, anchorId: Int) {
        val popup = PopupMenu(activity, activity.findViewById(anchorId), Gravity.BOTTOM)
        popup.setForceShowIcon()
        popup.menuInflater.inflate(R.menu.fc_menu_home_add, popup.menu)

        val options = ServiceLocator.getInstance().options
        // Each false homeMoreMenu flag hides its matching item. Items are only hidden here and
        // never made visible.
        if (!options.homeMoreMenu.isCreateGroupByTag) {
            popup.menu.findItem(R.id.create_room_by_tag).isVisible = false
        }
        if (!options.homeMoreMenu.isGroupChat) {
            popup.menu.findItem(R.id.create_chat).isVisible = false
        }
        if (!options.homeMoreMenu.isAddFriend) {
            popup.menu.findItem(R.id.add_friend).isVisible = false
        }
        if (!options.homeMoreMenu.isScanQrCode) {
            popup.menu.findItem(R.id.scan_qrcode).isVisible = false
        }
        if (!options.homeMoreMenu.isChannel) {
            popup.menu.findItem(R.id.create_channel).isVisible = false
        }

        // Returns true for every click, including ids that match no branch, so each click counts
        // as handled.
        popup.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener {
            when (it.itemId) {
                R.id.create_chat -> {
                    createGroupChat(activity)
                }
                R.id.add_friend -> {
                    addFriend(activity)
                }
                R.id.scan_qrcode -> {
                    // Passes true so the scanner is started in browser mode.
                    scanQrCode(activity, true)
                }
                R.id.create_room_by_tag -> {
                    // Unlike createGroupChat, which uses !!, this branch does nothing when
                    // selectorService is missing.
                    if (selectorService != null) {
                        selectorService?.startSelector(activity)
                    }
                }
                R.id.create_channel -> {
                    createChannel(activity)
                }
            }
            true
        })
        popup.show()
    }

    override fun discoverFragment(): Fragment {
        return Fragment()
    }

    /**
     * Only acts when the request code matches and data is present. resultCode is not checked.
     */
    override fun handleQrCodeScanResult(context: Context, requestCode: Int, resultCode: Int, data: Intent?) {
        // 1245 is the request code used by scanQrCode
        if (requestCode == 1245 && data != null) {
            val qrCode = data.getStringExtra("SCAN_RESULT")
            // A URL opens in WebViewActivity. A missing SCAN_RESULT or any non-URL text shows a
            // toast instead.
            if (qrCode != null && qrCode.isUrl()) {
                WebViewActivity.launcher.start(context, qrCode)
            } else {
                context.toast("暂不支持的类型")
            }
        }
    }

    override fun inflateAppletDrawerView(drawerLayout: DrawerLayout, drawerViewContainer: ViewGroup) {
        // Does nothing when appletService was not injected.
        appletService?.attachView(drawerLayout, drawerViewContainer)
    }

    override fun locateToNextChatWithUnreadMessages(fragment: Fragment) {
        // Hands the fragment to conversationService.setFragment and throws if that service is
        // null.
        conversationService!!.setFragment(fragment)
    }

    override fun mineFragment(): Fragment {
        return ARouter.getInstance().build("/finomine/fragment").navigation() as Fragment
    }

    override fun notifyConversationDataChanged(fragment: Fragment) {
        // Skips the call when conversationService was not injected, unlike the !! calls elsewhere.
        if (conversationService != null) {
            conversationService!!.removeFragment(fragment)
        }
    }

    override fun scanQrCode(activity: Activity, browser: Boolean) {
        val intent = Intent(activity, QrCodeScanActivity::class.java)
        intent.putExtra("EXTRA_BROWSER", browser)
        // The activity receives the result in its onActivityResult and must forward it to
        // handleQrCodeScanResult, where the same 1245 is checked.
        activity.startActivityForResult(intent, 1245)
    }

    override fun startAdviserZone(context: Context, userId: String) {
        ARouter.getInstance().build("/finocontacts/adviserSpaceActivity").apply {
            withString("userId", userId)
        }.navigation(context)
    }

    override fun startPrivateNetDisk(context: Context, name: String) {
        val args = Bundle()
        // Stores the enum constant's name, "Private", as the type string.
        args.putString("type", SpaceType.Private.name)
        FragmentContainerActivity.startFragmentByRouter(context, "/finonetdisk/privateFileSpaceFragment", name, args)
    }

    override fun startRoomChat(context: Context?, roomId: String?) {
        // Null arguments are only logged. Navigation below still runs with them.
        if (context == null) {
            AppLogger.logger.logError("ChatUIManagerImpl", "startRoomChat(context, roomId) with null Context.")
        }
        if (roomId == null) {
            AppLogger.logger.logError("ChatUIManagerImpl", "startRoomChat(context, roomId) with null roomId.")
        }
        // FLAG_ACTIVITY_CLEAR_TOP means that if a room activity is already in the task, the
        // activities above it are finished and it is brought to the front.
        ARouter.getInstance()
                .build("/finoroom/roomActivity")
                .withString("roomId", roomId)
                .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .navigation(context)
    }

    override fun startRoomChatOnSessionInit(context: Context, roomId: String) {
        // Navigation is deferred until ChatHelper.onSessionInit runs the block.
        // FLAG_ACTIVITY_NEW_TASK lets the start work from a non-Activity context such as the
        // application.
        ChatHelper.onSessionInit {
            ARouter.getInstance()
                    .build("/finoroom/roomActivity")
                    .withString("roomId", roomId)
                    .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .navigation(context)
        }
    }

    override fun startSearch(activity: Activity) {
        ARouter.getInstance().build("/finosearch/searchActivity").navigation(activity)
    }

    override fun webViewFragment(url: String): Fragment {
        // The URL reaches the fragment only through its arguments bundle, under EXTRA_URL.
        return WebFragment().apply {
            arguments = Bundle().also {
                it.putString("EXTRA_URL", url)
            }
        }
    }

    override fun workFragment(): Fragment {
        return ARouter.getInstance().build("/finowork/workFragment").navigation() as Fragment
    }
}
