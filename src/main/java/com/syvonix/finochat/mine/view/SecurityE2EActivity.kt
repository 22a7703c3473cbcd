/*
 * Manages end-to-end room keys: it exports them under a passphrase to a local file or a cloud
 * drive, imports them from a picked file, and turns on cloud syncing of the key secret. Export
 * opens a password dialog that calls RoomKeyExporter.exportRoomKeys2 and, when the export is not
 * local, uploads the resulting file through FileUploader. Import goes through the system content
 * picker, then onActivityResult, then handleImportResult, which reads the file and hands its bytes
 * and the passphrase to the session crypto. CloudSecretManager is refreshed in onCreate and read
 * in onResume to set the switch and the change-password row. The shared loadingDialog is shown
 * while an export or import runs, and the callbacks dismiss it.
 */
package com.syvonix.finochat.mine.view

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.Button
import android.widget.TextView
import com.jakewharton.rxbinding2.internal.VoidToUnit
import com.jakewharton.rxbinding2.view.RxView
import com.syvonix.finochat.mine.R
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.cloudsecret.CloudSecretManager
import com.syvonix.finochat.repository.upload.FileUploader
import com.syvonix.finochat.repository.upload.UploadListener
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.RoomKeyExporter
import com.syvonix.finochat.util.setVisible
import com.syvonix.finochat.widget.SheetCallbacks
import com.syvonix.utility.views.LoadingDialog
import com.kennyc.bottomsheet.BottomSheet
import com.kennyc.bottomsheet.menu.BottomSheetMenuItem
import com.kyleduo.switchbutton.SwitchButton
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import org.gallarel.androidsdk.data.RoomMediaMessage
import org.gallarel.androidsdk.rest.callback.ApiCallback
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.MatrixError
import org.gallarel.androidsdk.util.ResourceUtils
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.TimeUnit

