/*
 * Shows the personal file space: it lists server files together with in-progress uploads and lets
 * the user pick local files or album media to upload. In onCreate the fragment binds to
 * FileUploadService, and it unbinds in onDestroy. fileUploadService is non-null only while bound,
 * so every upload action or refresh before the connection is a silent no-op. The upload menu opens
 * a bottom sheet, then a permission request, then a picker. onActivityResult hands the chosen
 * items to the service. The service reports back through conn, which redraws the upload rows and
 * the action bar subtitle.
 */
package com.syvonix.finochat.netdisk

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.IBinder
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonix.finochat.repository.matisse.ImageLoadEngine
import com.syvonix.finochat.repository.matisse.ImageSizeFilter
import com.syvonix.finochat.repository.upload.FileUploadService
import com.syvonix.finochat.repository.upload.UploadItem
import com.syvonix.finochat.repository.upload.UploadListener
import com.syvonix.finochat.util.requestPermissions
import com.syvonix.finochat.util.singleIoMain
import com.kennyc.bottomsheet.BottomSheet
import com.kennyc.bottomsheet.BottomSheetListener
import com.kennyc.bottomsheet.menu.BottomSheetMenuItem
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import io.reactivex.Single
import org.jetbrains.anko.dip
import org.jetbrains.anko.toast
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.util.Log
import java.util.concurrent.TimeUnit

/**
 * Desc: 个人网盘文件界面
 *
 */
@Route(path = "/finonetdisk/privateFileSpaceFragment")
open class PrivateFileSpaceFragment : FileSpaceFragment() {

    companion object {
        private const val TAG = "PrivateFileSpaceFrag"

        /**
         * The request codes let onActivityResult tell the system file picker result apart from the
         * Matisse album result.
         */
        private const val REQ_CODE_FILES = 1
        private const val REQ_CODE_ALBUM = 2
    }

    /**
     * This is set in onServiceConnected and cleared on disconnect and in onDestroy; every use goes
     * through ?. so it is safe to call before binding finishes.
     */
    private var fileUploadService: FileUploadService? = null
    private val hasOptionsMenu by lazy { arguments?.getBoolean("hasMenu") }

    /**
     * One object acts as both the ServiceConnection and the UploadListener, so setListener(this)
     * sends service callbacks to this fragment.
     */
    private val conn = object : ServiceConnection, UploadListener {

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The cast only works when the binder comes from FileUploadService's LocalBinder,
            // meaning the service runs in the same process.
            fileUploadService = (service as FileUploadService.LocalBinder).getService()
            fileUploadService?.setListener(this)
            // Uploads that started before this fragment existed show up as soon as the binding
            // completes.
            reloadUploadFiles()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            fileUploadService?.setListener(null)
            fileUploadService = null
        }


        // The callback may arrive off the main thread, so every view change is posted through
        // runOnUiThread.
        override fun onStatusChanged2(id: String, status: Int) {
            Log.i(TAG, "onStatusChanged($id, $status)")
            activity.runOnUiThread {
                reloadUploadFiles()
            }
            when (status) {
                1 -> {
                    //滚动到顶部
                    activity.runOnUiThread {
                        // Status 1 means the file is uploading, so the list scrolls back to the
                        // top where upload rows show. A callback that arrives after the view is
                        // destroyed does nothing here.
                        view?.findViewById<RecyclerView>(R.id.rvFiles)?.scrollToPosition(0)
                    }
                }
                // refreshSubTitle treats status 5 as complete, so the whole list reloads after 500
                // ms to pick up the new server file; the error branch also reloads.
                5 -> {
                    //设置延迟刷新
                    Single.timer(500, TimeUnit.MILLISECONDS).singleIoMain().subscribe({
                        reload()
                    }, {
                        reload()
                        Log.e(TAG, it.localizedMessage)
                    })
                }
                4 -> {

                    // For status 4, the error case, the failed item's rspCode is looked up by id,
                    // and a 406 code shows the storage-full toast.
                    val code = fileUploadService?.getUploadFiles()?.firstOrNull { it.id == id }?.rspCode

                    if (code == 406) {
                        activity.toast(R.string.fc_storage_is_full_tip)
                    }

                }
            }
        }

        // Each progress tick updates only that row's progress and the subtitle, without a full
        // reload.
        override fun onProgressChanged2(id: String, progress: Int) {
            activity.runOnUiThread {
                filesAdapter.updateUploadProgress(id, progress)
                refreshSubTitle()
            }
        }

