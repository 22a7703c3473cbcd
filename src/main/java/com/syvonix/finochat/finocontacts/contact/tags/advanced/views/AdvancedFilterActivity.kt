/*
 * Runs an advanced tag filter screen where the user builds an overlay list and a removal list of
 * tags, each holding tag users, and sees the resulting member set. Tags arrive through the
 * TagViewRegistry methods, which add a chip to the section being edited and keep the chip views in
 * two maps keyed by TagResult. Every change recomputes the result in collectSelectedUsers: the
 * overlay tags' users, united or intersected according to its check box, minus the removal tags'
 * users combined the same way. updateSelectedCount then refreshes the counter and confirm button.
 * The mode field (0 idle, 1 editing overlay, 2 editing removal) decides what a chip click does and
 * which masks block touches, and toolbar home resets it. Confirm either opens room creation with
 * the members' toFcid values or returns the users to the caller, depending on the start type
 * extra.
 */
package com.syvonix.finochat.finocontacts.contact.tags.advanced.views

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.contact.tags.advanced.adapter.TagPagerAdapter
import com.syvonix.finochat.finocontacts.contact.tags.advanced.state.TagConstants
import com.syvonix.finochat.finocontacts.contact.tags.advanced.state.TagIndex
import com.syvonix.finochat.finocontacts.contact.tags.advanced.state.TagViewRegistry
import com.syvonix.finochat.finocontacts.contact.tags.ordinary.views.TagsResultActivity
import com.syvonix.finochat.finocontacts.contact.tags.preview.view.TagsUsersPreviewActivity
import com.syvonix.finochat.model.tags.TagResult
import com.syvonix.finochat.model.tags.TagUser
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.event.RxBus
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.setVisible
import com.syvonix.utility.utils.attrColor
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.finocontacts_activity_advanced_filter.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.Appcompat
import org.jetbrains.anko.find

/**
 * 说明：标签高级筛选界面
 */
class AdvancedFilterActivity : BaseActivity(), TagViewRegistry {

    /**
     * Read once from the launch intent; an absent extra yields TYPE_START_CREATE, which enables
     * the room creation path in bindConfirmButton and the counter click in bindNumberClick.
     */
    private val startType: Int by lazy { intent.getIntExtra(EXTRA_START_TYPE, TYPE_START_CREATE) }
    /**
     * Defaults to true both when the extra is missing and when the activity has no intent; passed
     * on to the pager adapter together with startType.
     */
    private val strangerSelectable: Boolean by lazy { intent?.getBooleanExtra(EXTRA_STRANGER_SELECTABLE, true) ?: true }

    /**
     * Created on first access, which onCreate triggers when it attaches the ViewPager, after
     * setContentView and the control buttons are in place.
     */
    private val adapter: TagPagerAdapter by lazy {
        TagPagerAdapter(this, supportFragmentManager, startType, strangerSelectable)
    }
    private val colorWhite: Int by lazy { ContextCompat.getColor(this, R.color.color_ffffff) }
    /**
     * Counter colour used while at least one member is selected; colorNegative replaces it at
     * zero.
     */
    private val colorPositive: Int by lazy { attrColor(R.attr.TP_color_normal) }
    private val colorNegative: Int by lazy { ContextCompat.getColor(this, R.color.color_9b9b9b) }

    private val tagColorCust: Int by lazy { ContextCompat.getColor(this, R.color.finocontacts_tag_cust) }
    private val tagColorSys: Int by lazy { ContextCompat.getColor(this, R.color.finocontacts_tag_sys) }
    private val iconRemove: Drawable? by lazy { ContextCompat.getDrawable(this, R.drawable.tagsgroup_remove) }
    /**
     * Last value computed by refreshSelectedCount; onBackPressed uses it to decide whether to ask
     * before leaving.
     */
    private var selectedCount = 0 // 选中人员个数
    /**
     * Holds the offset of the latest TagIndex event whose offset is positive.
     */
    private var eventCount = 0

    /**
     * Overlay chips keyed by their TagResult; the map size gates the removal edit button, and one
     * entry per key stops the same tag from being added twice.
     */
    private val overlaySelections: HashMap<TagResult, View> = HashMap()
    /**
     * Removal chips keyed by TagResult, exposed as getAllViews; their users are subtracted from
     * the overlay result.
     */
    private val removalSelections: HashMap<TagResult, View> = HashMap()

