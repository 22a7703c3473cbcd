/*
 * Binds one netdisk file row in search results. bind reads the file's message subtype and picks a
 * file extension, a formatted size, and either an icon resource or a thumbnail URL (at most one of
 * the two per branch). It then switches the row between a text layout (no image, title at the top)
 * and a media layout, and loads the icon or thumbnail. Finally it fills the title, description,
 * sender and time, and sends taps to the space detail route through ARouter. The layout switch
 * depends on margin and rule snapshots taken at construction, so resetLayout and restoreLayout
 * always work from the same original values while holders are reused.
 */
package com.syvonix.finochat.finosearch.viewholder

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.syvonix.finochat.finosearch.R
import com.syvonix.finochat.finosearch.model.NetdiskResult
import com.syvonix.finochat.finosearch.model.SearchItem
import com.syvonix.finochat.finosearch.rest.NetdiskEndpoints
import com.syvonix.finochat.repository.image.GlideOptions
import com.syvonix.finochat.repository.avatar.glide.MediaUrl
import com.syvonix.finochat.repository.matrix.displayTitle
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.DateUtils
import com.syvonix.finochat.util.FileIconMapper
import com.syvonix.finochat.util.FileSizeFormatter
import com.syvonix.finochat.util.getFileExtension
import com.syvonix.finochat.util.removeSuffix
import com.syvonix.finochat.util.setVisible
import org.jetbrains.anko.dip
import org.gallarel.androidsdk.rest.model.message.AudioMessage
import org.gallarel.androidsdk.rest.model.message.FileMessage
import org.gallarel.androidsdk.rest.model.message.ImageMessage
import org.gallarel.androidsdk.rest.model.message.LocationMessage
import org.gallarel.androidsdk.rest.model.message.UrlMessage
import org.gallarel.androidsdk.rest.model.message.VideoMessage

class FileViewHolder(itemView: View) : SearchResultViewHolder(itemView) {

    private val imageView: ImageView = itemView.findViewById(R.id.ivImage)
    private val playIcon: ImageView = itemView.findViewById(R.id.ivPlay)
    private val titleView: TextView = itemView.findViewById(R.id.tvTitle)
    private val descView: TextView = itemView.findViewById(R.id.tvDesc)
    private val securityWallView: ImageView = itemView.findViewById(R.id.ivSecurityWall)
    private val nameView: TextView = itemView.findViewById(R.id.tvName)

    /**
     * Sizes are converted from dp to pixels. thumbnailSize is used as the square Glide override
     * for URL thumbnails.
     */
    private val thumbnailSize = itemView.context.dip(90)
    private val avatarSize = itemView.context.dip(40)

    /**
     * Taken once at construction, before any bind changes them. clone copies the rules array, so
     * later addRule calls on the live params do not change the snapshot.
     */
    private val descLeftMargin = (descView.layoutParams as ViewGroup.MarginLayoutParams).leftMargin
    private val titleRules = (titleView.layoutParams as RelativeLayout.LayoutParams).rules.clone()
    private val descRules = (descView.layoutParams as RelativeLayout.LayoutParams).rules.clone()

    /**
     * One crossfade instance is shared by every thumbnail load in this holder.
     */
    private val transitionOptions = BitmapTransitionOptions.withCrossFade()

