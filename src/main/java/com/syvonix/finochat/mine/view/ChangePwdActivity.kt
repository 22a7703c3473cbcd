/*
 * Lets the signed-in user change their password from three input fields. A shared `TextWatcher`
 * enables the confirm button once the trimmed lengths are at least 4/6/6, and it hides the tip
 * before each edit. On click, `submitPasswordChange` runs local checks; the first failure goes to
 * `showTip`, which also disables the button, so the user has to edit a field before retrying. When
 * the license feature is on, the public key is fetched first and both passwords may be
 * RSA-encrypted before `updatePassword` sends them. Every subscription is added to
 * `onDestroyDisposer`.
 */
package com.syvonix.finochat.mine.view

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.TextView
import com.syvonix.finochat.api.ApiClient
import com.syvonix.finochat.mine.R
import com.syvonix.finochat.model.account.UpdatePassword
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.RsaEncryptor
import com.syvonix.finochat.util.setVisible
import com.syvonix.finochat.util.completableIoMain
import com.syvonix.finochat.util.completableOnCommonError
import com.syvonix.finochat.util.singleIoMain
import com.syvonix.utility.views.ClearableEditText
import org.jetbrains.anko.toast

class ChangePwdActivity : BaseActivity() {

    companion object

    /**
     * Checks run in a fixed order: length, same as old, confirmation match, character classes. The
     * first failure shows its tip and returns without a network call. Fields are trimmed, so "
     * Abc123 " is validated and sent as "Abc123".
     */
    private fun submitPasswordChange() {
        val oldPwd = findViewById<ClearableEditText>(R.id.old_pwd_input).text!!.trim().toString()
        val newPwd = findViewById<ClearableEditText>(R.id.new_pwd_input).text!!.trim().toString()
        val confirmPwd = findViewById<ClearableEditText>(R.id.confirm_pwd_input).text!!.trim().toString()
        if (newPwd.length < 6 || confirmPwd.length < 6) {
            showTip("密码不少于6个字符")
            return
        }
        if (oldPwd == newPwd) {
            showTip("新旧密码不能相同")
            return
        }
        if (newPwd != confirmPwd) {
            showTip("确认密码与新密码不一致")
            return
        }
        // `contains` matches anywhere in the string. "Abc123" passes all three patterns, while
        // "abc123" fails the uppercase one.
        if (!newPwd.contains("[0-9]+".toRegex())
            || !newPwd.contains("[a-z]+".toRegex())
            || !newPwd.contains("[A-Z]+".toRegex())
        ) {
            showTip("新密码必须包含大小写字母和数字")
            return
        }

        // Encrypt with the server's RSA key when required; the change is not sent if the key cannot be fetched
        val swan = FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isSwan()
        if (swan) {
            onDestroyDisposer.add(ApiClient.createService().getRsaPublicKey()
                .singleIoMain()
                .subscribe({
                    // The same public key encrypts both values. When `crypto` is false, both are
                    // passed on unchanged.
                    val op = if (it.crypto) RsaEncryptor.encrypt(
                        it.publicKey,
                        oldPwd
                    ) else oldPwd
                    val np = if (it.crypto) RsaEncryptor.encrypt(
                        it.publicKey,
                        newPwd
                    ) else newPwd
                    updatePassword(op, np)
                }) {
                    AppLogger.logError("ChangePwdActivity", it.localizedMessage)
                    showTip(it.localizedMessage)
                })
        } else {
            updatePassword(oldPwd, newPwd)
        }


    }

    private fun showTip(tip: String?) {
        // Disabling the button forces an edit before another submit, because only
        // `afterTextChanged` turns it back on.
        findViewById<Button>(R.id.bt_confirm).isEnabled = false
        findViewById<TextView>(R.id.tipsView).setVisible(true)
        findViewById<TextView>(R.id.tipsView).text = tip
    }

    /**
     * The `!!` on `myUserId` throws if there is no current session. The common-error handler
     * routes the response's error text to `showTip`. The success branch toasts and closes the
     * screen.
     */
    private fun updatePassword(op: String, np: String) {
        onDestroyDisposer.add(ApiClient.createService()
            .updatePassword(
                ServiceLocator.getInstance().sessionManager.getCurrentSession()?.myUserId!!,
                UpdatePassword(op, np)
            )
            .completableIoMain()
            .completableOnCommonError {
                showTip(it.error)
            }
            .subscribe({
                toast(R.string.finomine_change_password_succeed)
                finish()
            }, { AppLogger.logError("ChangePwdActivity", it.localizedMessage) }))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fc_activity_change_pwd)
        initToolBar(findViewById<Toolbar>(R.id.toolbar))
        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The old password needs only 4 trimmed characters to enable the button, but the
                // new and confirm fields need 6. For example, old "abcd" with new and confirm
                // "Abc123" enables it.
                findViewById<Button>(R.id.bt_confirm).isEnabled =
                    findViewById<ClearableEditText>(R.id.old_pwd_input).text!!.trim().length >= 4
                            && findViewById<ClearableEditText>(R.id.new_pwd_input).text!!.trim().length >= 6
                            && findViewById<ClearableEditText>(R.id.confirm_pwd_input).text!!.trim().length >= 6
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // This hides any previous tip as soon as the user starts editing any of the three
                // fields.
                findViewById<TextView>(R.id.tipsView).setVisible(false)
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }
        findViewById<ClearableEditText>(R.id.old_pwd_input).addTextChangedListener(watcher)
        findViewById<ClearableEditText>(R.id.new_pwd_input).addTextChangedListener(watcher)
        findViewById<ClearableEditText>(R.id.confirm_pwd_input).addTextChangedListener(watcher)

        findViewById<Button>(R.id.bt_confirm).setOnClickListener {
            submitPasswordChange()
        }

    }
}
