/*
 * Lets the user pick one of three room channel types, received as an enum name in the
 * "channelType" extra and returned the same way. The choice is kept as an index into
 * RoomChannelType.values(), so the order of the three rows and the three icons must match the
 * enum's declaration order. Tapping a row records the choice, shows its icon and finishes with
 * RESULT_OK.
 */
package com.syvonix.finochatmessage.create.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.ImageView
import android.widget.RelativeLayout
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.matrix.RoomChannelType
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.setVisible
import com.syvonix.finochatmessage.R
import org.jetbrains.anko.alert

class ChannelTypeActivity : BaseActivity() {

    /**
     * Index into RoomChannelType.values(); 0 is the first declared constant.
     */
    private var selectedType: Int = 0
    private var modified = false

    /**
     * Shows only the icon whose position equals selectedType; for example, 1 shows the second icon
     * and hides the other two.
     */
    private fun updateIcons() {
        val list = listOf<ImageView>(
            findViewById(R.id.public_icon),
            findViewById(R.id.private_icon),
            findViewById(R.id.share_icon)
        )
        list.forEachIndexed { index, imageView ->
            imageView.setVisible(index == selectedType)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_channel_type)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initToolBar(toolbar)
        val typeStr = intent.getStringExtra("channelType")
        // valueOf throws if the extra names no RoomChannelType constant.
        val type = RoomChannelType.valueOf(typeStr)
        selectedType = RoomChannelType.values().indexOf(type)
        updateIcons()
        val serviceFactory = ServiceLocator.getInstance()
        val options = serviceFactory.options
        // This only hides the share row; it still gets a click listener below.
        if (options.channel.hideShareChannel) {
            val shareChannel = findViewById<RelativeLayout>(R.id.share_channel)
            shareChannel.setVisible(false)
        }
        val list = listOf<RelativeLayout>(
            findViewById(R.id.public_channel),
            findViewById(R.id.private_channel),
            findViewById(R.id.share_channel)
        )
        // Selecting a channel type returns it to the caller right away
        list.forEachIndexed { index, view ->
            view.setOnClickListener {
                modified = true
                selectedType = index
                updateIcons()
                finishWithResult()
            }
        }
    }

    /**
     * After a row was tapped, an alert offers OK to return the selection or No to leave through
     * the default back handling.
     */
    override fun onBackPressed() {
        if (modified) {
            alert {
                message = "是否保存修改?"
                positiveButton(android.R.string.ok) {
                    finishWithResult()
                }
                negativeButton(android.R.string.no) {
                    super@ChannelTypeActivity.onBackPressed()
                }
            }.show()
        } else {
            super.onBackPressed()
        }
    }

    private fun finishWithResult() {
        // Turns the index back into the enum name, the same form the caller sent in.
        setResult(Activity.RESULT_OK, Intent().putExtra("channelType", RoomChannelType.values()[selectedType].name))
        finish()
    }

}
