/*
 * Lets the user choose who receives a notice, either individual contacts, organizations or
 * themselves, or send it to everyone, and returns the choice to the caller as intent extras.
 * Incoming receivers and organizations are read from the launching intent and shown in two
 * checkable lists. Picking from contacts or organizations launches a child selector whose result
 * replaces one list through onActivityResult, and each path clears the other list first so only
 * one kind is normally returned. The confirm menu item, the self option and the to-all option each
 * finish with RESULT_OK and the current receivers and organizations lists.
 */
package com.syvonix.finowork.notice

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.Menu
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.finocontactsapi.SelectorService
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.base.MultiTypeAdapter
import com.syvonix.finochat.repository.image.ImageLoaders
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.createListDivider
import com.syvonix.finochat.util.setVisible
import com.syvonix.finochat.util.singleIoMain
import com.syvonix.finochat.util.throttleMenuItemClicks
import com.syvonix.finowork.R
import com.syvonix.finowork.api.workApi
import com.syvonix.finowork.api.fanPermission
import com.syvonix.finowork.model.NoticeOrganization
import com.syvonix.finowork.model.NoticeUser
import kotlinx.android.synthetic.main.activity_notice_selector.*
import kotlinx.android.synthetic.main.item_notice_contact.view.*
import org.jetbrains.anko.startActivityForResult

/**
 * Keeps the two selection lists as mutable fields shared by the click handlers, the adapters and
 * the result callback.
 */
class NoticeSelectorActivity : BaseActivity() {

    companion object

    private var userAdapter: MultiTypeAdapter<NoticeUser>? = null
    private var organizationAdapter: MultiTypeAdapter<NoticeOrganization>? = null

    /**
     * Parallel lists from the contacts selector, matched by index to build receivers.
     */
    private var selectedUserIds = arrayListOf<String>()
    private var selectedUserNames = arrayListOf<String>()
    private var receivers = arrayListOf<NoticeUser>()
    private var organizations = arrayListOf<NoticeOrganization>()


