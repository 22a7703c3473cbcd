/*
 * Binds one network-disk SpaceFile into a list row: it picks an icon or thumbnail from the message
 * subtype, fills the title, description and sender/time text, and shows a confidentiality or
 * monitoring badge. Click, long-click, the more button and the checkbox are wired once in init.
 * They read adapterPosition at event time, so they act on whatever item the recycled holder
 * currently shows. Selection lives in the adapter's selectedPositions: bind copies it into the
 * checkbox, and the checkbox listener writes it back. resizeImage and resetLayout only adjust
 * layout params and are not called from bind.
 */
package com.syvonix.finochat.netdisk.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.syvonix.finochat.model.space.SpaceFile
import com.syvonix.finochat.netdisk.R
import com.syvonix.finochat.netdisk.service.NetDiskService
import com.syvonix.finochat.repository.image.ImageLoaders
import com.syvonix.finochat.repository.matrix.displayTitle
import com.syvonix.finochat.services.ServiceLocator
import org.gallarel.androidsdk.rest.model.message.Message
import com.syvonix.finochat.util.DateUtils
import com.syvonix.finochat.util.FileIconMapper
import com.syvonix.finochat.util.FileSizeFormatter
import com.syvonix.finochat.util.TextUtilsKt.getFileExtension
import com.syvonix.finochat.util.TextUtilsKt.removeSuffix
import com.syvonix.finochat.util.setVisible
import org.jetbrains.anko.dip
import org.gallarel.androidsdk.rest.model.message.AudioMessage
import org.gallarel.androidsdk.rest.model.message.FileMessage
import org.gallarel.androidsdk.rest.model.message.ImageMessage
import org.gallarel.androidsdk.rest.model.message.LocationMessage
import org.gallarel.androidsdk.rest.model.message.UrlMessage
import org.gallarel.androidsdk.rest.model.message.VideoMessage

