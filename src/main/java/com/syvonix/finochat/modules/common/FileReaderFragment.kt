package com.syvonix.finochat.modules.common

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonix.finochat.util.FileIconMapper
import com.syvonix.finochat.util.FileSizeFormatter
import com.syvonix.finochat.util.FileUtils
import com.syvonix.finochat.util.TextUtilsKt
import java.io.File

/**
 * Shows a downloaded file inside the app: pictures as a picture, text files as text, any other
 * file as its icon, name and size, with "open with another app" when the caller allows it.
 * Arguments come from [createArguments]; the applets' file preview opens it by its route with path
 * and fileExt, and that extension then decides the kind of the file.
 */
@Route(path = "/common/tbsReaderFragment")
class FileReaderFragment : Fragment() {

    companion object {
        private const val ARG_PATH = "path"
        private const val ARG_MIME = "mimeType"
        private const val ARG_NAME = "name"
        private const val ARG_URL = "url"
        private const val ARG_PASSWORD = "password"
        private const val ARG_OPEN_OUTSIDE = "openOutside"
        private const val ARG_E2E = "isE2E"
        private const val ARG_SECRET = "isSecret"
        private const val ARG_SIZE = "size"
        private const val ARG_FILE_EXT = "fileExt"
        private const val MAX_TEXT_BYTES = 512 * 1024L

        @JvmStatic
        fun createArguments(path: String, mimeType: String?, name: String?, url: String?, password: String?,
                            openOutside: Boolean, isE2E: Boolean, isSecret: Boolean, size: Long): Bundle =
                Bundle().apply {
                    putString(ARG_PATH, path)
                    putString(ARG_MIME, mimeType)
                    putString(ARG_NAME, name)
                    putString(ARG_URL, url)
                    putString(ARG_PASSWORD, password)
                    putBoolean(ARG_OPEN_OUTSIDE, openOutside)
                    putBoolean(ARG_E2E, isE2E)
                    putBoolean(ARG_SECRET, isSecret)
                    putLong(ARG_SIZE, size)
                }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = arguments ?: Bundle()
        val context = inflater.context
        val file = File(args.getString(ARG_PATH) ?: "")
        val fileExt = args.getString(ARG_FILE_EXT)
        val mimeType = fileExt?.let { MimeTypeMap.getSingleton().getMimeTypeFromExtension(it.lowercase()) }
                ?: args.getString(ARG_MIME) ?: ""
        val name = args.getString(ARG_NAME) ?: file.name
        val extension = fileExt ?: TextUtilsKt.getFileExtension(name) ?: ""

        if (mimeType.startsWith("image/")) {
            val bitmap = BitmapFactory.decodeFile(file.absolutePath)
            if (bitmap != null) {
                return ImageView(context).apply {
                    adjustViewBounds = true
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    setImageBitmap(bitmap)
                }
            }
        }
        if ((mimeType.startsWith("text/") || extension.lowercase() in setOf("txt", "log", "json", "xml", "md", "csv"))
                && file.length() <= MAX_TEXT_BYTES) {
            return ScrollView(context).apply {
                addView(TextView(context).apply {
                    setPadding(32, 32, 32, 32)
                    setTextIsSelectable(false)
                    text = FileUtils.readFileToString(file)
                })
            }
        }

        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
        }
        layout.addView(ImageView(context).apply { setImageResource(FileIconMapper.getIconResource(extension)) })
        layout.addView(TextView(context).apply {
            gravity = Gravity.CENTER
            text = name
        })
        layout.addView(TextView(context).apply {
            gravity = Gravity.CENTER
            text = FileSizeFormatter.formatSize(if (file.exists()) file.length() else args.getLong(ARG_SIZE))
        })
        if (args.getBoolean(ARG_OPEN_OUTSIDE)) {
            layout.addView(Button(context).apply {
                text = "用其他应用打开"
                setOnClickListener {
                    val intent = Intent(Intent.ACTION_VIEW)
                            .setDataAndType(FileUtils.getFileUri(context, file), mimeType.ifEmpty { "*/*" })
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        Toast.makeText(context, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show()
                    }
                }
            })
        }
        return layout
    }
}
