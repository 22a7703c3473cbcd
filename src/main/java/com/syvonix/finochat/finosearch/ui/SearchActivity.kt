/*
 * Hosts the search screen: the edit box feeds queries into SearchViewModel, whose controller
 * values drive the hint and page state, while an embedded SearchFragment shows results and calls
 * back through SearchListener. onCreate must initialize the view model before setupViews, because
 * the text stream and key listener both call it. Back navigation steps from "onSearchSpecific" to
 * "onEnter" and from "onSearchUnSpecific" to "onSearchAll" before finishing, unless the screen was
 * opened for a specific type.
 */
package com.syvonix.finochat.finosearch.ui

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.annotation.Keep
import com.alibaba.android.arouter.facade.annotation.Route
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.MotionEvent
import com.syvonix.finochat.finosearch.R
import com.syvonix.finochat.finosearch.listener.SearchListener
import com.syvonix.finochat.finosearch.viewmodel.SearchFilterMapper
import com.syvonix.finochat.finosearch.viewmodel.SearchViewModel
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.util.TouchUtils
import com.syvonix.finochat.util.setVisible
import com.syvonix.utility.utils.ClipboardUtils
import com.syvonix.utility.utils.ActivityLifecycleUtils
import com.syvonix.utility.utils.attrColor
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.finosearch_activity_search.*
import java.util.concurrent.TimeUnit

@Keep
@Route(path = "/finosearch/searchActivity")
class SearchActivity : BaseActivity(), SearchListener {

    /**
     * Created with the activity and added once in setupViews; onMoreClicked switches tabs on this
     * same instance.
     */
    private val fragment = SearchFragment()

    private lateinit var viewModel: SearchViewModel
    /**
     * Set in onCreate when the intent carries a non-blank EXTRA_SPECIFIC_TYPE; when true, back
     * always finishes instead of stepping through page states.
     */
    private var mSpecificType = false

    /**
     * Returns false when the view model rejects the intent, and onCreate then finishes before any
     * view is set up.
     */
    private fun initViewModel(): Boolean {
        viewModel = obtainViewModel()
        return viewModel.initFromIntent(intent,
                ForegroundColorSpan(attrColor(R.attr.TP_color_normal))
        )
    }

    private fun setHintType(type: String) {
        // For a key missing from the map this is null, and that null is passed into the hint
        // format string.
        val cnType = SearchFilterMapper.INSTANCE.keyToCn[type]

        // "none" means no filter: the back icon is hidden and the plain hint shown; any other type
        // shows the icon so the user can leave the filter.
        val hint = if (type == "none") {
            setVisible(backIcon, false)
            getString(R.string.search)
        } else {
            setVisible(backIcon, true)
            getString(R.string.search_with_filter, cnType)
        }

        viewModel.controller.searchHint.setValue(hint)
    }

    private fun setupViews() {
        setSupportActionBar(toolbar_search)
        btnCancel.setOnClickListener { finish() }

        ActivityLifecycleUtils.addFragment(this, R.id.container, fragment)

        // Debouncing by 300 ms means quickly typing "abc" triggers one search, not three;
        // whitespace-only input trims to empty and never reaches onQueryChanged.
        onDestroyDisposer += RxTextView.textChanges(edt_search)
                .compose(bindToLifecycle())
                .debounce(300, TimeUnit.MILLISECONDS)
                .map { TrimTextMapper.trim(it) }
                .filter { NonEmptyTextPredicate.isNotEmpty(it) } //不能输入空字符串进行搜索
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    edt_search.postDelayed({
                        ActivityLifecycleUtils.hideSoftInput(this@SearchActivity)
                    }, 100)
                    // Receives the trimmed text, e.g. "  fin " arrives as "fin".
                    viewModel.onQueryChanged(it.toString())
                }

