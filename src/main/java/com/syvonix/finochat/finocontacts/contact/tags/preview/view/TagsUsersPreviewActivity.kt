/*
 * Shows the members of one tag as a letter-sectioned list, with an alphabet side bar and a
 * floating section title. start passes the users and the tag name through Intent extras. onCreate
 * wraps each user and sets a title such as "Work(5)". setupData then normalises the letters, sorts
 * the rows, fills the adapter, and only after that attaches the listeners. On every scroll,
 * updateStickyHeader keeps the catalog view on the letter of the top section and slides it up as
 * the next section arrives, carrying lastFirstVisiblePosition between events.
 */
package com.syvonix.finochat.finocontacts.contact.tags.preview.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.ViewGroup
import android.widget.TextView
import com.jakewharton.rxbinding2.support.v7.widget.RxRecyclerView
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.contact.tags.preview.adapter.TagsUserPreviewAdapter
import com.syvonix.finochat.finocontacts.contact.tags.preview.list.CatalogComparator
import com.syvonix.finochat.finocontacts.contact.tags.preview.list.ContactWrapper
import com.syvonix.finochat.model.tags.TagUser
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.room.detail.tools.SideBar
import com.trello.rxlifecycle2.android.ActivityEvent
import org.jetbrains.anko.toast
import java.util.Collections

class TagsUsersPreviewActivity : BaseActivity() {

    /**
     * Holds the rows in display order once setupData has run. The adapter keeps its own copy of
     * this list but shares the ContactWrapper objects.
     */
    private val wrappers = ArrayList<ContactWrapper>()
    private val adapter by lazy { TagsUserPreviewAdapter(this) }

    /**
     * Holds the top position seen by the previous scroll event. It starts at 0, which matches the
     * title that setupData sets from row 0.
     */
    private var lastFirstVisiblePosition: Int = 0

    companion object {

        /**
         * Refuses a null or empty list with a toast, so the activity only starts with at least one
         * user.
         */
        fun start(activity: Activity, data: ArrayList<TagUser>?, tagName: String?) {
            if (data == null || data.isEmpty()) {
                activity.toast("列表不能为空")
                return
            }

            val intent = Intent(activity, TagsUsersPreviewActivity::class.java).apply {
                putParcelableArrayListExtra("EXTRA_DATA", data)
                putExtra("EXTRA_TAG_NAME", tagName)
            }

            activity.startActivity(intent)
        }
    }

    /**
     * Rewrites any firstLetter that is not a single A–Z letter, such as "3" or "@", to "#". This
     * must run before sorting and before the adapter gets the rows. One letter is added to the
     * side bar per row, in unsorted order.
     */
    private fun showSideBarLetters(data: List<ContactWrapper>?) {
        if (!data.isNullOrEmpty()) {
            findViewById<SideBar>(R.id.sidebar).clearLetters()
            data.forEach {
                if (it.firstLetter.matches("[A-Z]".toRegex())) {
                    findViewById<SideBar>(R.id.sidebar).addLetter(it.firstLetter)
                } else {
                    it.firstLetter = "#"
                    findViewById<SideBar>(R.id.sidebar).addLetter("#")
                }
            }

            findViewById<SideBar>(R.id.sidebar).invalidate()
        }
    }

    private fun setupListeners() {
        findViewById<SideBar>(R.id.sidebar).setOnTouchingLetterChangedListener(object : SideBar.OnTouchingLetterChangedListener {
            override fun onTouchingLetterChanged(s: String) {
                // Matches the touched letter's character code against the upper-cased first
                // letters. Offset 0 puts that section's first row at the top; -1 means no row has
                // the letter, so nothing scrolls.
                val position = adapter.getPositionForSection(s[0].toInt())
                if (position > -1) {
                    (findViewById<RecyclerView>(R.id.userList).layoutManager as LinearLayoutManager)
                            .scrollToPositionWithOffset(position, 0)
                }
            }

        })

        // Every scroll event repositions the floating title. The subscription is disposed when the
        // activity is destroyed.
        RxRecyclerView.scrollEvents(findViewById<RecyclerView>(R.id.userList))
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe { event -> updateStickyHeader(event.view()) }

    }