    @SuppressLint("SetTextI18n")
    override fun bind(searchResult: SearchItem, position: Int) {
        // The adapter must pass a NetdiskResult here. Any other SearchItem type makes the cast
        // throw.
        searchResult as NetdiskResult

        val file = searchResult.file

        val ext: String?
        var thumbnailUrl: String? = null
        var iconRes: Int? = null
        // Looks up the sender in the current session's store. The !! throws if there is no
        // session. An unknown user, or one without a display name, falls back to a fixed label.
        val sender = ServiceLocator.getInstance().sessionManager.currentSession!!
            .dataHandler.store.getUser(file.from)?.displayname ?: "空间"
        var fileSizeStr: String? = null

        // Every branch assigns ext, since it is a val. Audio, file and location results always get
        // an icon. Image and video results get a thumbnail only when there is no security wall.
        val msg = file.getMessage<org.gallarel.androidsdk.rest.model.message.Message>()
        when (msg) {
            is AudioMessage -> {
                iconRes = R.drawable.sdk_file_voice
                ext = msg.body.getFileExtension()?.toUpperCase()
                fileSizeStr = FileSizeFormatter.formatSize(msg.info.size ?: 0L)
            }
            is FileMessage -> {
                ext = msg.body.getFileExtension()?.toUpperCase()
                iconRes = FileIconMapper.getIconResource(msg.body.getFileExtension() ?: "")
                fileSizeStr = FileSizeFormatter.formatSize(msg.info.size ?: 0L)
            }
            is ImageMessage -> {
                if (file.securityWall == null) {
                    // Unwalled images are previewed from the netdisk download URL of the file
                    // itself.
                    thumbnailUrl = NetdiskEndpoints.urls.downloadUrl(file.netdiskID, null, null)
                } else {
                    iconRes = FileIconMapper.getIconResource(msg.body.getFileExtension() ?: "")
                }
                ext = msg.body.getFileExtension()?.toUpperCase()
                fileSizeStr = FileSizeFormatter.formatSize(msg.info?.size ?: 0L)
            }
            is VideoMessage -> {
                if (file.securityWall == null) {
                    // Videos use the message's own thumbnail, resolved through the netdisk URLs. A
                    // null thumbnail is passed as an empty string.
                    thumbnailUrl = NetdiskEndpoints.urls.resolveUrl(msg.thumbnailUrl ?: "")
                } else {
                    iconRes = FileIconMapper.getIconResource(msg.body.getFileExtension() ?: "")
                }
                ext = msg.body.getFileExtension()?.toUpperCase()
                fileSizeStr = FileSizeFormatter.formatSize(msg.info?.size ?: 0L)
            }
            is UrlMessage -> {
                val url = msg.info.image
                // A link with no preview image falls back to the link icon.
                if (url.isNullOrBlank()) {
                    iconRes = R.drawable.sdk_file_link
                } else {
                    thumbnailUrl = msg.info.image
                }
                ext = null
            }
            is LocationMessage -> {
                iconRes = R.drawable.sdk_file_position
                ext = null
            }
            else -> {
                ext = null
            }
        }

        // Text results skip loading a thumbnail and hide the image view.
        if (file.isText()) {
            resetLayout()
        } else {
            restoreLayout()
            // The play overlay depends on file.type being "m.video", not on the message class.
            loadThumbnail(iconRes, thumbnailUrl, file.type == "m.video")
        }

        // Example: ext "PDF" gives the suffix ".PDF", which is passed to removeSuffix with the
        // title. A null or blank ext gives an empty suffix.
        val suffix = if (ext.isNullOrBlank()) "" else ".$ext"
        titleView.text = msg?.displayTitle()?.removeSuffix(suffix, true)
        // Text rows have no thumbnail beside them, so the title may take up to three lines.
        titleView.maxLines = if (file.isText()) 3 else 1
        // Null parts are dropped, and the rest are joined with two spaces. URL, location and
        // unknown messages have neither part, so the description is empty.
        descView.text = listOfNotNull(ext, fileSizeStr).joinToString("  ")

        // The security wall marker is shown exactly when the file has a security wall.
        setVisible(securityWallView, file.securityWall != null || false)

        // Shows the sender and the formatted timestamp, separated by three spaces.
        nameView.text = "$sender   ${DateUtils.formatTimestamp(descView.context, file.timestamp)}"

        // Opens space detail with the file as a parcelable, a null group name and the group flag
        // set to false.
        itemView.setOnClickListener {
            ARouter.getInstance()
                .build("/finonetdisk/spacedetail")
                .withParcelable("EXTRA_DATA_OBJ", file)
                .withString("EXTRA_GROUP_NAME", null)
                .withBoolean("EXTRA_IS_GROUP", false)
                .navigation(itemView.context)
        }
    }

    /**
     * An icon resource takes priority over a URL. When both are null, no load is started. The play
     * icon is set from isVideo in every case.
     */
    private fun loadThumbnail(fileTypeIconRes: Int?, fileUrl: String?, isVideo: Boolean) {
        val ctx = imageView.context
        setVisible(playIcon, isVideo)
        when {
            fileTypeIconRes != null -> {
                Glide.with(imageView).load(fileTypeIconRes).into(imageView)
            }
            fileUrl != null -> {
                // The cast is needed to keep RequestOptions methods on the result. The override
                // limits decoding to the thumbnailSize square.
                val options = GlideOptions.thumbnailOptions.override(thumbnailSize, thumbnailSize) as RequestOptions
                Glide.with(ctx).asBitmap()
                    .load(if (fileUrl.startsWith("file://")) fileUrl else MediaUrl(fileUrl, false, null))
                    .apply(options.error(R.drawable.loading_fail))
                    .transition(transitionOptions).into(imageView)
            }
        }
    }

    /**
     * Changes layout params in place; restoreLayout reverts them for non-text results.
     */
    private fun resetLayout() {
        setVisible(imageView, false)
        (descView.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = 0
        val params = (titleView.layoutParams as RelativeLayout.LayoutParams)
        // The title is pinned to the top and its ABOVE rule is removed, so it no longer sits
        // relative to the description. The description is then placed below the title.
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        params.removeRule(RelativeLayout.ABOVE)
        (descView.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.BELOW, R.id.tvTitle)
    }

    /**
     * Writes the saved margin and rule values back. Because this includes zero for rules that were
     * not set originally, it undoes every change resetLayout makes.
     */
    private fun restoreLayout() {
        setVisible(imageView, true)
        (descView.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = descLeftMargin
        val params = (titleView.layoutParams as RelativeLayout.LayoutParams)
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, titleRules[RelativeLayout.ALIGN_PARENT_TOP])
        params.addRule(RelativeLayout.ABOVE, titleRules[RelativeLayout.ABOVE])
        (descView.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.BELOW, descRules[RelativeLayout.BELOW])
    }
}
