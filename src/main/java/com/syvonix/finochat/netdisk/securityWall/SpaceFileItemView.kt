package com.syvonix.finochat.netdisk.securityWall

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.syvonix.finochat.model.space.SpaceFile
import com.syvonix.finochat.netdisk.R
import com.syvonix.finochat.repository.matrix.displayTitle
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.DateUtils
import com.syvonix.finochat.util.FileIconMapper
import com.syvonix.finochat.util.TextUtilsKt.getFileExtension
import org.gallarel.androidsdk.rest.model.message.Message

/**
 * One space file shown as a row: its type icon, title, sender and time.
 */
class SpaceFileItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.fc_view_space_file_item, this, true)
    }

    var spaceFile: SpaceFile? = null
        set(value) {
            field = value
            if (value != null) bind(value)
        }

    private fun bind(file: SpaceFile) {
        val title = file.getMessage<Message>()?.displayTitle()
        findViewById<ImageView>(R.id.icon).setImageResource(FileIconMapper.getIconResource(getFileExtension(title ?: "") ?: ""))
        findViewById<TextView>(R.id.title).text = title
        val user = ServiceLocator.getInstance().sessionManager.currentSession?.dataHandler?.store?.getUser(file.from)
        findViewById<TextView>(R.id.from).text = user?.displayname ?: file.from
        findViewById<TextView>(R.id.time).text = DateUtils.formatTimestamp(context, file.timestamp)
    }
}