    private fun setupData() {

        // With no rows, the adapter stays empty and neither the side bar letters nor the listeners
        // are set up.
        if (wrappers.isEmpty())
            return

        showSideBarLetters(wrappers)

        Collections.sort(wrappers, CatalogComparator())

        adapter.setData(wrappers)

        // After sorting, row 0 starts the first section, so its letter becomes the initial title.
        findViewById<TextView>(R.id.catalog).text = wrappers[0].firstLetter

        setupListeners()

    }

    private fun updateStickyHeader(recyclerView: RecyclerView) {
        // One row or none needs no title movement.
        if (wrappers.size <= 1) {
            return
        }

        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
        // The position is -1 when no row is visible.
        if (firstVisiblePosition < 0) return

        val sectionCharAt = adapter.getSectionCharAt(firstVisiblePosition)
        // When the top row is the last row, this is -1. That code matches no letter, so the
        // push-up branch below is skipped.
        val secondSectionCharAt = adapter.getSectionCharAt(firstVisiblePosition + 1)
        val secondSectionHeaderPosition = adapter.getPositionForSection(secondSectionCharAt)
        // Runs only when the top row changes. It clears any push-up offset and shows the letter of
        // the section the top row belongs to.
        if (firstVisiblePosition != lastFirstVisiblePosition) {
            (findViewById<TextView>(R.id.catalog).layoutParams as ViewGroup.MarginLayoutParams)
                    .apply {
                        topMargin = 0
                        findViewById<TextView>(R.id.catalog).layoutParams = this
                    }

            if (adapter.wrappers.size > 0) {
                findViewById<TextView>(R.id.catalog).text = adapter.wrappers[adapter.getPositionForSection(sectionCharAt)].firstLetter
            }
        }
        // The next row starts a new section, so the title is pushed up as that row arrives. For
        // example, with a 60 px title and the first child's bottom at 40 px, topMargin becomes -20
        // and the title shifts up by 20 px.
        if (secondSectionHeaderPosition == firstVisiblePosition + 1) {
            val view = recyclerView.getChildAt(0)
            if (view != null) {
                val titleHeight = findViewById<TextView>(R.id.catalog).height
                val bottom = view.bottom
                val layoutParams = (findViewById<TextView>(R.id.catalog).layoutParams as ViewGroup.MarginLayoutParams)
                if (bottom < titleHeight) {
                    layoutParams.topMargin = (bottom - titleHeight).toFloat().toInt()
                    findViewById<TextView>(R.id.catalog).layoutParams = layoutParams
                } else {
                    // Once the first child's bottom is at or below the title's height, the offset
                    // is cleared. layoutParams is written only if the margin actually changed.
                    if (layoutParams.topMargin != 0) {
                        layoutParams.topMargin = 0
                        findViewById<TextView>(R.id.catalog).layoutParams = layoutParams
                    }
                }
            }
        }
        lastFirstVisiblePosition = firstVisiblePosition
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.finoactivity_tags_users_preview)
        initToolBar(findViewById<Toolbar>(R.id.toolbar), null)

        // The adapter is attached while still empty; setupData fills it later.
        findViewById<RecyclerView>(R.id.userList).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.userList).adapter = adapter

        val userList = intent.getParcelableArrayListExtra<TagUser>("EXTRA_DATA")

        userList.forEach {
            wrappers.add(ContactWrapper(it))
        }

        val tagName = intent.getStringExtra("EXTRA_TAG_NAME")

        // The title shows the tag name followed by the member count in parentheses, for example
        // "Work(5)".
        supportActionBar?.title = "$tagName(${userList.size})"

        setupData()

    }
}
