/*
 * Shows upload and download progress for a media message row. bindUpload and bindDownload put the
 * current transfer id in the progress view's tag, register a listener with mMediasCache, and pass
 * stats to the refresh methods, which show or hide the bar, the status text and a cancel button.
 * The tag is shared state: every listener callback compares its id with the tag, so callbacks for
 * a transfer the holder is no longer bound to are ignored. setProgressView must run before any
 * bind or refresh call, because those dereference progressView with !!. The companion object turns
 * sizes and remaining time into the status text.
 */
package com.syvonix.finochatmessage.chat.adapter.holders

import android.content.Context
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.syvonix.finochat.util.FileSizeFormatter
import com.syvonix.finochatmessage.R
import com.google.gson.JsonElement
import java.util.Locale
import org.gallarel.androidsdk.listeners.IMXMediaDownloadListener.DownloadStats
import org.gallarel.androidsdk.listeners.IMXMediaUploadListener.UploadStats
import org.gallarel.androidsdk.listeners.MXMediaDownloadListener
import org.gallarel.androidsdk.listeners.MXMediaUploadListener
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.MatrixError
import org.gallarel.androidsdk.util.JsonUtils
import org.gallarel.androidsdk.util.Log

open class MessageBaseViewHolder : CommonInfoViewHolder {

    /**
     * Container for the progress UI. Its tag holds the id of the transfer this holder follows, or
     * null when there is none.
     */
    private var progressView: View? = null

    /**
     * Each of these optional widgets is null-checked before use, so the refresh methods skip any
     * that are absent.
     */
    private var progressBar: ProgressBar? = null
    private var statusText: TextView? = null
    private var cancelButton: ImageView? = null

    constructor(itemView: View) : super(itemView) {

    }

    protected fun getProgressView(): View? {
        return progressView
    }

    protected fun setProgressView(progressView: View?) {
        this.progressView = progressView
    }

    /**
     * The tag is set before anything else so that the listener callbacks below have an id to
     * compare against.
     */
    protected fun bindUpload(event: Event, uploadId: String?) {
        progressView!!.tag = uploadId

        if (!event.isSending()) {
            progressView!!.visibility = View.GONE
            onUndeliverableChanged(event, event.isUndeliverable)
        }


        // Null stats means the cache tracks no upload for this id. In that case no listener is
        // added and refreshUploadViews(event, null) hides the view.
        val stats = mMediasCache.getStatsForUploadId(uploadId)
        if (stats != null) {
            mMediasCache.addUploadListener(uploadId, object : MXMediaUploadListener() {

                // Shared by the cancel and error paths. A null or empty message shows no toast,
                // and cancel always passes null.
                private fun showUploadError(message: String?) {
                    if (!TextUtils.isEmpty(message)) {
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show()
                    }
                    onUndeliverableChanged(event, true)
                    progressView!!.visibility = View.GONE
                }

                override fun onUploadCancel(uploadId: String?) {
                    // TextUtils.equals treats two nulls as equal. It rejects a callback whose id
                    // differs from the tag the holder now carries.
                    if (TextUtils.equals(progressView!!.tag as String?, uploadId)) {
                        showUploadError(null)
                    }
                }

                override fun onUploadError(uploadId: String?, uploadStatusCode: Int, uploadErrorMessage: String?) {
                    if (TextUtils.equals(progressView!!.tag as String?, uploadId)) {
                        showUploadError(uploadErrorMessage)
                    }
                }

                override fun onUploadProgress(uploadId: String?, uploadStats: UploadStats?) {
                    if (TextUtils.equals(progressView!!.tag as String?, uploadId)) {
                        refreshUploadViews(event, uploadStats)
                    }
                }

                override fun onUploadComplete(uploadId: String?, contentUri: String?) {
                    if (TextUtils.equals(progressView!!.tag as String?, uploadId)) {
                        progressView!!.visibility = View.GONE
                    }
                }
            })
        }
        // The undeliverable flag is reset before the first render. The listener sets it back to
        // true only on cancel or error.
        onUndeliverableChanged(event, false)
        refreshUploadViews(event, stats)

    }

