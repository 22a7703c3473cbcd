/*
 * Lists the secret-key files from the net disk. When one is tapped, it asks for a passphrase,
 * downloads the file and imports its room keys into the current session's crypto. onCreate maps
 * NetDiskApi.load() through SecretKeyFilter and passes the result to the adapter via
 * KeyListConsumer. importKeys2 keeps the dialog's button disabled until PasswordTextWatcher sees
 * text; a click then downloads the file, reads it into a buffer and calls importRoomKeys. A
 * LoadingDialog covers the import, every callback dismisses it, and only success finishes the
 * activity.
 */
package com.syvonix.finochat.mine.view

import android.net.Uri
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.Button
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.mine.R
import com.syvonix.finochat.model.space.SpaceFile
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.base.MultiTypeAdapter2
import com.syvonix.finochat.netdisk.api.NetDiskApi
import com.syvonix.finochat.repository.matrix.MatrixMediaKt
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.createListDivider
import com.syvonix.finochat.widget.ItemDiffCallback
import com.syvonix.utility.views.LoadingDialog
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_security_key.*
import org.jetbrains.anko.toast
import org.gallarel.androidsdk.rest.callback.ApiCallback
import org.gallarel.androidsdk.rest.model.MatrixError
import org.gallarel.androidsdk.rest.model.message.FileMessage
import org.gallarel.androidsdk.util.Log
import org.gallarel.androidsdk.util.ResourceUtils

/**
 * 房间密钥管理
 */
class SecurityKeyActivity: BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.fragment_security_key)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        title = "导入秘钥"

        val recycleView: RecyclerView = recyclerview
        recycleView.layoutManager = LinearLayoutManager(recycleView.context)

        val lineDecoration = createListDivider(recycleView.context)
        recycleView.addItemDecoration(lineDecoration)

        // The adapter starts empty and is filled later through submitList from KeyListConsumer.
        val adapter = MultiTypeAdapter2<SpaceFile>(ItemDiffCallback())

        // Registers the only row type with the built-in one-line layout, whose root is a TextView
        // as KeyItemBinder needs. A click starts the import with the file's netdiskID, using
        // text/plain when the message or its mime type is null. The last lambda returns true for
        // every item.
        adapter.addType(android.R.layout.simple_list_item_1, KeyItemBinder, null, { _, item, _ ->
            importKeys2(item.netdiskID, item.getMessage<FileMessage>()?.mimeType ?: "text/plain")
        }, { true })

        recycleView.adapter = adapter

        // If navigation yields null, the safe calls skip loading and the list stays empty.
        val netDiskApi = ARouter.getInstance().navigation(NetDiskApi::class.java)
        val keyList = netDiskApi?.load()?.map(SecretKeyFilter)
        // No scheduler is set here, so results arrive on whatever thread load() emits on; errors
        // toast and log.
        keyList?.subscribe(KeyListConsumer(adapter), Consumer<Throwable> { err: Throwable -> run {
            toast("获取秘钥列表失败")
            AppLogger.logErrorWithThrowable("SecurityKeyDialogFrag", "getPrivateFiles", err)
        }})
    }

    companion object

    /**
     * Each tap builds a fresh dialog, loading indicator and watcher.
     */
    private fun importKeys2(netdiskID: String, mimeType: String) {
        val dialogView = layoutInflater.inflate(R.layout.fc_dialog_import_e2e, null)

        val dialog = AlertDialog.Builder(this).setTitle("导入房间秘钥").setView(dialogView)
        val viaKey = LoadingDialog(this@SecurityKeyActivity, "正在设置")

        val passwordEdit = dialogView.findViewById<TextInputEditText>(R.id.dialog_e2e_keys_passphrase_edit_text)
        val importButton: Button = dialogView.findViewById(R.id.importKeysButton)

        passwordEdit.addTextChangedListener(PasswordTextWatcher(importButton, passwordEdit))

        // Starts disabled because the watcher fires only on edits and the field begins empty.
        importButton.isEnabled = false

        val importDialog = dialog.show()

        importButton.setOnClickListener {
            val passPhrase = passwordEdit.text.toString()
            val sessionManager = ServiceLocator.getInstance().sessionManager
            // If getMediaCache() or downloadMedia returns null, the click does nothing and the
            // dialog stays open.
            val session = sessionManager.getMediaCache()
            if (session != null) {
                val download = MatrixMediaKt.downloadMedia(session, netdiskID, mimeType, null)
                if (download != null) {
                    // Errors from the download go to KeyLogErrorConsumer. So does anything this
                    // block throws, since RxJava 2 routes exceptions from the success consumer to
                    // the error consumer.
                    download.subscribe({ file ->
                        run {
                            val resource = ResourceUtils.openResource(applicationContext, Uri.fromFile(file), mimeType)
                            val keysBuffer: ByteArray?
                            try {
                                // Sizes the buffer from available() and fills it with a single
                                // read.
                                keysBuffer = ByteArray(resource.mContentStream.available())
                                resource.mContentStream.read(keysBuffer)
                                resource.mContentStream.close()
                            } catch (e: Exception) {
                                // On a read failure the stream is closed, and a second failure
                                // there is only logged. The first error is toasted and this
                                // emission ends without importing.
                                try {
                                    resource.mContentStream.close()
                                } catch (secondOne: Exception) {
                                    Log.e("SecurityKeyActivity", "importKeys(): " + secondOne.message)
                                }

                                toast(e.localizedMessage)
                                return@subscribe
                            }

                            // The loading dialog appears only once the buffer has been read.
                            viaKey.show()
                            val manager = ServiceLocator.getInstance().sessionManager
                            val sp = manager.getCurrentSession()
                            if(sp != null){
                                sp.crypto.importRoomKeys(keysBuffer, passPhrase, object : ApiCallback<Void> {
                                    override fun onSuccess(info: Void?) {
                                        toast("导入成功")
                                        viaKey.dismiss()
                                        // Only success closes the activity; error callbacks leave
                                        // it open so another file or passphrase can be tried.
                                        finish()
                                    }

                                    override fun onNetworkError(e: Exception) {
                                        toast(e.localizedMessage)
                                        viaKey.dismiss()
                                    }

                                    override fun onMatrixError(e: MatrixError) {
                                        toast(e.localizedMessage)
                                        viaKey.dismiss()
                                    }

                                    override fun onUnexpectedError(e: Exception) {
                                        toast(e.localizedMessage)
                                        viaKey.dismiss()
                                    }
                                })
                            } else {
                                // The thrown exception reaches KeyLogErrorConsumer, and the import
                                // dialog is not dismissed.
                                throw NullPointerException()
                            }
                            // Dismisses the passphrase dialog as soon as the import starts, before
                            // any callback, so import errors appear only as toasts.
                            importDialog.dismiss()
                        }
                    }, KeyLogErrorConsumer)
                }
            }
        }
    }
}