    override fun getSelectedViews(): HashMap<TagResult, View> {
        return overlaySelections
    }

    /**
     * Adds the tag to whichever section is being edited: mode 1 goes to overlay, mode 2 to
     * removal, and in mode 0 addTagView matches no branch, so nothing happens.
     */
    override fun setSelected(result: TagResult?) {
        addTagView(mode, result)
    }

    override fun getAllViews(): HashMap<TagResult, View> {
        return removalSelections
    }

    /**
     * Returns the current edit mode (0, 1 or 2), not a size.
     */
    override fun getCount(): Int {
        return mode
    }

    /**
     * Shows the member count and enables confirm only for a positive count; for example, 3 gives
     * the positive colour and an enabled button, while 0 gives the grey colour and a disabled one.
     * The button label carries the count in both cases.
     */
    private fun updateSelectedCount(count: Int) {
        selectedCount = count

        val number: TextView = find(R.id.number)
        val confirm: Button = find(R.id.confirm)
        if (selectedCount > 0) {
            number.text = getString(R.string.finocontacts_selected_number, selectedCount)
            number.setTextColor(colorPositive)
            confirm.isEnabled = true
        } else {
            number.text = getString(R.string.finocontacts_selected_number, 0)
            number.setTextColor(colorNegative)
            confirm.isEnabled = false
        }
        confirm.text = getString(R.string.confirm_with_count, selectedCount)
    }

    /**
     * Inflates a chip for one tag into the overlay (target 1) or removal (target 2) flow layout
     * and records it. A null result, a blank tag name, a key that is already present, or any other
     * target leaves everything unchanged.
     */
    private fun addTagView(target: Int, tagResult: TagResult?) {
        if (null == tagResult) return
        val tag = tagResult.tag
        if (tag.isNullOrBlank()) return

        when (target) {
            1 -> {
                // A second call with an equal TagResult returns here, so no second chip is added.
                if (overlaySelections.containsKey(tagResult))
                    return

                // tagView
                val tagView = layoutInflater.inflate(
                    R.layout.finocontacts_item_adv_filter_tag_preview,
                    flowLayoutOverlay,
                    false
                )

                // tag icon
                val tagIconV = tagView.find<ImageView>(R.id.tagIcon)
                tagIconV.setImageDrawable(iconRemove)
                tagIconV.setVisible(target != 0)

                // tag text
                val tagTextV = tagView.find<TextView>(R.id.tagText)
                // Member count shown on the chip; a null user list counts as 0.
                val count = tagResult.result?.size ?: 0
                tagTextV.text = getString(R.string.finocontacts_adv_filter_preview_tag, tag, count)
                // Types 1 and 2 pick the custom and system tag styles; any other type keeps the
                // layout's default look.
                when (tagResult.type) {
                    1 -> {
                        tagTextV.setTextColor(tagColorCust)
                        tagTextV.background = ContextCompat.getDrawable(this, R.drawable.finocontacts_shape_tags_cust)
                    }
                    2 -> {
                        tagTextV.setTextColor(tagColorSys)
                        tagTextV.background = ContextCompat.getDrawable(this, R.drawable.finocontacts_shape_tags_sys)
                    }
                }

                // tagView click
                tagView.setOnClickListener {
                    // The mode is read at click time, not when the chip was built: idle opens a
                    // preview of the tag's users, mode 1 removes the chip, and mode 2 does nothing
                    // for an overlay chip.
                    when (mode) {
                        0 -> {
                            TagsUsersPreviewActivity.start(
                                this,
                                tagResult.result ?: arrayListOf(),
                                tagResult.tag
                            )
                        }
                        1 -> {
                            // The view, the map entry and the recomputed count change together, so
                            // the result never includes users from a removed chip.
                            flowLayoutOverlay.removeView(it)
                            overlaySelections.remove(tagResult)
                            // 全局通知 - 筛选
                            RxBus.instance.post(TagConstants())
                            refreshSelectedCount()
                        }
                    }
                }

                // Recorded before refreshing, so the new tag's users are already part of the
                // recomputed result.
                overlaySelections[tagResult] = tagView
                refreshSelectedCount()
                // add view scroll to bottom
                flowLayoutOverlay.addView(tagView, flowLayoutOverlay.childCount - 1)
                // Deferred by 50 ms so the scroll runs after the new chip has been added and laid
                // out, keeping it in view.
                scrollOverlay.postDelayed({
                    scrollOverlay.fullScroll(View.FOCUS_DOWN)
                }, 50)
            }

            // Same steps as the overlay branch, applied to the removal layout and map.
            2 -> {
                if (removalSelections.containsKey(tagResult))
                    return

                // tagView
                val tagView = layoutInflater.inflate(
                    R.layout.finocontacts_item_adv_filter_tag_preview,
                    flowLayoutRemoval,
                    false
                )

                // tag icon
                val tagIconV = tagView.find<ImageView>(R.id.tagIcon)
                tagIconV.setImageDrawable(iconRemove)
                tagIconV.setVisible(target != 0)

                // tag text
                val tagTextV = tagView.find<TextView>(R.id.tagText)
                val count = tagResult.result?.size ?: 0
                tagTextV.text = getString(R.string.finocontacts_adv_filter_preview_tag, tag, count)
                when (tagResult.type) {
                    1 -> {
                        tagTextV.setTextColor(tagColorCust)
                        tagTextV.background = ContextCompat.getDrawable(this, R.drawable.finocontacts_shape_tags_cust)
                    }
                    2 -> {
                        tagTextV.setTextColor(tagColorSys)
                        tagTextV.background = ContextCompat.getDrawable(this, R.drawable.finocontacts_shape_tags_sys)
                    }
                }

                tagView.setOnClickListener {
                    // In mode 1 a removal chip click does nothing; the removal area is then
                    // covered by its mask.
                    when (mode) {
                        0 -> {
                            TagsUsersPreviewActivity.start(
                                this,
                                tagResult.result ?: arrayListOf(),
                                tagResult.tag
                            )
                        }
                        2 -> {
                            flowLayoutRemoval.removeView(it)
                            removalSelections.remove(tagResult)
                            // 全局通知 - 筛选
                            RxBus.instance.post(TagConstants())
                            refreshSelectedCount()
                        }
                    }
                }

                removalSelections[tagResult] = tagView
                refreshSelectedCount()
                // add view scroll to bottom
                flowLayoutRemoval.addView(tagView, flowLayoutRemoval.childCount - 1)
                scrollRemoval.postDelayed({
                    scrollRemoval.fullScroll(View.FOCUS_DOWN)
                }, 50)
            }
        }
    }


