/*
 * Binds one SpaceFile row by showing its parsed message's title.
 */
package com.syvonix.finochat.mine.view

import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.syvonix.finochat.model.space.SpaceFile
import com.syvonix.finochat.repository.matrix.displayTitle
import org.gallarel.androidsdk.rest.model.message.Message

object KeyItemBinder : (RecyclerView.ViewHolder, SpaceFile, Int) -> Unit {
    override fun invoke(holder: RecyclerView.ViewHolder, item: SpaceFile, index: Int) {
        // The row view must itself be a TextView, as with simple_list_item_1; any other layout
        // fails the cast.
        val textView = holder.itemView as TextView
        textView.text = item.getMessage<Message>()?.displayTitle()
    }
}
