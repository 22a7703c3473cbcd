/*
 * Edits the tags of one SpaceFile passed in the "extra" intent extra. Chosen tags appear as
 * TextView chips in flowLayout, keyed by their trimmed text in tagsMap, with an EditText kept as
 * the last child for typing new tags. flowLayoutAll lists every tag found on private space files
 * in the local database and highlights the ones that are already chips. Saving sends the chip
 * texts, plus any text still in the field, to the net-disk service, then updates the local record,
 * publishes a NetDiskTagEvent and closes the screen.
 */
package com.syvonix.finochat.netdisk.detail

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.syvonix.finochat.model.db.SpaceFileDao
import com.syvonix.finochat.model.space.SpaceFile
import com.syvonix.finochat.model.space.TagBody
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.netdisk.R
import com.syvonix.finochat.netdisk.service.NetDiskServiceFactory
import com.syvonix.finochat.repository.DatabaseHolder
import com.syvonix.finochat.repository.event.NetDiskTagEvent
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.completableIoMain
import com.syvonix.finochat.util.completableWithLoading
import com.syvonix.utility.utils.ClipboardUtils
import com.syvonix.utility.utils.attrColor
import com.syvonix.utility.views.LoadingDialog
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import io.reactivex.Observable
import kotlinx.android.synthetic.main.fc_activity_file_tags.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.toast

class FileTagsActivity : BaseActivity() {
    private lateinit var editText: EditText
    private lateinit var tagAdapter: TagAdapter<CharSequence>

    /**
     * Suggestion list filled once by loadTags. It holds no duplicates, and tagAdapter positions
     * index straight into it.
     */
    private val allTags = arrayListOf<CharSequence>()
    /**
     * Maps trimmed tag text to its chip. Insertion order matches chip order in flowLayout, and a
     * key's presence is both the duplicate check and the test for whether a suggestion is
     * highlighted.
     */
    private val tagsMap = linkedMapOf<String, TextView>()

