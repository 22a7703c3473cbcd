/*
 * Reuses the private file space list as a picker that sends a tapped item into the room named by
 * the "roomId" argument. Text and alert items go through forward confirmation, audio items are
 * refused with an alert, and others open SpaceSendActivity with request code 10, whose RESULT_OK
 * closes the host activity.
 */
package com.syvonix.finochat.netdisk

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.annotation.Keep
import android.view.View
import android.widget.TextView
import com.syvonix.finochat.netdisk.forward.ForwardConfirmFragment
import com.syvonix.finochat.model.forward.ForwardContent
import com.syvonix.finochat.netdisk.securityWall.SpaceSendActivity
import com.syvonix.finochat.util.setVisible
import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.Appcompat
import org.gallarel.androidsdk.rest.model.message.Message

@Keep
class SelectFileSpaceFragment : PrivateFileSpaceFragment() {

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The file was sent from SpaceSendActivity: close the picker
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            activity?.finish()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.etSearch).setVisible(false)
        filesAdapter.isSelectMode = false
        // roomId is read on every tap, so the fragment needs a "roomId" string argument or the !!
        // throws.
        filesAdapter.onItemClick = { item, _ ->
            val message = item.getMessage<Message>()
            val messageType = message?.msgtype
            val roomId = arguments!!.getString("roomId")!!
            when (messageType) {
                "m.text", "m.alert" -> {
                    // Targets only the current room, added as the single entry of roomsList with
                    // destination "Room".
                    val forwardContent = ForwardContent(item.content, roomId)
                    forwardContent.destination = "Room"
                    forwardContent.roomsList!!.add(roomId)
                    ForwardConfirmFragment.launcher.show(ForwardConfirmFragment.launcher.hashCode(), fragmentManager!!, forwardContent)
                }
                "m.audio"-> {
                    activity?.let {
                        // Audio items are never forwarded; the dialog's confirm button only
                        // dismisses it.
                        it.alert(Appcompat, "语音消息不能转发", null) {
                            positiveButton(R.string.confirm) {
                                it.dismiss()
                            }
                        }.show()
                    }
                }
                else -> {
                    // The item is passed whole as the "file" extra; request code 10 must match the
                    // check in onActivityResult.
                    startActivityForResult(Intent(requireActivity(), SpaceSendActivity::class.java).putExtra("roomId", roomId).putExtra("file", item), 10)
                }
            }
        }
    }
}
