/*
 * Multi-select list of the users passed in the "users" extra, with the picks kept as a set of
 * fcids in selectedIds. Every change to that set notifies several observers. They redraw the
 * checkboxes, update the confirm button's count and enabled state, refill the horizontal strip of
 * picked avatars and switch the menu title. A menu item selects or clears everyone, and confirm
 * returns the picked fcids under "users".
 */
package com.syvonix.finowork.task

import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.MutableLiveData
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.base.MultiTypeAdapter2
import com.syvonix.finochat.repository.image.ImageLoaders
import com.syvonix.finochat.util.createListDivider
import com.syvonix.finochat.widget.ItemDiffCallback
import com.syvonix.finowork.R
import com.syvonix.finowork.model.NoticeUser
import com.syvonix.finowork.notice.viewmodel.SetLiveDataKt

class UserSelectActivity : BaseActivity() {
    /**
     * Set in onCreate from the intent. The select-all logic compares its size with the number of
     * picked ids.
     */
    lateinit var users: List<NoticeUser>
    //value is FcId
    private val selectedIds = MutableLiveData<MutableSet<String>>().also {
        // LinkedHashSet keeps insertion order, so the avatar strip and the returned list follow
        // the order of picking.
        it.value = LinkedHashSet()
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_select)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        setTitle(intent.getStringExtra("title"))
        users = intent.getParcelableArrayListExtra("users")

        val rv = findViewById<RecyclerView>(R.id.rv)
        rv.addItemDecoration(createListDivider(rv.context))

        val contactAdapter = MultiTypeAdapter2<NoticeUser>(ItemDiffCallback())
        contactAdapter.addType(R.layout.view_contacts, { holder, data, pos ->
            holder.itemView.findViewById<CheckBox>(R.id.contacts_check_box)
                .setOnCheckedChangeListener { _, _ -> }
            holder.itemView.findViewById<CheckBox>(R.id.contacts_check_box).isChecked =
                selectedIds.value!!.contains(data.fcid)
            holder.itemView.findViewById<ImageView>(R.id.contacts_avatar).run { ImageLoaders.userAvatarLoader().loadDefault(context, data.fcid, this) }
            holder.itemView.findViewById<TextView>(R.id.contacts_name).run { text = data.name }
        }, null, { holder, data, position ->
            if (selectedIds.value!!.contains(data.fcid))
                // A row click toggles the fcid: it is removed if present and added otherwise, and
                // the observers below then redraw.
                SetLiveDataKt.remove(selectedIds, data.fcid)
            else
                SetLiveDataKt.add(selectedIds, data.fcid)
        }, { true })
        contactAdapter.submitList(users)

        observe(selectedIds) {
            // Rebinds every row so each checkbox matches the new set, since the user list itself
            // does not change.
            contactAdapter.notifyDataSetChanged()
        }
        rv.adapter = contactAdapter
        observe(selectedIds) {
            findViewById<Button>(R.id.confirm).run {
                isEnabled = it.isNotEmpty()
                // Shows the pick count; for example, three picked users gives "确定(3)". The button
                // stays disabled while the set is empty.
                text = "确定(${it.size})"
            }
        }

        findViewById<Button>(R.id.confirm).setOnClickListener {
            // Returns fcids, not NoticeUser objects, in the order they were picked.
            setResult(Activity.RESULT_OK, Intent().putStringArrayListExtra("users", ArrayList(selectedIds.value)))
            finish()
        }

        val selectedRv = findViewById<RecyclerView>(R.id.rv_selected)
        selectedRv.layoutManager = LinearLayoutManager(selectedRv.context, LinearLayoutManager.HORIZONTAL, false)

        val rvSelectedAdapter = MultiTypeAdapter2<String>(ItemDiffCallback())
        rvSelectedAdapter.addType(R.layout.item_room_detail_avatar, { holder, data, position ->
            holder.itemView.findViewById<ImageView>(R.id.room_member_avatar).run {
                ImageLoaders.userAvatarLoader().loadDefault(context, data, this)
            }
        }, null, null, { true })
        observe(selectedIds) {
            // Hands the diff adapter a fresh list copy on every change.
            rvSelectedAdapter.submitList(it.toList())
        }
        selectedRv.adapter = rvSelectedAdapter
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val menuItem = menu.add(Menu.NONE, 1, 0, "全选")
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        observe(selectedIds) {
            // The title switches once every user is picked. Only counts are compared, so this
            // relies on each user having a distinct fcid.
            menuItem.title = if (it.size == users.size) "全不选" else "全选"
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == 1) {
            //全选
            if (selectedIds.value!!.size == users.size)
                // If all are picked, a new empty set clears the selection. Otherwise every fcid is
                // added to the existing set, which is assigned back so the observers fire. For
                // example, with 5 users and 2 picked, this leaves 5 picked.
                selectedIds.value = LinkedHashSet<String>()
            else selectedIds.value = selectedIds.value!!.apply { addAll(users.map { it.fcid }) }
        }
        return super.onOptionsItemSelected(item)
    }
}
