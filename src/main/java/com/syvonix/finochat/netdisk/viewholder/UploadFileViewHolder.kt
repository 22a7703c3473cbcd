/*
 * Draws one pending-upload row: an icon picked from the file extension, the name, a progress bar
 * and a status icon. Status 4 shows the error drawable, and tapping it opens an alert that reports
 * the user's choice through the adapter's onUploadRetry. Status 5 shows the finished drawable, and
 * any other status clears the icon. bindPayload serves the adapter's progress-only updates.
 */
package com.syvonix.finochat.netdisk.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.syvonix.finochat.model.space.UploadFile
import com.syvonix.finochat.netdisk.R
import com.syvonix.finochat.util.FileIconMapper
import com.syvonix.finochat.util.TextUtilsKt.getFileExtension
import org.jetbrains.anko.alert

internal class UploadFileViewHolder(adapter: NetdiskAdapter, itemView: View) : BaseAdapterHolder<UploadFile>(adapter, itemView) {
    /**
     * The non-null assertions make construction throw if the layout lacks any of these ids.
     */
    private val thumbnail = itemView.findViewById<ImageView>(R.id.ivImage)!!
    private val nameView = itemView.findViewById<TextView>(R.id.tvName)!!
    private val progressBar = itemView.findViewById<ProgressBar>(R.id.pb)!!
    private val statusIcon = itemView.findViewById<ImageView>(R.id.ivStatus)!!

    fun bind(data: UploadFile, position: Int) {
        // A name with no extension falls back to an empty key.
        thumbnail.setImageResource(FileIconMapper.getIconResource(getFileExtension(data.name) ?: ""))
        nameView.text = data.name
        progressBar.progress = data.progress
        // Holders are recycled, so this drops a retry listener left from an earlier error row.
        statusIcon.setOnClickListener(null)
        when (data.status) {
            4 -> {
                statusIcon.setImageResource(R.drawable.fc_ic_upload_error)
                statusIcon.setOnClickListener {
                    itemView.context.alert(R.string.reupload_file_prompt) {
                        positiveButton(R.string.upload) {
                            adapter.onUploadRetry?.invoke(data, true)
                        }
                        negativeButton(R.string.delete) {
                            adapter.onUploadRetry?.invoke(data, false)
                        }
                    }.show()
                }
            }
            5 -> {
                statusIcon.setImageResource(R.drawable.fc_ic_upload_finished)
            }
            else -> {
                statusIcon.setImageDrawable(null)
            }
        }
    }

    fun bindPayload(data: UploadFile, position: Int, payloads: List<Any>) {
        // Only the first payload is read, as the progress value sent by updateUploadProgress.
        progressBar.progress = payloads[0] as Int
    }

}