    /**
     * Only for the creation start type does tapping the counter open TagsResultActivity with the
     * current result. It uses request code RESULT_FIRST_USER, which onActivityResult handles.
     */
    private fun bindNumberClick() {
        // 筛选结果点击
        find<TextView>(R.id.number).setOnClickListener {
            if (startType == TYPE_START_CREATE) {
                TagsResultActivity.launcher.start(this, collectSelectedUsers(), Activity.RESULT_FIRST_USER)
            }
        }
    }

    /**
     * The subscription is bound to the activity lifecycle, so it ends without explicit disposal;
     * events with an offset of 0 or less are dropped before reaching the main thread.
     */
    private fun observeTagEvents() {
        // 全局事件监听 - 筛选
        RxBus.instance.bus
            .filter { it -> it is TagIndex }
            .cast(TagIndex::class.java)
            .bindToLifecycle(this)
            .filter { it.offset > 0 }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                eventCount = it.offset
                // The label is rebuilt from selectedCount, not from the event's offset.
                confirm.text = getString(R.string.confirm_with_count, selectedCount)
            }
    }

    /**
     * Toggling either check box switches its section between union and intersection, so each
     * toggle recomputes. The hint texts flip the box themselves because a programmatic isChecked
     * change does not fire its click listener.
     */
    private fun bindCheckBoxes() {
        removalCheckBox.setOnClickListener {
            refreshSelectedCount()
        }
        removalTextHint.setOnClickListener {
            removalCheckBox.isChecked = !removalCheckBox.isChecked
            refreshSelectedCount()
        }
        overlayCheckBox.setOnClickListener {
            refreshSelectedCount()
        }
        overlayTextHint.setOnClickListener {
            overlayCheckBox.isChecked = !overlayCheckBox.isChecked
            refreshSelectedCount()
        }
    }

    /**
     * Creation mode proceeds only when no section is being edited. It keeps each user's non-null
     * toFcid, leaving out users without one, and routes to room creation with request code 1, the
     * value of RESULT_FIRST_USER. The !! on the current session throws when no session exists.
     * Result mode returns the users as a parcelable list and closes.
     */
    private fun bindConfirmButton() {
        // 底部按钮 - 结果
        find<Button>(R.id.confirm).setOnClickListener {
            when (startType) {
                TYPE_START_CREATE -> {
                    if (mode != 0) {
                        return@setOnClickListener
                    }
                    val users = collectSelectedUsers()
                    val fcidList = users.mapNotNullTo(ArrayList<String>(users.size)) { it.toFcid }
                    ARouter.getInstance().build("/finoroom/createRoomSettingActivity")
                        .withString("userId", ServiceLocator.getInstance().sessionManager.currentSession!!.myUserId)
                        .withBoolean("FINISH_WHEN_ADD_REMOVE", true)
                        .withStringArrayList("members", fcidList)
                        .navigation(this, 1)
                }

                TYPE_START_FOR_RESULT -> {
                    val result = collectSelectedUsers()
                    val data = Intent().putParcelableArrayListExtra("EXTRA_TAGS_FOR_RESULT", result)
                    setResult(Activity.RESULT_OK, data)
                    finish()
                }
            }
        }
    }

    /**
     * Each mask consumes every touch by returning true, so while shown it blocks the controls
     * below it; updateMasks decides which masks are visible.
     */
    private fun bindMaskTouch() {
        // mask touch
        removalMask.setOnTouchListener { _, _ -> true }
        overlayMask.setOnTouchListener { _, _ -> true }
        bottomMask.setOnTouchListener { _, _ -> true }
        barMask.setOnTouchListener { _, _ -> true }
    }

    /**
     * Creates the two edit buttons and appends each as the last child of its flow layout, which
     * addTagView relies on when inserting chips before them.
     */
    private fun setupButtons() {
        // 叠加
        overlayButton = layoutInflater.inflate(
            R.layout.finocontacts_button_adv_filter_control, flowLayoutOverlay, false
        ) as TextView
        overlayButton.setOnClickListener {
            it as TextView
            // The overlay button toggles between modes 0 and 1; in mode 2 it does nothing, and
            // overlayMask covers it then.
            when (mode) {
                0 -> {
                    mode = 1
                    it.setText(R.string.fc_finish)
                    it.setTextColor(colorWhite)
                    // 全局通知 - 属性
                    RxBus.instance.post(TagConstants())
                    updateMasks()
                    // Recomputed on each toggle, so after editing removes every overlay chip the
                    // removal button becomes disabled.
                    removalButton.isEnabled = overlaySelections.size > 0
                    for (overlayTag in overlaySelections.values) {
                        overlayTag.find<ImageView>(R.id.tagIcon)
                            .setVisible(true)
                    }
                }

                1 -> {
                    // all overlay tag icon gone
                    mode = 0
                    it.setText(R.string.edit)
                    it.setTextColor(colorWhite)
                    // 全局通知 - 属性
                    RxBus.instance.post(TagConstants())
                    updateMasks()
                    removalButton.isEnabled = overlaySelections.size > 0
                    for (overlayTag in overlaySelections.values) {
                        overlayTag.find<ImageView>(R.id.tagIcon)
                            .setVisible(false)
                    }
                }
            }
        }
        flowLayoutOverlay.addView(overlayButton)

        // 去除
        removalButton = layoutInflater.inflate(
            R.layout.finocontacts_button_adv_filter_control, flowLayoutRemoval, false
        ) as TextView
        // default not clickable
        removalButton.isEnabled = false
        // Entering removal editing needs at least one overlay tag, while leaving mode 2 is always
        // allowed. Example: with no overlay tags, mode 0 returns at once, but mode 2 falls through
        // and resets to 0.
        removalButton.setOnClickListener {
            if (overlaySelections.size == 0 && mode != 2) {
                return@setOnClickListener
            }
            it as TextView
            when (mode) {
                0 -> {
                    mode = 2
                    it.setText(R.string.fc_finish)
                    it.setTextColor(colorWhite)
                    // 全局通知 - 属性
                    RxBus.instance.post(TagConstants())
                    updateMasks()
                    for (removalTag in removalSelections.values) {
                        removalTag.find<ImageView>(R.id.tagIcon)
                            .setVisible(true)
                    }
                }
                2 -> {
                    mode = 0
                    it.setText(R.string.edit)
                    it.setTextColor(colorWhite)
                    // 全局通知 - 属性
                    RxBus.instance.post(TagConstants())
                    updateMasks()
                    for (removalTag in removalSelections.values) {
                        removalTag.find<ImageView>(R.id.tagIcon)
                            .setVisible(false)
                    }
                }


            }
        }
        flowLayoutRemoval.addView(removalButton)
    }

    private fun bindTitleIcon() {
        // 帮助
        find<ImageView>(R.id.titleIcon).setOnClickListener {
            // Help dialog explaining overlay, removal and intersection, with only a dismiss
            // button.
            alert(
                Appcompat,
                "叠加：将标签中的成员添加到已选择列表\n" +
                        "\n" +
                        "去除：将标签中的成员从已选择列表去除\n" +
                        "\n" +
                        "交集：筛选出当前区域（叠加或去除）所有已选择标签中都存在的成员，并对其进行叠加或去除操作",
                "高级筛选"
            ) {
                negativeButton("确定") {}
            }.show()
        }
    }

    /**
     * 重新筛选
     */
    private fun refreshSelectedCount() {
        // 合并选中标签
        val result = collectSelectedUsers()
        // Recomputes the full result each time rather than adjusting the count incrementally,
        // which also refreshes both section totals.
        updateSelectedCount(result.size)
    }

    /**
     * With a section's check box on, its users are intersected across its tags; otherwise they are
     * united. The removal set is then subtracted from the overlay set. Example: overlay A
     * {u1,u2,u3} and B {u2,u3,u4}, removal C {u3}. Checked overlay gives {u2,u3} and result {u2};
     * unchecked gives {u1,u2,u3,u4} and result {u1,u2,u4}.
     */
    private fun collectSelectedUsers(): ArrayList<TagUser> {
        val overlays = HashSet<TagUser>()
        val removals = HashSet<TagUser>()
        if (overlayCheckBox.isChecked) {
            // The first entry seeds the set and later ones narrow it. An entry with a null list is
            // skipped; if it comes first in the map's iteration, the set stays empty for all later
            // entries.
            for ((index, entry) in overlaySelections.entries.withIndex()) {
                val users = entry.key.result
                if (index == 0) {
                    if (null != users)
                        overlays.addAll(users)
                } else {
                    if (null != users)
                        overlays.retainAll(users)
                }
            }
        } else {
            for (entry in overlaySelections.entries) {
                val users = entry.key.result
                if (null != users)
                    overlays.addAll(users)
            }
        }
        // Section totals are shown before subtraction, so the overlay total can exceed the final
        // count.
        overlayText.text = getString(R.string.finocontacts_adv_filter_overlay_count, overlays.size)
        if (removalCheckBox.isChecked) {
            for ((index, entry) in removalSelections.entries.withIndex()) {
                val users = entry.key.result
                if (index == 0) {
                    if (null != users)
                        removals.addAll(users)
                } else {
                    if (null != users)
                        removals.retainAll(users)
                }
            }
        } else {
            for (entry in removalSelections.entries) {
                val users = entry.key.result
                if (null != users)
                    removals.addAll(users)
            }
        }
        removalText.text = getString(R.string.finocontacts_adv_filter_removal_count, removals.size)

        // An empty overlay set yields an empty result, whatever the removals.
        overlays.removeAll(removals)
        return ArrayList(overlays)
    }

    /**
     * Mode 1 masks everything but the overlay area, and mode 2 everything but the removal area.
     * Only mode 0 hides all four masks, and any other value changes nothing.
     */
    private fun updateMasks() {
        when (mode) {
            0 -> {
                overlayMask.setVisible(false)
                removalMask.setVisible(false)
                bottomMask.setVisible(false)
                barMask.setVisible(false)
            }
            1 -> {
                removalMask.setVisible(true)
                bottomMask.setVisible(true)
                barMask.setVisible(true)
            }
            2 -> {
                overlayMask.setVisible(true)
                bottomMask.setVisible(true)
                barMask.setVisible(true)
            }
        }
    }

    // 0: default, 1: editing overlay tags, 2: editing removal tags
    private var mode: Int = 0
    /**
     * Assigned in setupButtons; any access before that, such as from resetMode, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var overlayButton: TextView
    private lateinit var removalButton: TextView

    /**
     * Mode 1 resets the overlay button and chips; any other mode resets the removal ones. It is
     * only reached when mode is not 0. It then returns to mode 0, hides the masks and re-evaluates
     * whether removal editing may start.
     */
    private fun resetMode() {
        val editButton: TextView
        val tags: HashMap<TagResult, View>
        // 编辑模式
        if (mode == 1) {
            editButton = overlayButton
            tags = overlaySelections
        } else {
            editButton = removalButton
            tags = removalSelections
        }
        // reset
        editButton.text = getString(R.string.edit)
        editButton.setTextColor(colorWhite)
        for (removalTag in tags.values) {
            removalTag.find<ImageView>(R.id.tagIcon)
                .setVisible(false)
        }
        mode = 0
        updateMasks()
        removalButton.isEnabled = overlaySelections.size > 0
        // 全局通知 - 筛选
        RxBus.instance.post(TagConstants())
    }

    /**
     * Closes with RESULT_OK when room creation or TagsResultActivity (request code
     * RESULT_FIRST_USER, that is 1), or request code 273, reports success; other outcomes keep the
     * screen open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) return
        if (requestCode == Activity.RESULT_FIRST_USER || requestCode == 273) {
            setResult(RESULT_OK)
            finish()
        }
    }

    /**
     * Asks before leaving only when the computed result is non-empty. If removals cancel every
     * overlay user, the count is 0 and it finishes at once, unlike the toolbar home path, which
     * asks whenever either map holds a tag.
     */
    override fun onBackPressed() {
        if (selectedCount > 0) {
            alert(Appcompat, "离开当前页面，已选择标签将会清空，是否确定？", "离开页面") {
                positiveButton(R.string.confirm) { finish() }
                negativeButton(R.string.cancel) {}
            }.show()
        } else {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.finocontacts_activity_advanced_filter)
        // toolbar
        val toolbar = find<Toolbar>(R.id.toolbar)
        initToolBar(toolbar, null)

        bindTitleIcon()
        // The buttons are added before the pager gets its adapter, so they already sit last in
        // each flow layout when chips are inserted.
        setupButtons()
        bindConfirmButton()
        bindCheckBoxes()
        bindMaskTouch()
        bindNumberClick()
        observeTagEvents()

        // viewpager
        find<ViewPager>(R.id.viewPager).let {
            it.adapter = adapter
            // Keeps up to two pages on each side of the current one alive, so their fragments are
            // not recreated while swiping.
            it.offscreenPageLimit = 2
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // While editing, home only leaves edit mode, not the screen.
                if (mode != 0) {
                    resetMode()
                } else {
                    if (overlaySelections.isEmpty() && removalSelections.isEmpty()) {
                        finish()
                    } else {
                        alert(Appcompat, "离开当前页面，已选择标签将会清空，是否确定？", "离开页面") {
                            positiveButton(R.string.confirm) { finish() }
                            negativeButton(R.string.cancel) {}
                        }.show()

                    }
                }
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    companion object {
        const val EXTRA_START_TYPE = "START_TYPE"
        const val EXTRA_STRANGER_SELECTABLE = "EXTRA_STRANGER_SELECTABLE"

        const val TYPE_START_CREATE = 1
        const val TYPE_START_FOR_RESULT = 2
        /**
         * requestCode has no default yet follows a defaulted parameter, so a caller relying on the
         * startType default must pass requestCode by name, as in start(activity, requestCode = 5).
         */
        fun start(
            activity: BaseActivity,
            startType: Int = TYPE_START_CREATE,
            requestCode: Int,
            strangerSelectable: Boolean = true
        ) {
            activity.startActivityForResult(
                Intent(activity, AdvancedFilterActivity::class.java)
                    .putExtra(EXTRA_START_TYPE, startType)
                    .putExtra(EXTRA_STRANGER_SELECTABLE, strangerSelectable),
                requestCode
            )
        }
    }
}
