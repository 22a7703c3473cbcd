/*
 * Binds one tag into a list row, showing its name with a member count and a summary of member
 * remarks, and wires up the row's gestures. A tap opens the tag editor. A long press reuses the
 * position the touch listener recorded and places a zero-size anchor view at that point in the
 * activity's content view. It then shows a popup menu with delete and edit actions. Deleting calls
 * the contacts API and, on a 2xx response, asks the host activity to reload if it implements
 * TagBrowserCallback.
 */
package com.syvonix.finochat.finocontacts.contact.tags.browser.adapter2

import android.graphics.PointF
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.contact.api.contactsApi
import com.syvonix.finochat.finocontacts.contact.tags.manager.views.TagManagerActivity
import com.syvonix.finochat.model.tags.TagResult
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.observableIoMain
import org.jetbrains.anko.toast

class TagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val nameView: TextView = itemView.findViewById(R.id.name)
    private val summaryView: TextView = itemView.findViewById(R.id.summary)

    /**
     * Shared by the touch and long-press listeners: it holds the ACTION_DOWN point relative to the
     * row, which the long-press listener then shifts into window coordinates.
     */
    private val touchPoint = PointF()

    fun bind(activity: BaseActivity, tag: TagResult) {
        nameView.text = activity.getString(
            R.string.finocontacts_tag_holder_tag_name,
            tag.tag ?: "",
            tag.result?.size ?: 0
        )
        // Holders are reused, so the summary is cleared first; otherwise append would stack onto
        // the previous tag's text.
        summaryView.text = ""
        // Only the first eight members feed the summary, each trimmed and followed by a space; a
        // null remark adds only the space, so " Ann" and "Bo" give "Ann Bo ".
        tag.result?.take(8)?.forEach {
            summaryView.append("${it.remark?.trim() ?: ""} ")
        }

        itemView.setOnClickListener(TagClickListener(activity, tag))
        // Remember where the finger went down so the long-press menu opens there
        itemView.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                touchPoint.set(event.x, event.y)
            }
            // Returning false leaves the event unconsumed, so click and long-click detection still
            // run.
            false
        }
        itemView.setOnLongClickListener {
            val pt = IntArray(2)
            itemView.getLocationInWindow(pt)
            // Converts the row-relative point to window coordinates; a touch at (30,10) in a row
            // located at (0,400) becomes (30,410).
            touchPoint.offset(pt[0].toFloat(), pt[1].toFloat())

            // Empty view placed at the touch point to anchor the popup menu
            val rootView = View(activity)
            val parentView = activity.findViewById<ViewGroup>(android.R.id.content)
            rootView.layoutParams = ViewGroup.LayoutParams(0, 0)
            // The anchor must be attached to the window before PopupMenu can position itself
            // against it.
            parentView.addView(rootView)
            rootView.x = touchPoint.x
            rootView.y = touchPoint.y
            val popupMenu = PopupMenu(activity, rootView, Gravity.CENTER)
            popupMenu.setOnDismissListener {
                // Detaching the anchor on dismiss keeps repeated long presses from piling up empty
                // views in the content layout.
                parentView.removeView(rootView)
            }
            popupMenu.menuInflater.inflate(R.menu.menu_tags, popupMenu.menu)
            popupMenu.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.tags_delete -> {
                        // A tag with no name closes the menu without sending any request.
                        val tagName = tag.tag ?: return@setOnMenuItemClickListener true
                        val api = contactsApi
                        val manager = ServiceLocator.getInstance().sessionManager
                        val userId =
                            manager.currentSession!!.myUserId
                        api.deleteCustomTag(userId, tagName)
                            .observableIoMain()
                            .subscribe({ response ->
                                if (200 <= response.code() && response.code() <= 299) {
                                    activity.toast("删除成功")
                                    // Only a host implementing TagBrowserCallback is told to
                                    // refresh; any other host keeps showing the deleted tag.
                                    if (activity is TagBrowserCallback) {
                                        activity.onSelected()
                                    }
                                } else {
                                    activity.toast("删除失败")
                                }
                            }, {
                                activity.toast("删除失败")
                            })
                    }
                    R.id.tags_edit                -> {
                        // Request code 512 is the one TagsBrowserActivity checks in
                        // onActivityResult to reload after the editor returns RESULT_OK.
                        TagManagerActivity.startEdit(activity, tag.tag ?: "", tag.result, 512)
                    }
                }
                // Every menu click is reported as handled, including ids not matched above.
                true
            }
            popupMenu.show()
            // Consuming the long press stops the click listener from also opening the editor.
            true
        }
    }

    /**
     * Tap path that opens the editor with the same arguments as the menu's edit item.
     */
    private class TagClickListener(
        private val activity: BaseActivity,
        private val tag: TagResult
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            TagManagerActivity.startEdit(activity, tag.tag ?: "", tag.result, 512)
        }
    }
}