    /**
     * Null stats hide the view. Otherwise the view is shown, the text and bar are updated, and the
     * cancel click listener is set again on every progress update.
     */
    protected open fun refreshDownloadViews(event: Event, downloadStats: DownloadStats?) {
        if (downloadStats != null) {
            progressView!!.visibility = View.VISIBLE
            if (statusText != null) {
                statusText!!.text = formatDownloadStats(mContext, downloadStats)
            }
            Log.d(TAG, "refreshDownloadViews : $downloadStats")
            if (progressBar != null)
                progressBar!!.progress = downloadStats.mProgress

            if (cancelButton != null) {
                cancelButton!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // adapterPosition is read when the click happens, not when the listener is
                        // set, so it reflects the row's current position.
                        mMessageItemListener
                            ?.onEventAction(mAdapter, event, "", R.id.cancel_download, adapterPosition)
                    }
                })
            }
        } else {
            progressView!!.visibility = View.GONE
        }
    }


    protected open fun refreshUploadViews(event: Event, uploadStats: UploadStats?) {
        if (uploadStats != null) {

            progressView!!.visibility = View.VISIBLE

            if (progressBar != null)
                progressBar!!.progress = uploadStats.mProgress

            if (statusText != null) {
                statusText!!.text = formatUploadStats(mContext, uploadStats)
            }

            if (cancelButton != null) {
                cancelButton!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        mMessageItemListener
                            ?.onEventAction(mAdapter, event, "", R.id.cancel_upload, adapterPosition)
                    }
                })
            }
            Log.d(TAG, "refreshUploadViews : $uploadStats")

        } else {
            progressView!!.visibility = View.GONE
        }
    }

    protected fun onUndeliverableChanged(event: Event, undeliverable: Boolean) {

    }

    /**
     * Returns true only when mediaCacheFile yields a non-null file for this url and mime type.
     */
    protected fun hasCachedFile(mediaUrl: String?, mimeType: String?): Boolean {

        val mediaFile = mMediasCache.mediaCacheFile(mediaUrl, mimeType)
        if (mediaFile != null) {
            return true
        }

        return false
    }

    /**
     * Resolves the download id from the url and keeps it only while the cache reports a
     * non-negative progress. A listener is registered only for a tracked download; otherwise the
     * view is hidden.
     */
    protected fun bindDownload(event: Event, mediaUrl: String?) {
        var downloadId: String? = mMediasCache.downloadIdFromUrl(mediaUrl)
        // a negative progress value means no download is tracked for this media
        if (mMediasCache.getProgressValueForDownloadId(downloadId) < 0) {
            downloadId = null
        }
        // The tag is written even when the id is null. This replaces any id left from an earlier
        // binding, so its callbacks no longer match.
        progressView!!.tag = downloadId
        if (downloadId != null) {
            progressView!!.visibility = View.VISIBLE
            mMediasCache.addDownloadListener(downloadId, object : MXMediaDownloadListener() {
                override fun onDownloadError(downloadId: String?, jsonElement: JsonElement?) {
                    if (TextUtils.equals(downloadId, progressView!!.tag as String?)) {
                        var e: MatrixError? = null
                        // If parsing throws, e stays null and the code falls through to showing
                        // the raw JSON.
                        try {
                            e = JsonUtils.toMatrixError(jsonElement)
                        } catch (e: Exception) {
                            Log.e(TAG, "Cannot cast to Matrix error " + e.localizedMessage)
                        }

                        progressView!!.visibility = View.GONE
                        val toast: Toast
                        // Order of choice: the localized message of a supported MatrixError, then
                        // the raw JSON text, then no toast at all. The view is hidden in every
                        // case.
                        if (e != null && e!!.isSupportedErrorCode) {
                            toast = Toast.makeText(mContext, e!!.localizedMessage, Toast.LENGTH_LONG)
                        } else if (jsonElement != null) {
                            toast = Toast.makeText(mContext, jsonElement!!.toString(), Toast.LENGTH_LONG)
                        } else {
                            return
                        }
                        toast.show()
                    }
                }

                override fun onDownloadCancel(downloadId: String?) {
                    if (TextUtils.equals(downloadId, progressView!!.tag as String?)) {
                        progressView!!.visibility = View.GONE
                    }
                }

                override fun onDownloadProgress(downloadId: String?, downloadStats: DownloadStats?) {
                    if (TextUtils.equals(downloadId, progressView!!.tag as String?)) {
                        refreshDownloadViews(event, downloadStats)
                    }
                }

                override fun onDownloadComplete(downloadId: String?) {
                    if (TextUtils.equals(downloadId, progressView!!.tag as String?)) {
                        progressView!!.visibility = View.GONE
                    }
                }
            })

            // Initial render from the cache's current stats. Null stats hide the view again.
            refreshDownloadViews(event, mMediasCache.getStatsForDownloadId(downloadId))

        } else {
            progressView!!.visibility = View.GONE
        }
    }

    companion object StatsFormatter {

        /**
         * Tag for the debug and error log lines written by this holder.
         */
        private var TAG = "ProgressViewHolder"

        /**
         * Examples of the output: -5 gives "", 0 or 1 gives "< 1s", 45 gives "45 s", and 125 gives
         * "2m 5s" (125 / 60 = 2 and 125 % 60 = 5). A value of 3700 or more goes to
         * DateUtils.formatElapsedTime, which gives "1:01:40" for 3700.
         */
        private fun formatSeconds(context: Context, timeInSeconds: Int): String {
            if (timeInSeconds < 0) {
                return ""
            } else if (timeInSeconds <= 1) {
                return "< 1s"
            } else if (timeInSeconds < 60) {
                return String.format(Locale.ENGLISH, "%d s", timeInSeconds)
            } else if (timeInSeconds >= 3600) {
                return DateUtils.formatElapsedTime(timeInSeconds.toLong())
            } else {
                return String.format(Locale.ENGLISH, "%1\$dm %2\$ds", timeInSeconds / 60, timeInSeconds % 60)
            }
        }

        /**
         * The size part appears only when fileSize > 0, and the time part only when the remaining
         * time > 0. With both present, the time is put in parentheses after the two sizes, for
         * example "<done> / <total> (2m 5s)". With fileSize 0 and 30 seconds left, the result is
         * just "30 s". With neither, it is "".
         */
        private fun formatProgress(
            context: Context,
            downloadedSize: Int,
            fileSize: Int,
            remainingTimeInSeconds: Int
        ): String {
            var progressText = ""

            if (fileSize > 0) {
                progressText += FileSizeFormatter.formatSize(downloadedSize.toLong())
                progressText += " / " + FileSizeFormatter.formatSize(fileSize.toLong())
            }

            if (remainingTimeInSeconds > 0) {
                progressText += if (!TextUtils.isEmpty(progressText)) {
                    " (" + formatSeconds(context, remainingTimeInSeconds) + ")"
                } else {
                    formatSeconds(context, remainingTimeInSeconds)
                }
            }

            return progressText
        }

        /**
         * Maps the download stats fields onto formatProgress; the downloaded size is the
         * numerator.
         */
        private fun formatDownloadStats(context: Context, downloadStats: DownloadStats): String {
            return formatProgress(
                context,
                downloadStats.mDownloadedSize,
                downloadStats.mFileSize,
                downloadStats.mEstimatedRemainingTime
            )
        }

        /**
         * Same as the download variant, but with the uploaded size as the numerator.
         */
        private fun formatUploadStats(context: Context, uploadStats: UploadStats): String {
            return formatProgress(
                context,
                uploadStats.mUploadedSize,
                uploadStats.mFileSize,
                uploadStats.mEstimatedRemainingTime
            )
        }
    }

}