        override fun onEventAvailable2(event: Event, roomIds: ArrayList<String>) {
        }
    }


    /**
     * The picker starts only through the callback passed to requestPermissions, and nothing
     * happens once the fragment has no activity.
     */
    private fun chooseFromAlbum() {
        val useActivity = activity
        if (useActivity != null) {
            useActivity.requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    ::launchAlbum
            )
        }
    }

    private fun chooseFromFileSystem() {
        val useActivity = activity
        if (useActivity != null) {
            useActivity.requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    ::launchFileSystem
            )
        }
    }

    private fun launchAlbum() {
        // The picker allows images and videos, with up to 9 images and 1 video; the size filter
        // gets 320, 320 and 3 * 1024 * 1024 = 3,145,728 bytes.
        Matisse.from(this)
                .choose(MimeType.ofImage() + MimeType.ofVideo())
                .theme(R.style.Matisse_Dracula)
                .countable(true)
                .maxSelectablePerMediaType(9, 1)
                .addFilter(ImageSizeFilter(320, 320, 3 * 1024 * 1024))
                .gridExpectedSize(activity.dip(120))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.7f)
                .imageEngine(ImageLoadEngine())
                .forResult(REQ_CODE_ALBUM)
    }


    private fun launchFileSystem() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        // One item per pick, of any MIME type.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
        intent.type = "*/*"
        startActivityForResult(intent, REQ_CODE_FILES)
    }

    /**
     * 刷新副标题
     */
    private fun refreshSubTitle() {
        // The subtitle is chosen in order: no uploads gives none, any failure gives the error
        // text, all complete gives the complete text, and otherwise the progress of items with
        // status 1 is added up, so uploads at 30 and 50 show 80.
        val files = fileUploadService?.getUploadFiles()

        val supportActionBar = (activity as AppCompatActivity?)?.supportActionBar

        if (files == null || files.isEmpty()) {
            supportActionBar?.subtitle = null
            return
        }

        if (files.any { it.status == 4 }) {
            supportActionBar?.setSubtitle(R.string.file_upload_error)
            return
        }

        if (files.all { it.status == 5 }) {
            supportActionBar?.setSubtitle(R.string.file_upload_complete)
            return
        }

        val count = files.filter { it.status == 1 }
                .map { it.progress }.sum()

        supportActionBar?.subtitle = context?.getString(R.string.file_uploading, count)
    }

    /**
     * 加载正在上传的文件
     */
    private fun reloadUploadFiles() {
        // While unbound, the list is left as it is, but the subtitle is still refreshed, which
        // clears it.
        val files = fileUploadService?.getUploadFiles()
        if (files != null) {
            filesAdapter.setUploadFiles(files)
            //设置提示控件显示
            if (filesAdapter.spaceFiles.isEmpty() && filesAdapter.uploadFiles.isEmpty()) {
                statusLayoutManager.showEmptyLayout()
            } else {
                statusLayoutManager.showSuccessLayout()
            }
        }
        refreshSubTitle()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker returns no result, so nothing is uploaded.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        when (requestCode) {
            REQ_CODE_FILES -> {
                //为空时从 extras 中读取
                var files = ArrayList(UploadItem.fromIntent(data))
                if (files.isEmpty()) {
                    files = UploadItem.fromBundle(data?.extras)
                }
                // A result that arrives while the fragment is detached is dropped.
                context?.let {
                    fileUploadService?.startSharedUpload(it, files)
                }
            }
            REQ_CODE_ALBUM -> {
                val imagePaths = Matisse.obtainResult(data)
                // Each selected content Uri becomes one UploadItem.
                var files = imagePaths.mapTo(ArrayList()) { UploadItem(it) }
                if (files.isEmpty()) {
                    files = UploadItem.fromBundle(data?.extras)
                }
                context?.let {
                    fileUploadService?.startSharedUpload(it, files)
                }
            }
            else -> {
            }
        }
    }

    override fun onBindViewModel() {
        super.onBindViewModel()
        // Capacity values go to the adapter, and null emissions are skipped.
        observe(viewModel.getCapacity()) {
            if (it != null) {
                filesAdapter.updateCapacity(it)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu is never called and the upload item never
        // appears.
        setHasOptionsMenu(true)
        activity?.let {
            // The service is bound to the host activity, and BIND_AUTO_CREATE starts it if it
            // isn't running.
            it.bindService(Intent(it, FileUploadService::class.java), conn, Context.BIND_AUTO_CREATE)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.fc_menu_file_space, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onDestroy() {
        super.onDestroy()
        // onServiceDisconnected does not run on a normal unbind, so the listener must be cleared
        // here to stop callbacks from reaching a destroyed fragment.
        fileUploadService?.setListener(null)
        fileUploadService = null
        context?.unbindService(conn)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // super is still called, so other items reach the base handling.
        if (item.itemId == R.id.upload) {
            showUploadSelectMenu()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The select-mode bar (forward, tags, delete) serves the private space.
        filesAdapter.isCheckable = true
        // The row callback cancels the upload when retry is false and restarts it when true;
        // context!! throws if the fragment is detached.
        filesAdapter.onUploadRetry = { uploadFile, retry ->
            if (!retry) {
                fileUploadService?.cancelUpload(context!!, uploadFile)
            } else {
                fileUploadService?.startUpload(context!!, uploadFile)
            }
        }
    }

    /**
     * After the base reload, the upload rows and the empty-state layout are recomputed too.
     */
    override fun reload() {
        super.reload()
        reloadUploadFiles()
    }

    /**
     * 选择上传源菜单
     */
    private fun showUploadSelectMenu() {
        // The item ids 0, 1 and 2 match the when branches below; 2 is Cancel and falls to else,
        // only closing the sheet.
        BottomSheet.Builder(context).addMenuItem(BottomSheetMenuItem(context, 0, getString(R.string.fc_upload_files_from_native), null))
                .addMenuItem(BottomSheetMenuItem(context, 1, getString(R.string.fc_upload_files_from_album), null))
                .addMenuItem(BottomSheetMenuItem(context, 2, getString(R.string.cancel), null))
                .setListener(object : BottomSheetListener {

                    override fun onSheetShown(sheet: BottomSheet, any: Any?) {

                    }

                    override fun onSheetItemSelected(sheet: BottomSheet, item: MenuItem?, any: Any?) {
                        when (item?.itemId) {
                            0 -> chooseFromFileSystem()
                            1 -> chooseFromAlbum()
                            else -> {
                            }
                        }
                    }

                    override fun onSheetDismissed(sheet: BottomSheet, any: Any?, dismissType: Int) {

                    }
                }).show()
    }

}
