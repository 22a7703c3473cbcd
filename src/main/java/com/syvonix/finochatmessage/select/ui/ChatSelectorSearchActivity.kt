package com.syvonix.finochatmessage.select.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.matrix.RoomHelper
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochatmessage.R

/**
 * Searches the user's rooms by name for the room picker. A tap adds or removes a room from the
 * selection (shown checked); "complete" returns the selection and asks the picker to finish.
 * Back returns the selection without finishing. Extras as the picker reads them:
 * FORWARD_MULTI_SEARCH_RESULT_USERNAME (room ids) and FORWARD_MULTI_SEARCH_RESULT_USERNAME_DONE.
 */
class ChatSelectorSearchActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun startForResult(fragment: Fragment, requestCode: Int, selected: ArrayList<String>) {
            fragment.startActivityForResult(Intent(fragment.activity, ChatSelectorSearchActivity::class.java)
                    .putStringArrayListExtra("FORWARD_MULTI_SEARCH_SOURCE_SELECTED", selected), requestCode)
        }
    }

    private val selected = ArrayList<String>()
    private val shown = ArrayList<String>()
    private lateinit var list: ListView
    private lateinit var adapter: ArrayAdapter<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "搜索"
        selected.addAll(intent.getStringArrayListExtra("FORWARD_MULTI_SEARCH_SOURCE_SELECTED") ?: arrayListOf())
        val query = EditText(this).apply { id = R.id.edt_search; hint = getString(R.string.search) }
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, ArrayList<String>())
        list = ListView(this).apply {
            id = R.id.list
            choiceMode = ListView.CHOICE_MODE_MULTIPLE
            this.adapter = this@ChatSelectorSearchActivity.adapter
            setOnItemClickListener { _, _, position, _ ->
                val roomId = shown[position]
                if (!selected.remove(roomId)) {
                    selected.add(roomId)
                }
            }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(query)
            addView(list)
        })
        query.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                showMatches(s.toString().trim())
            }
        })
    }

    private fun showMatches(keyword: String) {
        val session = ServiceLocator.getInstance().sessionManager.currentSession!!
        shown.clear()
        val names = ArrayList<String>()
        if (keyword.isNotEmpty()) {
            RoomSummaryUtils.getRoomSections(session).visibleSummaries.forEach { summary ->
                val room = session.dataHandler.getRoom(summary.roomId, false) ?: return@forEach
                val name = RoomHelper.getRoomDisplayName(this, session, room)
                if (name != null && name.contains(keyword, true)) {
                    shown.add(summary.roomId)
                    names.add(name)
                }
            }
        }
        adapter.clear()
        adapter.addAll(names)
        shown.forEachIndexed { index, roomId -> list.setItemChecked(index, selected.contains(roomId)) }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_complete, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.complete) {
            finishWith(true)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        finishWith(false)
    }

    private fun finishWith(done: Boolean) {
        setResult(Activity.RESULT_OK, Intent()
                .putStringArrayListExtra("FORWARD_MULTI_SEARCH_RESULT_USERNAME", selected)
                .putExtra("FORWARD_MULTI_SEARCH_RESULT_USERNAME_DONE", done))
        finish()
    }
}
