/*
 * Shows the receivers passed in the "receivers" intent extra as a list, with each row showing an
 * avatar and a name. Tapping a row returns that receiver to the caller as the "receiver" extra
 * with RESULT_OK and closes the screen.
 */
package com.syvonix.finowork.notice

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.base.MultiTypeAdapter
import com.syvonix.finochat.repository.image.ImageLoaders
import com.syvonix.finochat.util.createListDivider
import com.syvonix.finochat.util.setVisible
import com.syvonix.finowork.R
import com.syvonix.finowork.model.NoticeReceiver
import kotlinx.android.synthetic.main.activity_notice_receiver_select.*
import kotlinx.android.synthetic.main.view_contacts.view.*

class NoticeReceiverSelectActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notice_receiver_select)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        rv.run {
            addItemDecoration(createListDivider(context))
            val adapter = MultiTypeAdapter<NoticeReceiver>()
            // Binds each NoticeReceiver to a view_contacts row.
            adapter.registerType(R.layout.view_contacts, fun android.support.v7.widget.RecyclerView.ViewHolder.(data: NoticeReceiver, position: Int) {
                itemView.run {
                    // The checkbox is hidden because a single tap picks the receiver and there is
                    // no multi-select.
                    contacts_check_box.setVisible(false)
                    // The avatar is loaded by the receiver's fcid.
                    ImageLoaders.userAvatarLoader().loadDefault(contacts_avatar.context, data.fcid, contacts_avatar)
                    contacts_name.text = data.name
                }
            }, null, { _, data, _ ->
                setResult(Activity.RESULT_OK, Intent().putExtra("receiver", data))
                // Closing right after setResult hands the chosen receiver straight back to the
                // caller.
                finish()
            }, { true })
            // A missing extra gives an empty list instead of a crash.
            adapter.addItems(intent.getParcelableArrayListExtra<NoticeReceiver>("receivers") ?: arrayListOf())
            rv.adapter = adapter
        }
    }
}
