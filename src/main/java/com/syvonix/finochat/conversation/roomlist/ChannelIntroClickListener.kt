/*
 * Clicking opens the channel introduction screen through ARouter, passing the bound room state's
 * roomId as the "roomId" extra.
 */
package com.syvonix.finochat.conversation.roomlist

import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import org.gallarel.androidsdk.data.RoomState

internal class ChannelIntroClickListener(private val roomState: RoomState) : View.OnClickListener {
    override fun onClick(v: View?) {
        ARouter.getInstance().build("/finoroom/channelIntroductionActivity")
            .withString("roomId", roomState.roomId)
            .navigation()
    }
}
