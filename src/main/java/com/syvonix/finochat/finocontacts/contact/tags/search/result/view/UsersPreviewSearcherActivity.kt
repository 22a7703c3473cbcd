package com.syvonix.finochat.finocontacts.contact.tags.search.result.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.TextView
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.contact.tags.ordinary.adapter.TagUserAdapter
import com.syvonix.finochat.model.tags.TagUser
import com.syvonix.finochat.modules.base.BaseActivity

/**
 * Searches the users picked from tags by name or id; a user deleted from the hits leaves the
 * list. Complete hands the whole edited list back under EXTRA_RESULT.
 */
class UsersPreviewSearcherActivity : BaseActivity() {

    private val users: ArrayList<TagUser> by lazy {
        ArrayList(intent.getParcelableArrayListExtra<TagUser>(EXTRA_RESULT) ?: arrayListOf())
    }
    private val adapter by lazy { TagUserAdapter(this) }
    private var shown: List<TagUser> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.finocontacts_activity_users_preview_searcher)
        initToolBar(findViewById<Toolbar>(R.id.toolbar), "已选择(${users.size})")
        findViewById<RecyclerView>(R.id.recyclerView).let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                search(s?.toString() ?: "")
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        search("")
    }

    /** Users deleted from the hits shown so far leave the whole list too. */
    private fun syncRemovals() {
        users.removeAll(shown.filter { it !in adapter.users })
    }

    private fun search(keyword: String) {
        syncRemovals()
        val key = keyword.trim()
        shown = if (key.isEmpty()) ArrayList(users) else users.filter {
            (it.remark ?: "").contains(key, true) || (it.toFcid ?: "").contains(key, true)
        }
        adapter.setUsers(ArrayList(shown))
        findViewById<TextView>(R.id.emptyTips).text =
            if (shown.isEmpty() && key.isNotEmpty()) getString(R.string.find_no_relative_users, key) else ""
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_complete, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.complete) {
            syncRemovals()
            setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra(EXTRA_RESULT, users))
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        const val EXTRA_RESULT = "EXTRA_RESULT"

        fun start(activity: BaseActivity, users: ArrayList<TagUser>, requestCode: Int) {
            activity.startActivityForResult(
                Intent(activity, UsersPreviewSearcherActivity::class.java).putParcelableArrayListExtra(EXTRA_RESULT, users),
                requestCode
            )
        }
    }
}