    /**
     * Returning from either selector rebinds both adapters, because the click that opened the
     * selector cleared one of the lists.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != RESULT_OK) {
            // The lists may have been trimmed before the selector opened, so show them as they are now.
            userAdapter?.setItems(receivers)
            organizationAdapter?.setItems(organizations)
            // The label gives the user count when any users are selected, otherwise the group
            // count, otherwise it is empty; with 2 users and 3 organizations it reports 2 users.
            tv_contacts_selected.text = if (receivers.isNotEmpty()) {
                "已选择接收人 (${receivers.size}人)"
            } else if (organizations.isNotEmpty()) {
                "已选择接收人 (${organizations.size}组)"
            } else {
                ""
            }
            return
        }
        // 256: contacts selector, 512: organization selector
        if (requestCode == 256) {
            // Each id at index i is paired with the name at the same index, so both extras must
            // hold the same number of entries in the same order.
            selectedUserIds = data!!.getStringArrayListExtra("EXTRA_RESULT_LIST")
            selectedUserNames = data.getStringArrayListExtra("EXTRA_RESULT_LIST_NAME")
            receivers = ArrayList(selectedUserIds.indices.map { NoticeUser(selectedUserIds[it], selectedUserNames[it], ImageLoaders.userAvatarLoader().avatarUrl(selectedUserIds[it])) })
            tv_contacts_selected.text = "已选择接收人 (${receivers.size}人)"
            userAdapter?.setItems(receivers)
            organizationAdapter?.setItems(organizations)
        } else if (requestCode == 512) {
            // The organization selector's result replaces the list, so entries the user unticked
            // there are dropped.
            organizations = data!!.getParcelableArrayListExtra("EXTRA_ORGANIZATIONS")
            tv_contacts_selected.text = "已选择接收人 (${organizations.size}组)"
            organizationAdapter?.setItems(organizations)
            userAdapter?.setItems(receivers)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_notice_selector)

        initToolBar(tb_notice_selector)

        // Choosing from contacts discards any organization selection, so the result holds users
        // only.
        rl_from_contacts.setOnClickListener {
            organizations.clear()
            // the current user is never passed to the contacts selector
            receivers.removeAll(receivers.filter { it.fcid == (ServiceLocator.getInstance().sessionManager.currentSession?.myUserId) })
            // Only the remaining ids are passed to the selector as the preselected users.
            val users = ArrayList(receivers.map { it.fcid })
            val userNames = ArrayList(receivers.map { it.name })
            ARouter.getInstance().navigation(SelectorService::class.java)
                    .selectForResultWithOptions(this, users, arrayListOf(), 256, true, false)
        }

        // The organization option is shown only when the server reports fanPermission equal to 1;
        // if the session is null, an empty id is sent, and on error the option keeps its layout
        // default.
        onDestroyDisposer.add(workApi.fanPermission(ServiceLocator.getInstance().sessionManager.currentSession?.myUserId ?: "")
                .singleIoMain()
                .subscribe({
                    setVisible(rl_by_organization, it.fanPermission == 1)
                }) {
                    AppLogger.logError("NoticeSelectorActivity", it.localizedMessage ?: "")
                })

        // Choosing by organization drops any selected users and passes the current organizations
        // to the selector for preselection.
        rl_by_organization.setOnClickListener {
            receivers.clear()
            startActivityForResult<OrganizationActivity>(512, "EXTRA_ORGANIZATIONS" to organizations)
        }

        // Sending to oneself replaces both lists with a single receiver, the current user, and
        // returns at once without going through the confirm item.
        rl_by_self.setOnClickListener {
            receivers.clear()
            organizations.clear()

            receivers.add(NoticeUser(ServiceLocator.getInstance().sessionManager.currentSession!!.myUserId, ServiceLocator.getInstance().sessionManager.currentSession!!.myUser.displayname, ImageLoaders.userAvatarLoader().avatarUrl(ServiceLocator.getInstance().sessionManager.currentSession!!.myUserId)))

            with(this) {
                val resultData = Intent()
                resultData.putParcelableArrayListExtra("EXTRA_RECEIVERS", receivers)
                resultData.putParcelableArrayListExtra("EXTRA_ORGANIZATIONS", organizations)
                setResult(Activity.RESULT_OK, resultData)
                finish()
            }
        }

        // When the caller gives no EXTRA_TO_ALL, it defaults to true, but the option stays hidden
        // whenever the license reports the isSwan feature.
        val toAll = intent.getBooleanExtra("EXTRA_TO_ALL", true) && !FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isSwan

        setVisible(rl_to_all, toAll)

        // The to-all result carries empty lists and marks the choice only through the EXTRA_TO_ALL
        // flag.
        rl_to_all.setOnClickListener {
            receivers.clear()
            organizations.clear()
            with(this) {
                val resultData = Intent()
                resultData.putParcelableArrayListExtra("EXTRA_RECEIVERS", receivers)
                resultData.putParcelableArrayListExtra("EXTRA_ORGANIZATIONS", organizations)
                resultData.putExtra("EXTRA_TO_ALL", true)
                setResult(Activity.RESULT_OK, resultData)
                finish()
            }
        }

        // The listeners above read these fields when clicked rather than when created, so
        // replacing the lists here still reaches them.
        receivers = intent.getParcelableArrayListExtra("EXTRA_RECEIVERS")
        organizations = intent.getParcelableArrayListExtra("EXTRA_ORGANIZATIONS")

        tv_contacts_selected.text = if (receivers.isNotEmpty()) {
            "已选择接收人 (${receivers.size}人)"
        } else if (organizations.isNotEmpty()) {
            "已选择接收人 (${organizations.size}组)"
        } else {
            ""
        }

        rv_contacts.layoutManager = LinearLayoutManager(this)
        rv_contacts.addItemDecoration(createListDivider(this))
        val contactsAdapter = MultiTypeAdapter<NoticeUser>()
        // Every row binds as checked because the list contains only items already selected;
        // tapping a row toggles the box and adds the item to or removes it from receivers.
        contactsAdapter.registerType(R.layout.item_notice_contact, { MultiTypeAdapter.SimpleViewHolder(it) }, fun MultiTypeAdapter.SimpleViewHolder.(user: NoticeUser, position: Int) {
            itemView.contacts_check_box.isChecked = true
            itemView.contacts_avatar.let { ImageLoaders.userAvatarLoader().loadDefault(it.context, user.fcid, it) }
            itemView.contacts_name.text = user.name
        }, null, fun MultiTypeAdapter.SimpleViewHolder.(data: NoticeUser, position: Int) {

            // The row stays in the adapter after it is unticked, so tapping it again adds it back.
            itemView.contacts_check_box.isChecked = !itemView.contacts_check_box.isChecked

            if (itemView.contacts_check_box.isChecked) {
                receivers.add(data)
            } else {
                receivers.remove(data)
            }

            // The label is rebuilt from the list size after each toggle, e.g. unticking one of 3
            // users leaves 2.
            tv_contacts_selected.text = "已选择接收人 (${receivers.size}人)"
        }, { true })
        rv_contacts.adapter = contactsAdapter
        userAdapter = contactsAdapter
        userAdapter?.setItems(receivers)

        rv_organizations.layoutManager = LinearLayoutManager(this)
        rv_organizations.addItemDecoration(createListDivider(this))
        val organizationsAdapter = MultiTypeAdapter<NoticeOrganization>()
        // Organization rows reuse the contact item layout, so the avatar view is hidden here
        // instead of loaded.
        organizationsAdapter.registerType(R.layout.item_notice_contact, { MultiTypeAdapter.SimpleViewHolder(it) }, fun MultiTypeAdapter.SimpleViewHolder.(organization: NoticeOrganization, position: Int) {
            itemView.contacts_check_box.isChecked = true
            itemView.contacts_name.text = organization.name
            setVisible(itemView.contacts_avatar, false)
        }, null, fun MultiTypeAdapter.SimpleViewHolder.(organization: NoticeOrganization, position: Int) {

            // Toggling updates organizations in the same way as the user list, and the label then
            // shows the group count.
            itemView.contacts_check_box.isChecked = !itemView.contacts_check_box.isChecked

            if (itemView.contacts_check_box.isChecked) {
                organizations.add(organization)
            } else {
                organizations.remove(organization)
            }

            tv_contacts_selected.text = "已选择接收人 (${organizations.size}组)"
        }, { true })
        rv_organizations.adapter = organizationsAdapter
        organizationAdapter = organizationsAdapter
        organizationAdapter?.setItems(organizations)


    }

    /**
     * The confirm item returns both lists as they stand; throttleMenuItemClicks limits repeated
     * taps, and the subscription is disposed with the activity.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        menuInflater.inflate(R.menu.finowork_menu_confirm, menu)

        val item = menu.findItem(R.id.confirm)

        onDestroyDisposer.add(item.throttleMenuItemClicks().subscribe {
            with(this) {
                val resultData = Intent()
                resultData.putParcelableArrayListExtra("EXTRA_RECEIVERS", receivers)
                resultData.putParcelableArrayListExtra("EXTRA_ORGANIZATIONS", organizations)
                setResult(Activity.RESULT_OK, resultData)
                finish()
            }
        })

        return super.onCreateOptionsMenu(menu)
    }
}
