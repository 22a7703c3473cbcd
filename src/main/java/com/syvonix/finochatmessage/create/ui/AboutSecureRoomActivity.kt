package com.syvonix.finochatmessage.create.ui

import android.os.Bundle
import android.widget.TextView
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.util.SecurityWallHelper

/** Static page explaining secret rooms, opened from the "了解更多" link of the create screens. */
class AboutSecureRoomActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = SecurityWallHelper.INSTANCE.replaceSecurityWallName("保密群")
        setContentView(TextView(this).apply {
            setPadding(48, 48, 48, 48)
            text = SecurityWallHelper.INSTANCE.replaceSecurityWallName(
                    "保密群中的消息可以禁止转发、禁止收藏，截屏时通知管理员，并可显示水印，适合讨论需要保密的内容。")
        })
    }
}