class SpaceFileViewHolder(
    adapter: NetdiskAdapter,
    itemView: View
) : BaseAdapterHolder<SpaceFile>(adapter, itemView) {

    private val ivImage: ImageView = itemView.findViewById(R.id.ivImage)
    private val ivPlay: ImageView = itemView.findViewById(R.id.ivPlay)
    private val ivMore: ImageView = itemView.findViewById(R.id.ivMore)
    private val ctvSelected: CheckBox = itemView.findViewById(R.id.ctvSelected)
    private val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
    private val tvDesc: TextView = itemView.findViewById(R.id.tvDesc)
    private val ivSecurityWall: ImageView = itemView.findViewById(R.id.ivSecurityWall)
    private val tvName: TextView = itemView.findViewById(R.id.tvName)

    /**
     * 90dp converted to pixels for the device density (270px at density 3.0); used for both
     * thumbnail loading and resizeImage.
     */
    private val thumbSize = itemView.context.dip(90)

    private val transitionOptions = BitmapTransitionOptions.withCrossFade()


    init {
        ivMore.setOnClickListener {
            // The more button reuses the long-click callback, so both open the same action.
            adapter.onItemLongClick?.invoke(adapter.getItem(adapterPosition), adapterPosition)
        }
        itemView.setOnClickListener {
            if (adapter.isSelectMode) {
                // Toggling fires the checked-change listener below, so selection is recorded only
                // in that one place.
                ctvSelected.toggle()
            } else {
                adapter.onItemClick?.invoke(adapter.getItem(adapterPosition), adapterPosition)
            }
        }
        // CompoundButton also calls this when bind assigns isChecked and the value changes, so
        // rebinding can update selectedPositions and call notifySelectionChanged too.
        ctvSelected.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                adapter.selectedPositions.add(adapterPosition)
            } else {
                adapter.selectedPositions.remove(adapterPosition)
            }
            adapter.notifySelectionChanged()
        }
        itemView.setOnLongClickListener {
            adapter.onItemLongClick?.invoke(adapter.getItem(adapterPosition), adapterPosition)
            // Returning true consumes the long press, so no normal click follows it.
            true
        }
    }

    /**
     * A drawable icon takes priority over a thumbnail URL; the play overlay is set independently
     * of which image source is used.
     */
    private fun loadImage(iconRes: Int?, thumbUrl: String?, isVideo: Boolean) {
        val context = ivImage.context
        setVisible(ivPlay, isVideo)
        if (iconRes != null) {
            Glide.with(ivImage).load(iconRes).into(ivImage)
        } else if (thumbUrl != null) {
            ImageLoaders.getImageLoader().loadSized(context, thumbUrl, ivImage, thumbSize, thumbSize)
        }
    }

    fun bind(data: SpaceFile, position: Int) {
        setVisible(ctvSelected, adapter.isSelectMode)
        setVisible(ivMore, !adapter.isSelectMode && adapter.isMoreVisible)
        ctvSelected.isChecked = adapter.selectedPositions.contains(position)

        var iconRes: Int? = null
        var thumbUrl: String? = null
        val sessionManager = ServiceLocator.getInstance().sessionManager
        // Requires an active session; the non-null assertion throws if there is none.
        val dataHandler = sessionManager.currentSession!!.dataHandler
        val user = dataHandler.store.getUser(data.from)
        // Falls back to the fc_zone string when the sender is not in the local user store.
        val displayname =
            user?.displayname ?: (tvName.context.getString(R.string.fc_zone))
        var type: String? = null
        var size: String? = null
        val message = data.getMessage<Message>()
        // Location and URL messages leave type and size null. Missing sizes format as 0.
        when (message) {
            is AudioMessage -> {
                type = getFileExtension(message.body)?.toUpperCase()
                iconRes = R.drawable.sdk_file_voice
                size = FileSizeFormatter.formatSize(message.info.size ?: 0)
            }
            is FileMessage -> {
                type = getFileExtension(message.body)?.toUpperCase()
                // When the body has no extension, an empty string is passed to the icon mapper.
                iconRes = FileIconMapper.getIconResource(getFileExtension(message.body) ?: "")
                size = FileSizeFormatter.formatSize(message.info.size ?: 0)
            }
            is ImageMessage -> {
                // Images behind a security wall get a generic file icon instead of a server
                // thumbnail, so their content is not previewed.
                if (data.securityWall == null) {
                    thumbUrl = NetDiskService.getThumbnailUrl(data.netdiskID)
                } else {
                    iconRes = FileIconMapper.getIconResource(getFileExtension(message.body) ?: "")
                }
                type = getFileExtension(message.body)?.toUpperCase()
                size = FileSizeFormatter.formatSize(message.info?.size ?: 0)
            }
            is VideoMessage -> {
                if (data.securityWall == null) {
                    // Video thumbnails come from the message's own thumbnailUrl, whereas images
                    // use the netdiskID.
                    thumbUrl = NetDiskService.getDownloadUrl(message.thumbnailUrl ?: "")
                } else {
                    iconRes = FileIconMapper.getIconResource(getFileExtension(message.body) ?: "")
                }
                type = getFileExtension(message.body)?.toUpperCase()
                size = FileSizeFormatter.formatSize(message.info?.size ?: 0)
            }
            is LocationMessage -> {
                iconRes = R.drawable.sdk_file_position
            }
            is UrlMessage -> {
                // A URL with a preview image shows that image; a null or blank one shows the link
                // icon.
                if (message.info.image.isNullOrBlank()) {
                    iconRes = R.drawable.sdk_file_link
                } else {
                    thumbUrl = message.info.image
                }
            }
        }

        // The play overlay follows the raw type string, not the message class.
        loadImage(iconRes, thumbUrl, data.type == "m.video")

        // The extension is shown in the description, so it is stripped from the title
        val ext = if (type.isNullOrBlank()) "" else ".$type"
        // For a body of report.pdf, type is PDF and ext is .PDF. When type is null or blank, ext
        // is empty and the title is used whole.
        tvTitle.text = message?.displayTitle()?.let { removeSuffix(it, ext, true) }
        // Text items may wrap to three lines; all other items stay on one.
        tvTitle.maxLines = if (data.isText()) 3 else 1
        // Null parts are dropped, so a location item gets empty text and a file shows its type and
        // size separated by two spaces.
        tvDesc.text = listOfNotNull(type, size).joinToString("  ")

        // The security wall outranks traceable, and a null traceable counts as not traceable.
        if (data.securityWall != null) {
            setVisible(ivSecurityWall, true)
            ivSecurityWall.setImageResource(R.drawable.sdk_file_ic_confidentiality)
        } else if (data.traceable != true) {
            setVisible(ivSecurityWall, false)
        } else {
            setVisible(ivSecurityWall, true)
            ivSecurityWall.setImageResource(R.drawable.sdk_file_ic_monitor)
        }

        // The sender name and the formatted timestamp are separated by three spaces.
        tvName.text = displayname + "   " + DateUtils.formatTimestamp(tvDesc.context, data.timestamp)
    }

    /**
     * Mutates the existing layout params in place, making the image a thumbSize square.
     */
    fun resizeImage() {
        ivImage.layoutParams.width = thumbSize
        ivImage.layoutParams.height = thumbSize
    }

    /**
     * Switches the row to a text-only form: hides the image, drops the description's left margin,
     * pins the title to the top and places the description below it.
     */
    fun resetLayout() {
        setVisible(ivImage, false)
        val params = tvDesc.layoutParams as ViewGroup.MarginLayoutParams
        params.leftMargin = 0
        (tvTitle.layoutParams as RelativeLayout.LayoutParams).apply {
            addRule(RelativeLayout.ALIGN_PARENT_TOP)
            removeRule(RelativeLayout.ABOVE)
        }
        (tvDesc.layoutParams as RelativeLayout.LayoutParams).apply {
            addRule(RelativeLayout.BELOW, R.id.tvTitle)
        }
    }
}