class SecurityE2EActivity : BaseActivity() {
    /**
     * Resolved once, when the activity instance is constructed; import and export both use this
     * same session.
     */
    private val mSession = ServiceLocator.getInstance().sessionManager.getCurrentSession()
    /**
     * Assigned in onCreate; the export and import buttons that show it can only be reached after
     * that.
     */
    private lateinit var loadingDialog: LoadingDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fc_activity_security_e2e)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initToolBar(toolbar)

        loadingDialog = LoadingDialog(this, "正在设置")

        val exportKeyView = findViewById<TextView>(R.id.exportKey)
        // throttleFirst lets the first click in each one-second window through and drops the rest,
        // so a double tap opens one dialog. bindToLifecycle ends the subscription with the
        // activity. This row goes straight to local export without the bottom sheet.
        RxView.clicks(exportKeyView)
                .map(VoidToUnit)
                .compose(bindToLifecycle())
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe {
                    showExportDialog(true)
                }
        val importKeyView = findViewById<TextView>(R.id.importKey)
        RxView.clicks(importKeyView)
                .map(VoidToUnit)
                .compose(bindToLifecycle())
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe {
                    startFilePicker()
                }

        val keySwitch = findViewById<SwitchButton>(R.id.cloud_secret_switch)
        // Only switching on is handled here. Once the secret is on, onResume disables the switch,
        // so it cannot be turned off from this screen.
        keySwitch.setOnCheckedChangeListener { view, isChecked ->
            if (isChecked) {
                // If show() returns a Dialog, it is made non-cancellable. The back key then cannot
                // close it and leave the switch on without a choice being made.
                alert {
                    message = "密钥加密后将自动同步到云端,使用了2次加密,服务器无法解析该密码"
                    positiveButton(android.R.string.ok) {
                        // The switch stays checked while PasswordActivity runs; on return,
                        // onResume syncs it again from CloudSecretManager.
                        startActivity<PasswordActivity>("type" to "SET_PASSWORD")
                    }
                    negativeButton(android.R.string.cancel) {
                        // setCheckedNoEvent reverts the switch without calling this listener
                        // again, so cancelling does not reopen the alert.
                        findViewById<SwitchButton>(R.id.cloud_secret_switch).setCheckedNoEvent(false)
                    }
                }.show().apply { if (this is Dialog) { setCancelable(false) } }
            }
        }
        findViewById<TextView>(R.id.changePassword).setOnClickListener {
            startActivity<PasswordActivity>("type" to "VERIFY_PASSWORD")
        }

        // onResume later reads isCloudSecretOn and hasCloudSecretPassword from this manager.
        CloudSecretManager.INSTANCE.refreshCloudSecretState()
    }

    override fun onResume() {
        super.onResume()

        val keySwitch = findViewById<SwitchButton>(R.id.cloud_secret_switch)
        // With the secret on, the switch is checked and disabled. With it off, the switch is
        // unchecked and enabled, so flipping it starts the set-password alert. The no-event setter
        // keeps this sync from opening that alert.
        keySwitch.setCheckedNoEvent(CloudSecretManager.INSTANCE.isCloudSecretOn())
        keySwitch.isEnabled = !CloudSecretManager.INSTANCE.isCloudSecretOn()

        val view = findViewById<TextView>(R.id.changePassword)
        // The row is shown only when the secret is on and a password already exists; any other
        // combination hides it.
        view.setVisible(CloudSecretManager.INSTANCE.isCloudSecretOn() && CloudSecretManager.INSTANCE.hasCloudSecretPassword())
    }

    /**
     * Built on first access through the lazy delegate. The item ids 0, 1 and 2 are local to this
     * sheet and are matched by the when in its listener.
     */
    private val mImportPopupWindow by lazy {
        val NETDISK = 0
        val LOCAL = 1
        val CANCEL = 2

        BottomSheet.Builder(this)
                .addMenuItem(BottomSheetMenuItem(this, NETDISK, getString(R.string.import_from_netdisk), null))
                .addMenuItem(BottomSheetMenuItem(this, LOCAL, getString(R.string.import_from_local), null))
                .addMenuItem(BottomSheetMenuItem(this, CANCEL, getString(R.string.cancel), null))
                .setListener(SheetCallbacks(null, { _, item, _ ->
                    when (item.itemId) {
                        NETDISK -> {
                            startSecurityKeyActivity()
                        }
                        LOCAL -> {
                            startFilePicker()
                        }
                        CANCEL -> {
                            dismissImportPopupWindow()
                        }
                    }
                }))
                .create()
    }

    /**
     * Same layout as the import sheet. The drive item passes isLocal false to the shared export
     * dialog, and the local item passes true.
     */
    private val mExportPopupWindow by lazy {
        val NETDISK = 0
        val LOCAL = 1
        val CANCEL = 2
        BottomSheet.Builder(this)
                .addMenuItem(BottomSheetMenuItem(this, NETDISK, getString(R.string.export_to_netdisk), null))
                .addMenuItem(BottomSheetMenuItem(this, LOCAL, getString(R.string.export_to_local), null))
                .addMenuItem(BottomSheetMenuItem(this, CANCEL, getString(R.string.cancel), null))
                .setListener(SheetCallbacks(null, { _, item, _ ->
                    when (item.itemId) {
                        NETDISK -> {
                            showExportDialog(false)
                        }
                        LOCAL -> {
                            showExportDialog(true)
                        }
                        CANCEL -> {
                            dismissExportPopupWindow()
                        }
                    }
                }))
                .create()
    }

    /**
     * Ask for a password to import the keys.
     */
    private fun handleImportResult(intent: Intent?) {
        // A null result intent means nothing was picked, so no dialog appears.
        if (intent == null) {
            return
        }

        val mediaMessages = ArrayList(RoomMediaMessage.listRoomMediaMessages(intent))

        // Only the first picked item is used. An empty list shows no dialog.
        if (mediaMessages.size > 0) {
            val sharedDataItem = mediaMessages[0]

            val inputView = layoutInflater.inflate(R.layout.fc_dialog_import_e2e, null)
            val builder = AlertDialog.Builder(this)
                    .setTitle("导入房间秘钥")
                    .setView(inputView)

            val password = inputView.findViewById<TextInputEditText>(R.id.dialog_e2e_keys_passphrase_edit_text)
            val importButton = inputView.findViewById<Button>(R.id.importKeysButton)
            password.addTextChangedListener(ImportPasswordWatcher(importButton, password))
            // Stays disabled until ImportPasswordWatcher sees a non-empty passphrase.
            importButton.isEnabled = false

            val dialog = builder.create()
            dialog.show()
            importButton.setOnClickListener {
                val passPhrase = password.text.toString()
                // The resource is opened again on each tap of the import button, so a retry after
                // a read failure gets a fresh stream.
                val stream = ResourceUtils.openResource(applicationContext, sharedDataItem.uri, sharedDataItem.getMimeType(applicationContext))
                val bs: ByteArray
                try {
                    // The whole stream is read until its end, whatever available() reports,
                    // before the bytes go to importRoomKeys.
                    bs = stream.mContentStream.readBytes()
                    // The stream is closed on the success path. The catch closes it again, logs
                    // only a failure of that close, shows the read error and returns without
                    // starting the import.
                    stream.mContentStream.close()
                } catch (e: Exception) {
                    try {
                        stream.mContentStream.close()
                    } catch (ee: Exception) {
                        AppLogger.logError(TAG, "importKeys(): " + ee.message)
                    }

                    toast(e.localizedMessage)
                    return@setOnClickListener
                }

                loadingDialog.show()
                // Every callback outcome dismisses loadingDialog. On success, uploadCloudSecret is
                // subscribed with empty handlers, so its result and errors are ignored.
                mSession.crypto.importRoomKeys(bs, passPhrase, object : ApiCallback<Void?> {
                    override fun onSuccess(info: Void?) {
                        toast("导入成功")
                        loadingDialog.dismiss()

                        CloudSecretManager.INSTANCE.uploadCloudSecret()
                            .subscribe({}, {})
                    }

                    override fun onMatrixError(e: MatrixError) {
                        toast(e.localizedMessage)
                        loadingDialog.dismiss()

                    }

                    override fun onNetworkError(e: Exception) {
                        toast(e.localizedMessage)
                        loadingDialog.dismiss()

                    }

                    override fun onUnexpectedError(e: Exception) {
                        toast(e.localizedMessage)
                        loadingDialog.dismiss()
                    }
                })

                // The passphrase dialog closes as soon as the import starts, without waiting for
                // the callback; loadingDialog covers the wait.
                dialog.dismiss()
            }
        }
    }

    /**
     * Checks the EditText's current text, not the callback argument. Any non-empty passphrase
     * enables the button.
     */
    private class ImportPasswordWatcher(val button: Button, val password: TextInputEditText) : TextWatcher {
        override fun afterTextChanged(s: Editable) {
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            button.isEnabled = !TextUtils.isEmpty(password.text)
        }

    }

    /**
     * One instance is attached to both fields, so editing either field re-checks both. For
     * example, "abc" and "ab" leave the button disabled, "abc" and "abc" enable it, and two empty
     * fields stay disabled because the first is empty.
     */
    private class ExportPasswordWatcher(
        val button: Button,
        val password1: TextInputEditText,
        val password2: TextInputEditText) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            button.isEnabled = !(TextUtils.isEmpty(password1.text)) &&
                (TextUtils.equals(password1.text, password2.text))
        }
    }

    private fun showExportDialog(isLocal: Boolean) {
        val inputView = layoutInflater.inflate(R.layout.fc_dialog_export_e2e_keys, null)
        val builder = AlertDialog.Builder(this)
                .setTitle("导出房间秘钥")
                .setMessage("您即将导出加密的密钥\n1.密钥是您查看端到端加密内容的凭证\n2.该密钥能够解密加密的对话内容\n" +
                        "3.当您在新设备上查看加密对话内容时,需要将该密钥导入\n4.请妥当保管您的密钥文件")
                .setView(inputView)

        val password1 = inputView.findViewById<TextInputEditText>(R.id.dialog_e2e_keys_passphrase_edit_text)
        val password2 = inputView.findViewById<TextInputEditText>(R.id.dialog_e2e_keys_confirm_passphrase_edit_text)
        val exportButton = inputView.findViewById<Button>(R.id.exportKeysButton)
        val passwordWatcher = ExportPasswordWatcher(exportButton, password1, password2)
        password1.addTextChangedListener(passwordWatcher)
        password2.addTextChangedListener(passwordWatcher)
        exportButton.isEnabled = false
        val dialog = builder.create()
        dialog.show()

        exportButton.setOnClickListener {
            val passwordText = password1.text.toString()
            loadingDialog.show()
            // On success the callback receives the path of the exported file, which the two
            // branches below use.
            RoomKeyExporter.exportRoomKeys2(mSession, applicationContext, passwordText, isLocal, object : ApiCallback<String> {
                override fun onSuccess(path: String) {
                    AppLogger.logDebug(TAG, path)
                    // For a local export, the path is shown to the user and the flow ends there.
                    if (isLocal) {
                        toast("导出成功到$path")
                        loadingDialog.dismiss()
                    } else {
                        // Otherwise the file at path is uploaded, and loadingDialog stays visible
                        // until onStatusChanged2 reports a final status.
                        var uploader = FileUploader(this@SecurityE2EActivity, null)
                        uploader.uploadListener = object: UploadListener {
                            override fun onEventAvailable2(event: Event, roomIds: ArrayList<String>) {
                            }

                            override fun onProgressChanged2(fileId: String, progress: Int) {
                            }

                            override fun onStatusChanged2(fileId: String, status: Int) {
                                // Status 5 maps to the success toast and status 4 to the failure
                                // toast. Any other status gives null, so no toast appears and the
                                // loading dialog stays open.
                                val msg = when (status) {
                                    5 -> {
                                        "导出成功"
                                    }
                                    4 -> {
                                        "导出失败"
                                    }
                                    else -> null
                                }

                                msg?.let {
                                    toast(msg)
                                    loadingDialog.dismiss()
                                }
                            }
                        }
                        // The file name combines a prefix with the current time formatted as
                        // yyyy-MM-dd HH:mm:ss in the default locale. The content is uploaded as
                        // text/plain, and the remaining arguments are passed as given.
                        uploader.uploadFileContent(
                            "security_key_${SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(System.currentTimeMillis())}.txt",
                            path,
                            "text/plain",
                            true,
                            ""
                        )
                    }
                }

                // Network and unexpected errors only close the loading dialog, with no message.
                // Only Matrix errors show text to the user.
                override fun onNetworkError(e: Exception?) {
                    loadingDialog.dismiss()
                }

                override fun onMatrixError(e: MatrixError) {
                    toast(e.error)
                    loadingDialog.dismiss()
                }

                override fun onUnexpectedError(e: Exception?) {
                    loadingDialog.dismiss()
                }
            })
            // Closes the password dialog right after the export starts; the callbacks above handle
            // the result.
            dialog.dismiss()
        }
    }

    private fun dismissImportPopupWindow() {
        mImportPopupWindow.dismiss()
    }

    private fun startFilePicker() {
        startActivityForResult(Intent(Intent.ACTION_GET_CONTENT)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
                .setType("*/*"), 123)
    }

    @SuppressLint("NewApi")
    private fun startSecurityKeyActivity() {
        startActivity<SecurityKeyActivity>()
    }

    private fun dismissExportPopupWindow() {
        mExportPopupWindow.dismiss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or any other request code is ignored, so handleImportResult runs only
        // for a successful pick from startFilePicker.
        if (resultCode == Activity.RESULT_OK && requestCode == 123) {
            handleImportResult(data)
        }
    }

    companion object {
        /**
         * Used by AppLogger calls for the close failure on import and the exported path.
         */
        private const val TAG = "SecurityE2EActivity"
    }
}
