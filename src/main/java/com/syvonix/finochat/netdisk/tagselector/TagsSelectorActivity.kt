/*
 * Lets the user pick members of a contact tag and returns the picks to the caller. The tag and any
 * previously selected ids come from the launching intent. The vertical contact list reports each
 * check or uncheck through the SelectionListener callbacks. Those callbacks mirror the id into the
 * horizontal SelectedUsersAdapter strip and refresh the confirm button and the select-all
 * checkbox. Confirming puts the tag name and the strip's ids into the result and finishes.
 */
package com.syvonix.finochat.netdisk.tagselector

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v7.widget.LinearLayoutManager
import com.syvonix.finochat.model.contact.Tag
import com.syvonix.finochat.model.db.Friend
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.netdisk.R
import com.syvonix.finochat.netdisk.tagselector.adapter.ContactsAdapter
import com.syvonix.finochat.netdisk.tagselector.adapter.SelectedUsersAdapter
import com.jakewharton.rxbinding2.view.RxView
import kotlinx.android.synthetic.main.fc_activity_tags_selector.*
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class TagsSelectorActivity : BaseActivity(), ContactsAdapter.SelectionListener {

    /**
     * Read on first use, and the EXTRA_DATA extra must hold a Tag or the cast fails.
     */
    private val data by lazy { intent.getParcelableExtra<Parcelable>("EXTRA_DATA") as Tag }
    private val preSelected by lazy { intent.getStringArrayListExtra("EXTRA_DATA_SELECTED") }
    private val avatarAdapter by lazy { SelectedUsersAdapter(this) }
    private lateinit var selectorAdapter: ContactsAdapter

    //用来判断是否全选状态
    private var totalMemberCount: Int = 0

    private fun bindClicks() {
        RxView.clicks(btnConfirm)
                .compose(bindToLifecycle())
                .throttleFirst(6, TimeUnit.SECONDS)
                .subscribe { finishWithResult() }
        RxView.clicks(rlSelectAll)
                .compose(bindToLifecycle())
                .subscribe { toggleSelectAll() }
    }

    private fun finishWithResult() {
        setResult(RESULT_OK,
                Intent()
                        .putExtra("EXTRA_TAG_NAME", data.tag)
                        .putStringArrayListExtra("EXTRA_RESULT_LIST", avatarAdapter.getSelectedUsers())
        )
        finish()
    }

    private fun initSelectorAdapter() {
        selectorAdapter = ContactsAdapter(this)
        selectorAdapter.setMultiSelectable(true)
        selectorAdapter.setListener(this)
        rvSelect.layoutManager = LinearLayoutManager(this)
        rvSelect.adapter = selectorAdapter
    }

    private fun initSelectedList() {
        val linerlayoutManager = LinearLayoutManager(this).also {
            it.orientation = LinearLayoutManager.HORIZONTAL
        }
        rvSelectedChats.layoutManager = linerlayoutManager
        rvSelectedChats.adapter = avatarAdapter
    }

    /**
     * Disables confirm when nothing is selected and puts the count into the label, so 3 selected
     * fills the confirm_with_count format with 3.
     */
    private fun updateConfirmButton() {
        val selectedCount = avatarAdapter.getSelectedCount()

        btnConfirm.isEnabled = selectedCount > 0

        btnConfirm.text = String.format(getString(R.string.confirm_with_count), selectedCount)

    }

    /**
     * 全选
     */
    private fun toggleSelectAll() {

        // The checkbox is read before it is changed. If it is checked, every member counts as
        // selected and a tap clears both lists. Otherwise the tap selects all and rebuilds the top
        // strip from the toFcid of each friend the adapter now reports as selected.
        val isSelectedAll = cbSelectAll.isChecked

        if (isSelectedAll) {
            selectorAdapter.deselectAll()// 配置页面上所有的checkbox

            avatarAdapter.clear()// 清空顶部的显示

            cbSelectAll.isChecked = false
        } else if (!isSelectedAll) {
            selectorAdapter.selectAll()//选中所有

            selectorAdapter.getSelectedFriends()?.let {
                val users: MutableList<String> = ArrayList()
                for (f in it) {
                    users.add(f.toFcid)
                }
                avatarAdapter.setUsers(users, true)
            }

            cbSelectAll.isChecked = true
        }

        updateConfirmButton()// 动态配置按钮数目

    }

    private fun initMembers() {
        // totalMemberCount must be set before syncSelectAllCheckbox, which compares against it.
        // The pre-selected ids seed both the contact list and the top strip.
        val members = data.members as ArrayList<Friend>
        totalMemberCount = members.size

        selectorAdapter.loadFriends(members, preSelected)

        avatarAdapter.setUsers(preSelected, false)

        updateConfirmButton()

        syncSelectAllCheckbox()
    }

    override fun onUserDeselected(userId: String) {
        avatarAdapter.removeUser(userId)

        updateConfirmButton()

        syncSelectAllCheckbox()
    }

    private fun syncSelectAllCheckbox() {
        // Checked only when the strip holds exactly as many ids as the tag has members, as with 5
        // of 5. With no members and none selected it is also checked.
        cbSelectAll.isChecked = avatarAdapter.getSelectedCount() == totalMemberCount

    }

    /**
     * Listener callback for a newly checked contact: it adds the id to the strip, refreshes the
     * button and checkbox, and always returns true.
     */
    override fun isUserSelected(userId: String): Boolean {

        avatarAdapter.addUser(userId)

        updateConfirmButton()

        syncSelectAllCheckbox()

        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fc_activity_tags_selector)

        initToolBar(toolbar)

        bindClicks()
        // The order matters: views exist only after setContentView, and initMembers uses
        // selectorAdapter, which is assigned here.
        initSelectorAdapter()
        initSelectedList()
        initMembers()
    }

    companion object
}
