package com.syvonix.finochat.finocontacts.contact.tags.ordinary.views

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.widget.Button
import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.contact.tags.ordinary.adapter.TagPagerAdapter
import com.syvonix.finochat.finocontacts.contact.tags.ordinary.b.TagSelectionHost
import com.syvonix.finochat.model.tags.TagResult
import com.syvonix.finochat.model.tags.TagUser
import com.syvonix.finochat.modules.base.BaseActivity

/**
 * Pick people by tags: tabs all / custom / system (TagPagerAdapter), the checked tags kept here.
 * Confirm returns the distinct users of the checked tags in EXTRA_TAGS_FOR_RESULT and the tags
 * themselves in EXTRA_TAGS_FOR_RESULT_TAG_RESULTS_RAW.
 */
@Route(path = "/finocontacts/tagsTypesActivity")
class TagsTypesActivity : BaseActivity(), TagSelectionHost {

    private val selected = HashSet<TagResult>()
    private lateinit var confirm: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.finocontacts_activity_tags_types)
        initToolBar(R.id.toolbar, "按标签选择")
        val type = intent.getIntExtra(START_TYPE, 1)
        val pager = findViewById<ViewPager>(R.id.viewPager)
        pager.adapter = TagPagerAdapter(this, supportFragmentManager, type,
            intent.getBooleanExtra(EXTRA_STRANGER_SELECTABLE, true))
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(pager)
        confirm = findViewById(R.id.confirm)
        confirm.setOnClickListener {
            val users = LinkedHashSet<TagUser>()
            selected.forEach { tag -> tag.result?.let { users.addAll(it) } }
            setResult(Activity.RESULT_OK, Intent()
                .putParcelableArrayListExtra("EXTRA_TAGS_FOR_RESULT", ArrayList(users))
                .putExtra("EXTRA_TAGS_FOR_RESULT_TAG_RESULTS_RAW", selected))
            finish()
        }
        updateConfirm()
    }

    private fun updateConfirm() {
        confirm.text = getString(R.string.confirm_with_count, getSelectedCount())
    }

    override fun addTag(tag: TagResult) {
        selected.add(tag)
        updateConfirm()
    }

    override fun getSelectedTags(): HashSet<TagResult> = selected

    /** Number of distinct users across the checked tags. */
    override fun getSelectedCount(): Int {
        val users = HashSet<String?>()
        selected.forEach { tag -> tag.result?.forEach { users.add(it.toFcid) } }
        return users.size
    }

    override fun removeTag(tag: TagResult) {
        selected.remove(tag)
        updateConfirm()
    }

    companion object {
        const val START_TYPE = "START_TYPE"
        const val TYPE_SECURITY_WALL_SELECTING = "TYPE_SECURITY_WALL_SELECTING"
        const val EXTRA_STRANGER_SELECTABLE = "EXTRA_STRANGER_SELECTABLE"
        /** Most users that the checked tags may add up to. */
        @JvmField
        var limit = 500

        @JvmStatic
        @JvmOverloads
        fun start(activity: Activity, type: Int, requestCode: Int, strangerSelectable: Boolean = true) {
            activity.startActivityForResult(Intent(activity, TagsTypesActivity::class.java)
                .putExtra(START_TYPE, type)
                .putExtra(EXTRA_STRANGER_SELECTABLE, strangerSelectable), requestCode)
        }
    }
}