        // Enter on key-up re-runs the search at once, bypassing the debounce, and unlike the text
        // stream it sends the untrimmed text.
        edt_search.setOnKeyListener { _, keyCode, event ->
            val searchStr = edt_search.text.toString()
            if (!searchStr.trim().isBlank()) {
                if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    //隐藏软键盘
                    edt_search.postDelayed({
                        ActivityLifecycleUtils.hideSoftInput(this@SearchActivity)
                    }, 100)

                    viewModel.onQueryChanged(edt_search.text.toString())
                }

            }
            // Returning false leaves the key event unconsumed, so the edit box still handles it.
            false
        }
    }

    /**
     * On touch-down outside the edit box, as TouchUtils decides, the keyboard is hidden and the
     * event dispatched normally; other actions go to the window first, then fall back to
     * onTouchEvent.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            if (TouchUtils.shouldHideKeyboard(edt_search, event)) {
                ActivityLifecycleUtils.hideSoftInput(this@SearchActivity)
            }

            return super.dispatchTouchEvent(event)
        } else if (window.superDispatchTouchEvent(event)) {
            return true
        } else {
            return onTouchEvent(event)
        }
    }

    fun obtainViewModel(): SearchViewModel {
        // ViewModelProviders scopes the instance to this activity, so it survives configuration
        // changes.
        return ViewModelProviders.of(this).get(SearchViewModel::class.java)
    }


    override fun onBackPressed() {
        if (!mSpecificType) {
            // While a search is loading, back closes the screen instead of stepping back a state.
            if (viewModel.loading) {
                finish()
            } else {
                when (viewModel.controller.pageState.value) {
                    //分类细化界面
                    "onSearchSpecific" -> {
                        viewModel.searchType = "none"
                        val searchList = viewModel.controller.resultList
                        searchList.value?.clear()
                        // The list was cleared in place, so it is set again to notify observers
                        // that it is now empty.
                        searchList.setValue(searchList.value)
                        viewModel.controller.pageState.setValue("onEnter")
                        setHintType("none")

                        return
                    }

                    //标签选择模式界面
                    "onSearchUnSpecific" ->{
                        // Leaving tag-selection mode drops the filter, returns to the all-results
                        // state and asks the view model to refresh results.
                        viewModel.searchType = "none"
                        viewModel.controller.pageState.setValue("onSearchAll")
                        setHintType("none")
                        viewModel.refreshResults()

                        return
                    }

                    else->{
                        // Any other state, including "onEnter" or no value, closes the screen.
                        finish()
                    }
                }
            }
        } else {
            finish()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.finosearch_activity_search)

        if (!initViewModel()) {
            finish()
            return
        }

        setupViews()

        viewModel.controller.searchHint.observe { hint ->
            edt_search.hint = hint
        }

        intent.getStringExtra("EXTRA_SPECIFIC_TYPE")?.let {
            // A blank type leaves mSpecificType false, so back still walks the page states.
            if (!it.isBlank()) {
                mSpecificType = true
            }
        }

        edt_search.postDelayed({
            edt_search.requestFocus()
            ClipboardUtils.showInputBoard(this,edt_search)
        },300)


        backIcon.setOnClickListener { onBackPressed() }
    }

    //搜索用户/群聊/聊天消息时点击"查看更多[用户/群聊/聊天记录]"时的回调函数
    //切换到相应标签卡
    override fun onMoreClicked(filterType: String) {
        // Only switches the fragment's tab; searchType and the query are left unchanged.
        fragment.selectTab(filterType)
    }

    //发起搜索
    override fun onSearchSpecific(filterType: String) {
        // Same as the multi-type path, plus reopening the keyboard.
        onSearchSpecificMultiTypes(filterType)
        ClipboardUtils.showInputBoard(this,edt_search)
    }

    //输入状态下筛选
    override fun onSearchSpecificMultiTypes(filterType: String) {
        // The filter and page state are set before the current text is searched again, and the
        // hint is updated last.
        viewModel.searchType = filterType
        viewModel.controller.pageState.setValue("onSearchSpecific")
        viewModel.onQueryChanged(edt_search.text.toString())
        setHintType(filterType)
    }


    object TrimTextMapper {
        /**
         * Strips surrounding whitespace so the predicate below can reject whitespace-only input.
         */
        fun trim(char: CharSequence): CharSequence {
            return char.trim()
        }
    }

    object NonEmptyTextPredicate {
        fun isNotEmpty(char: CharSequence): Boolean {
            // Rejects text that is empty after trimming, so clearing the box does not start a
            // search.
            return char.isNotEmpty()
        }
    }
}
