/*
 * Lets the user edit a friend's remark name and description and view that friend's tags. onCreate
 * fills both fields from RemarkManager, using the passed display name when no remark name is
 * stored, then attaches one shared text watcher, fetches the tag text and shows or hides the tag
 * entry. Any edit enables the Complete item, which saves and closes the screen. Pressing Home
 * after real changes asks whether to save first. An OK result from the tags screen reloads the tag
 * text, and callers open the screen through the companion start with a user id and display name.
 */
package com.syvonix.finochat.finocontacts.contact.relationship.tags.views

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.contact.api.contactsApi
import com.syvonix.finochat.finocontacts.contact.api.searchStaff
import com.syvonix.finochat.finocontacts.contact.api.getTagsFromFriend
import com.syvonix.finochat.finocontacts.contact.api.getAllCustTags
import com.syvonix.finochat.finocontacts.contact.api.setTagsToFriend
import com.syvonix.finochat.finocontacts.contact.relationship.tags.data.UserTag
import com.syvonix.finochat.model.contact.Remark
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.room.detail.tools.PromptDialogFragment
import com.syvonix.finochat.repository.cache.RemarkManager
import com.syvonix.finochat.repository.event.ContactsUpdateEvent
import com.syvonix.finochat.repository.event.RxBus
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.completableIoMain
import com.syvonix.finochat.util.observableIoMain
import com.syvonix.finochat.util.setVisible
import kotlinx.android.synthetic.main.finocontacts_activity_friend_remarks.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class FriendRemarkActivity : BaseActivity() {

    /**
     * Both extras are read lazily on first use without locking, which holds because lifecycle
     * callbacks and view listeners run on the main thread.
     */
    private val mUserId by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra(EXTRA_USER_ID)
    }
    private val mRawName by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra(EXTRA_USER_DISPLAY_NAME)
    }
    /**
     * Stored remark values, used by the Home handler to decide whether the edits differ from what
     * was loaded.
     */
    private var originalRemarkName: String? = null
    private var originalDesc: String? = null
    /**
     * Set by the watcher on the first keystroke in either field and never cleared, so it only
     * gates the more precise comparison made on Home.
     */
    private var remarkChanged: Boolean = false
    /**
     * Null until the menu is first prepared, so edits made before then cannot enable it.
     */
    private var completeMenuItem: MenuItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.finocontacts_activity_friend_remarks)
        initToolBar(R.id.toolbar, null)
        loadRemark()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed returns from the tags screen keep the current tag text.
        if (resultCode != RESULT_OK) {
            return
        }
        when (requestCode) {
            REQ_CODE_EDIT_FRIEND_TAGS -> {
                loadTags()
            }
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        completeMenuItem = menu?.findItem(R.id.complete)
        // onPrepareOptionsMenu runs again after each invalidateOptionsMenu, so every rebuild
        // disables Complete again until the next edit.
        completeMenuItem?.isEnabled = false
        return super.onPrepareOptionsMenu(menu)
    }

    private fun loadRemark() {
        originalRemarkName = ""
        val remark = RemarkManager.instance.getRemark(mUserId)
        // A blank stored remark name, such as "  ", counts as absent, so the field shows the raw
        // display name instead.
        val name = if (remark?.remarkName.isNullOrBlank()) {
            mRawName
        } else {
            remark?.remarkName
        }
        remarkName.run {
            setText(name)
            setSelection(name?.length ?: 0)
            // The listener is added after setText, so filling the field here does not mark the
            // remark as changed.
            addTextChangedListener(textWatcher)
        }
        // This keeps the stored value, which may be null, rather than the fallback name shown in
        // the field.
        originalRemarkName = remark?.remarkName

        originalDesc = ""
        remarkDescription.run {
            setText(remark?.desc)
            addTextChangedListener(textWatcher)
        }
        originalDesc = remark?.desc
        loadTags()
        setupTagsEntry()
    }

    /**
     * One watcher serves both fields. Typing a change and then undoing it still sets the flag,
     * which is why Home compares the actual text.
     */
    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            remarkChanged = true
            completeMenuItem?.isEnabled = true
        }

    }

    private fun loadTags() {
        // Each call starts a new request, and onDestroyDisposer disposes of it when the activity
        // is destroyed. The tag strings are joined into one line for display.
        val toFcid = intent.getStringExtra(EXTRA_USER_ID)
        onDestroyDisposer.add(
            contactsApi
                .getTagsFromFriend(toFcid)
                .map { tags ->
                    tags.joinToString("，")
                }
                .observableIoMain()
                .subscribe({
                    tagsText.text = it
                }, {
                    AppLogger.logErrorWithThrowable(TAG, "initTagsString()", it)
                })
        )
    }

    /**
     * Shows the tag entry only when contact remarks are enabled in the options.
     */
    private fun setupTagsEntry() {
        val options = ServiceLocator.getInstance().options
        if (!options.contact.showContactRemark) {
            tagTitle.setVisible(false)
            tagContainer.setVisible(false)
            return
        }
        tagTitle.setVisible(true)
        tagContainer.setVisible(true)
        tagContainer.setOnClickListener {
            val toFcid = intent.getStringExtra(EXTRA_USER_ID)
            FriendTagsActivity.start(this, toFcid, REQ_CODE_EDIT_FRIEND_TAGS)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                if (remarkChanged) {
                    val currentRemark = remarkName.text.toString().trim()
                    val currentDesc = remarkDescription.text.toString().trim()
                    // For example, with a stored remark "Ann", typing "Ann " gives the trimmed
                    // value "Ann", so nothing differs and the screen closes without a prompt.
                    if (currentRemark != originalRemarkName || currentDesc != originalDesc) {
                        showDiscardDialog()
                        return true
                    }
                }
            }
            // The save runs asynchronously while finish() follows at once, so it is not tied to
            // this screen's lifetime.
            R.id.complete -> {
                // Rebuilds the menu, so Complete is disabled while the save runs.
                invalidateOptionsMenu()
                saveRemark()
            }
            else -> return true
        }
        finish()
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_complete, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Both choices close the screen. Confirming also starts a save first, in the same way as
     * Complete.
     */
    private fun showDiscardDialog() {
        val arguments = Bundle().apply {
            putInt("ARG_KEY_TITLE_TEXT_SIZE", dip(16))
            putString("ARG_KEY_TITLE", "保存本次编辑?")
            putString("ARG_KEY_CONFIRM", "保存")
            putString("ARG_KEY_CANCEL", "不保存")
        }
        PromptDialogFragment().apply {
            this.arguments = arguments
            setOnCloseListener(object : PromptDialogFragment.OnCloseListener {
                override fun onClose(confirm: Boolean) {
                    if (confirm) {
                        saveRemark()
                    }
                    finish()
                }
            })
            show(supportFragmentManager, "PromptDialogFragment")
        }
    }

    private fun saveRemark() {
        // Trimmed text that ends up empty is stored as null, so clearing a field removes that
        // value instead of saving an empty string.
        val currentRemark = remarkName.text.toString().trim().takeIf { it.isNotEmpty() }
        val currentDesc = remarkDescription.text.toString().trim().takeIf { it.isNotEmpty() }
        RemarkManager.instance
                .putRemark(mUserId, Remark(currentRemark, currentDesc))
                .completableIoMain()
                .subscribe({
                    toast("修改备注成功")
                    // Listeners are told about the change only after the put completes. The tag
                    // event carries the field's raw, untrimmed text.
                    RxBus.instance.post(ContactsUpdateEvent())
                    RxBus.instance.post(UserTag(mUserId, remarkName.text.toString()))
                }, {
                    toast("修改备注失败")
                    AppLogger.logErrorWithThrowable(TAG, "setRemark", it)
                })
    }

    companion object {
        private const val TAG = "FriendRemarkActivity"

        private const val EXTRA_USER_ID = "EXTRA_USER_ID"
        private const val EXTRA_USER_DISPLAY_NAME = "EXTRA_USER_DISPLAY_NAME"
        /**
         * Matched in onActivityResult to recognise returns from the tags screen.
         */
        private const val REQ_CODE_EDIT_FRIEND_TAGS = 512

        /**
         * Places the two extras that the lazy properties and loadTags read back.
         */
        fun start(activity: Activity, toFcid: String, displayName: String) {
            activity.startActivity<FriendRemarkActivity>(
                EXTRA_USER_ID to toFcid,
                EXTRA_USER_DISPLAY_NAME to displayName
            )
        }
    }
}
