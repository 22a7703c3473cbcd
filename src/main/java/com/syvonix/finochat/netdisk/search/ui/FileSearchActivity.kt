package com.syvonix.finochat.netdisk.search.ui

import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.netdisk.R
import com.syvonix.finochat.netdisk.search.viewmodel.FileSearchViewModel
import com.syvonix.utility.utils.ActivityLifecycleUtils

/**
 * Search of the private net disk: hosts FileSearchFragment under a search box. The box shows the
 * chosen type and tag items followed by the typed text; the view model reads the text after them.
 */
class FileSearchActivity : BaseActivity() {

    object Launcher {
        @JvmStatic
        fun start(context: Context, userId: String) {
            context.startActivity(Intent(context, FileSearchActivity::class.java).putExtra("EXTRA_USER_ID", userId))
        }
    }

    private lateinit var viewModel: FileSearchViewModel
    private var settingText = false

    fun obtainViewModel(): FileSearchViewModel = ViewModelProviders.of(this).get(FileSearchViewModel::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = obtainViewModel()
        if (!viewModel.initFromIntent(intent)) {
            finish()
            return
        }
        setContentView(R.layout.fc_activity_file_search)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val etSearch = findViewById<EditText>(R.id.etSearch)
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (settingText) return
                viewModel.inputText = s?.toString() ?: ""
                if (viewModel.inputText.isEmpty()) {
                    viewModel.clearSearch()
                }
                viewModel.updateFileTypeInput()
                viewModel.refreshResults()
            }
        })

        // A chosen type or tag goes into the box before the typed text.
        viewModel.controller.searchContentItems.observe {
            val text = it.joinToString("") { item -> item.content }
            if (text != etSearch.text.toString()) {
                settingText = true
                etSearch.setText(text)
                etSearch.setSelection(text.length)
                settingText = false
                viewModel.inputText = text
                viewModel.refreshResults()
            }
        }

        ActivityLifecycleUtils.addFragment(this, R.id.fragmentContainer, FileSearchFragment.newInstance())
    }
}
