/*
 * Lets the user choose contacts and group chats as destinations for a space file, then forwards
 * the file to them. onCreate reads the file from the intent and wires two throttled buttons that
 * open the contact and group pickers. onActivityResult stores the picked contact ids and group
 * room ids, and renders up to six names under a "已选择: " prefix. The send menu item feeds a
 * throttled subject whose subscriber turns each contact into its friend room id, merges those ids
 * into groupsList without duplicates, and passes the list to sendForward.
 */
package com.syvonix.finochat.netdisk.securityWall

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.annotation.Keep
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.finocontactsapi.SelectorService
import com.syvonix.finochat.model.db.FriendDao
import com.syvonix.finochat.model.space.SpaceFile
import com.syvonix.finochat.modules.room.router.ChatSelectorBuilder
import com.syvonix.finochat.netdisk.R
import com.syvonix.finochat.repository.DatabaseHolder
import com.syvonix.finochat.repository.matrix.RoomHelper
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.removeRedundantSymbol
import com.jakewharton.rxbinding2.view.RxView
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import kotlinx.android.synthetic.main.fc_activty_secure_wall.*
import org.jetbrains.anko.toast
import java.util.concurrent.TimeUnit

@Keep
@Route(path = "/finonetdisk/spaceForwardActivity")
@SuppressLint("CheckResult")
class SpaceForwardActivity : BaseSpaceForwardActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fc_activty_secure_wall)
        initToolBar(toolbar)
        val spaceFile = intent.getParcelableExtra<SpaceFile>("file")
        // The "file" extra must be present and must be a SpaceFile; start() puts it under that
        // key.
        file = spaceFile as SpaceFile
        initSecurityWallFragment()
        // throttleFirst drops taps that come within 2 seconds of a handled one, so a burst of taps
        // opens only one picker. The picker's result returns to onActivityResult with
        // EXTRA_FOR_CONTACTS.
        RxView.clicks(sendToContacts).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            ARouter.getInstance().navigation(SelectorService::class.java)
                .selectForResult(
                    this@SpaceForwardActivity,
                    contactsIds,
                    contactsIds,
                    EXTRA_FOR_CONTACTS,
                    false
                )
        }
        RxView.clicks(sendToGroup).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            // The current groupsList is passed as the default selection, so reopening the picker
            // keeps earlier picks. The result comes back under EXTRA_FOR_GROUPS.
            ChatSelectorBuilder(this@SpaceForwardActivity)
                .setUserId(mMyUserId)
                .setMaxSelectableCount(Int.MAX_VALUE)
                .setDefaultSelectedChats(groupsList)
                .setOnlyGroupChats(true)
                .setTitle("转发至群聊")
                .build()
                .navigateForResult(EXTRA_FOR_GROUPS)
        }
    }

    private var contactsIds: ArrayList<String>
    private var contactsName: ArrayList<String>
    private var groupsList: ArrayList<String>

    private val mRefreshSubject = PublishSubject.create<Boolean>()

    /**
     * Runs before onCreate. The subscription is disposed at DESTROY, and all three lists start
     * empty.
     */
    init {
        mRefreshSubject.throttleFirst(2, TimeUnit.SECONDS)
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe {
                clickSensButton()
            }
        contactsIds = ArrayList()
        contactsName = ArrayList()
        groupsList = ArrayList()
    }

    private fun clickSensButton() {
        AppLogger.logVerbose(TAG, "clickOnSend.")

        // A toast is shown only when neither contacts nor groups have been chosen.
        if (contactsIds.isEmpty() and groupsList.isEmpty()) {
            toast("请选择联系人或群")
        } else {
            sendForwardMulti()
        }
    }

    private fun sendForwardMulti() {
        // Forward to the rooms of the selected contacts that are not already chosen as groups
        contactsIds.asSequence()
            .map {
                // Looks up each selected contact id in the local friend table by ToFcid, to find
                // that contact's chat room.
                DatabaseHolder.INSTANCE.daoSession.friendDao.queryBuilder()
                    .where(FriendDao.Properties.ToFcid.eq(it))
                    .unique()
            }
            .filter { !groupsList.contains(it.roomId) }
            .toList()
            .apply {
                // Mutates groupsList itself. Example: contacts [a, b], groups [r1], and a's room
                // is r1, so only b's room rb is added, giving [r1, rb]. A repeated send therefore
                // adds no duplicates.
                for (value in this) {
                    groupsList.add(value.roomId)
                }
            }

        sendForward(groupsList)
    }

    private fun setContactsName(contacts: ArrayList<String>) {
        contactsName = contacts
        // The fourth lambda runs on subscribe, so addPrefix first resets the text. Each of at most
        // six names is then appended with a trailing "、", and onComplete trims the extra
        // separator. Example: [A, B] shows "已选择: A、B".
        Observable.fromIterable(contacts).compose(bindToLifecycle()).take(6).subscribe({
            sendToContactsList.append("$it、")
        }, { }, {
            sendToContactsList.removeRedundantSymbol("、")
        }, {
            addPrefix(sendToContactsList)
        })
    }

    private fun setGroupsList(groupsList: ArrayList<String>) {
        // Replaces the whole list, so contact rooms merged by an earlier send are dropped unless
        // the picker returned them.
        this.groupsList = groupsList
        Observable.fromIterable(groupsList)
            .compose<String>(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .map {
                // Runs on the io scheduler and requires a current session because of the !!.
                val room = mSession.dataHandler.getRoom(it)
                RoomHelper.getRoomDisplayName(
                    this,
                    ServiceLocator.getInstance().sessionManager.getCurrentSession()!!,
                    room
                )
            }
            .take(6)
            .filter { it.isNotEmpty() }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                sendToGroupList.append("$it、")
            }, {
                // Errors are only logged, leaving whatever text was already appended.
                AppLogger.logVerbose(TAG, it.message ?: "")
            }, {
                sendToGroupList.removeRedundantSymbol("、")
            }, {
                addPrefix(sendToGroupList)
            })

    }

    private fun addPrefix(view: TextView) {
        view.text = "已选择: "
        view.visibility = View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                EXTRA_FOR_CONTACTS -> {
                    // Names and ids are read separately; each one updates its field only if the
                    // result carries it.
                    data.getStringArrayListExtra("EXTRA_RESULT_LIST_NAME")
                        ?.let {
                            setContactsName(
                                it
                            )
                        }
                    data.getStringArrayListExtra("EXTRA_RESULT_LIST")
                        ?.let { contactsIds = it }
                }
                EXTRA_FOR_GROUPS -> {
                    val result =
                        data.getStringArrayListExtra("EXTRA_RESULT_LIST")

                    result?.let { setGroupsList(it) }
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_complete, menu)
        val item = menu.findItem(R.id.complete)
        // Replaces the inflated menu title with "发送" (send).
        item.title = "发送"
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.complete) {
            // Goes through the subject so that taps within 2 seconds after a send are ignored.
            mRefreshSubject.onNext(true)
        }

        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * Request codes that tell onActivityResult which picker returned.
         */
        private const val EXTRA_FOR_CONTACTS = 0x100
        private const val EXTRA_FOR_GROUPS = 0x101
        private const val TAG = "SpaceForwardActivity"

        @JvmStatic
        fun start(context: Context, spaceFile: SpaceFile, isGroup: Boolean) {
            context.startActivity(
                Intent(context, SpaceForwardActivity::class.java)
                    .putExtra("file", spaceFile as Parcelable)
                    .putExtra("isGroup", isGroup)
            )
        }

    }
}