    private val colorTheme by lazy { attrColor(R.attr.TP_color_normal) }
    /**
     * Height cap for the chip area when it grows. Shrinking uses the separate dp77 threshold.
     */
    private val dp75 by lazy { dip(75) }
    private val dp77 by lazy { dip(77) }
    /**
     * One LayoutParams instance shared by every chip: 5dp left and right margins, 10dp top margin.
     */
    private val params by lazy {
        val margin = dip(10)
        val margin2 = dip(5)
        LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            setMargins(margin2, margin, margin2, 0)
        }
    }
    private val data: SpaceFile by lazy { intent.getParcelableExtra<SpaceFile>("extra") }

    /**
     * Blank input is ignored and other input is trimmed, so "  work " becomes "work". If "work" is
     * already a chip, only the field is cleared.
     */
    private fun addTag(text: CharSequence) {
        if (text.isBlank()) {
            return
        }
        val tag = text.toString().trim()
        if (tagsMap.containsKey(tag)) {
            editText.setText("")
            return
        }
        val tv = TextView(this)
        tv.text = tag
        tv.textSize = 14f
        tv.layoutParams = params
        tv.setTextColor(colorTheme)
        tv.setBackgroundResource(R.drawable.fc_shape_file_tags_normal)
        // The view tag holds a Boolean selected flag, which the click listener and resetTagStyles
        // read.
        tv.tag = false
        flowLayout.addView(tv)
        tagsMap[tag] = tv

        tv.setOnClickListener {
            // The first click marks the chip for deletion; a second click on the same chip removes
            // it.
            val isSelected = it.tag as Boolean
            if (isSelected) {
                // 取消选中
                removeTag(tag)
                // 更新 all tags 中的选中标记
                val selectedIndexSet = allTags.indices.filter { tagsMap.containsKey(allTags[it]) }.toSet()
                tagAdapter.setSelectedList(selectedIndexSet)
            } else {
                // 选中
                resetTagStyles()
                // The " ×" marker is added to the displayed text only, never to the map key;
                // resetTagStyles strips it again.
                tv.text = tv.text.toString() + " ×"
                tv.setBackgroundResource(R.drawable.fc_shape_file_tags_press)
                tv.setTextColor(colorWhite)
                it.tag = true
            }
        }

        // edit text 重新置于 flow layout 底部
        editText.bringToFront()
        // Clearing the field here also discards partly typed text when the tag came from a
        // suggestion click.
        editText.setText("")
        editText.requestLayout()
        // scroll viewport 到底部
        if (flowLayout.measuredHeight >= dp75) {
            scrollView.fullScroll(ScrollView.FOCUS_DOWN)
            scrollView.setScrollbarFadingEnabled(false)
            val params = scrollView.layoutParams
            params.height = dp75
            scrollView.layoutParams = params
        }
    }

    /**
     * measuredHeight comes from the last layout pass, so this check sees the height from before
     * the chip was removed.
     */
    private fun removeTag(tag: String) {
        flowLayout.removeView(tagsMap.remove(tag))
        // Restores wrap_content below 77dp, which is slightly above the 75dp cap used when
        // growing.
        if (flowLayout.measuredHeight <= dp77) {
            val params = scrollView.layoutParams
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            scrollView.layoutParams = params
            scrollView.setScrollbarFadingEnabled(true)
        }
    }

    private fun initTagList() {
        // Builds the suggestion views from allTags. Selected items use the theme color and
        // unselected items use dark gray.
        tagAdapter = object : TagAdapter<CharSequence>(allTags) {
            override fun getView(parent: FlowLayout, position: Int, s: CharSequence): View {
                val tv = layoutInflater.inflate(R.layout.fc_item_file_tag_text,
                    flowLayoutAll, false) as TextView
                tv.text = s
                return tv
            }

            override fun onSelected(position: Int, view: View?) {
                (view as TextView).setTextColor(colorTheme)
            }

            override fun unSelected(position: Int, view: View?) {
                (view as TextView).setTextColor(colorDarkGray)
            }
        }
        // Initial highlight: with allTags [a, b, c] and the file tagged b, this yields {1}.
        val selectedIndexSet = hashSetOf<Int>()
        allTags.indices.filter { tagsMap.containsKey(allTags[it]) }.forEach { selectedIndexSet.add(it) }
        tagAdapter.setSelectedList(selectedIndexSet)
        // A suggestion that is already a chip is removed and false is returned. Any other
        // suggestion becomes a new chip and true is returned.
        flowLayoutAll.setOnTagClickListener { _, position, _ ->
            val text = allTags[position]
            if (tagsMap.isNotEmpty()) {
                if (tagsMap.containsKey(text)) {
                    removeTag(text.toString())
                    return@setOnTagClickListener false
                }
            }
            addTag(text)
            true
        }
        flowLayoutAll.adapter = tagAdapter
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initEditText() {
        // Inflated with flowLayout as parent but not attached. It is added at the end of
        // initEditText, and addTag moves it back to the last position after each new chip.
        editText = layoutInflater.inflate(R.layout.fc_file_tags_edit_text, flowLayout, false) as EditText
        // Only an Enter key-down event commits the text. Editor actions that arrive with a null
        // event fall through and return false.
        editText.setOnEditorActionListener { _, _, event ->
            if (null != event && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                addTag(editText.text)
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
        // Backspace in an empty field acts on the chip just before the edit text, at childCount -
        // 2. The first press selects that chip and a second press removes it. Returning false lets
        // the key still reach the field.
        editText.setOnKeyListener { _, keyCode, event ->
            val text = editText.text
            if (text.isEmpty() && keyCode == KeyEvent.KEYCODE_DEL) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    if (flowLayout.childCount > 1) {
                        val last = flowLayout.getChildAt(flowLayout.childCount - 2)
                        if (last is TextView) {
                            last.performClick()
                        }
                    }
                }
            }
            return@setOnKeyListener false
        }
        // Returning false keeps the normal touch handling, so the field still gets focus and the
        // cursor.
        editText.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                // 点击编辑区域时重置其余标签样式
                resetTagStyles()
            }
            false
        }
        flowLayout.addView(editText)
        ClipboardUtils.handleEditTextClipboard(this, editText)
    }

    private fun loadTags() {
        // The file's own tags become chips first, through addTag's trimming and duplicate checks.
        data.tag?.forEach {
            addTag(it)
        }

        // Collects the tag lists of every private space file, skipping null lists. Flattening and
        // toSet remove repeats, so [[a, b], null, [b, c]] gives a, b, c.
        val tagList = DatabaseHolder.INSTANCE.daoSession.spaceFileDao.queryBuilder()
            .where(SpaceFileDao.Properties.SpaceType.eq("private"))
            .build().list().mapNotNull {
                it.tags
            }
        allTags.addAll(tagList.flatMap { it }.toSet())
    }

    /**
     * Restores at most one chip to normal style. The select path always calls this first, so no
     * more than one chip is marked at a time.
     */
    private fun resetTagStyles() {
        Observable.fromIterable(tagsMap.values)
            .compose(bindToLifecycle())
            // 只处理当前选中的标签
            .filter { it.tag == true }
            .take(1)
            .subscribe {
                it.tag = false
                it.text = it.text.toString().replace(" ×", "")
                it.setTextColor(colorTheme)
                it.setBackgroundResource(R.drawable.fc_shape_file_tags_normal)
            }
    }

    private fun saveTags() {
        val dialog = LoadingDialog(this@FileTagsActivity,
            getString(R.string.confirming))
        // Text typed but not committed with Enter is saved too, unless it duplicates a chip. It
        // never becomes a chip on this screen.
        val tagList = tagsMap.keys.toMutableList()
        val inputTag = editText.text.toString().trim()
        if (inputTag.isNotEmpty() && !tagList.contains(inputTag)) {
            tagList.add(inputTag)
        }
        val id = data.netdiskID
        val call = NetDiskServiceFactory.create4().updateTag(id, TagBody(tagList))
            .doOnComplete {
                val spaceFileDao = DatabaseHolder.INSTANCE.daoSession.spaceFileDao
                val model = spaceFileDao.load(id)
                model.tags = tagList
                spaceFileDao.update(model)
            }
        call.completableIoMain()
            .completableWithLoading { flag: Boolean ->
                if (flag) {
                    dialog.show()
                } else {
                    dialog.dismiss()
                }
            }
            .bindToLifecycle(this)
            .subscribe({
                // Other screens learn of the change through this event. The screen closes only on
                // success; on error it stays open so the user can retry.
                NetDiskTagEvent(id, tagList).publish()
                toast(R.string.success)
                finish()
            }, {
                AppLogger.logErrorWithThrowable("FileTagsActivity", "onOptionsItemSelected:", it)
                toast("设置失败")
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fc_activity_file_tags)
        initToolBar(toolbar)
        // Tapping the chip area commits any typed text; with an empty field it clears a pending
        // deletion mark.
        flowLayout.setOnClickListener {
            val text = editText.text
            if (TextUtils.isEmpty(text)) {
                resetTagStyles()
            } else {
                addTag(text)
            }
        }
        // A one-shot check after the first layout: if the loaded chips reach 75dp, the scroll view
        // is capped and scrolled to the bottom, posted with a 50 ms delay. The listener removes
        // itself, so later layouts do not repeat this.
        flowLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                flowLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // 容器高度超过限制时设置最大高度并滚动到底部
                if (flowLayout.measuredHeight >= dp75) {
                    scrollView.layoutParams = scrollView.layoutParams.apply {
                        height = dp75
                    }
                    scrollView.postDelayed({
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN)
                    }, 50)
                }
            }
        })
        // initEditText must run before loadTags, because addTag uses editText. loadTags must fill
        // allTags before initTagList computes the initial highlights.
        initEditText()
        loadTags()
        initTagList()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_complete, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
            R.id.complete -> {
                saveTags()
            }
        }
        // Every menu item is reported as handled, including ids not matched above.
        return true
    }

    companion object {
        private val colorWhite = Color.parseColor("#ffffff")
        private val colorDarkGray = Color.parseColor("#3D3D3D")
    }
}
