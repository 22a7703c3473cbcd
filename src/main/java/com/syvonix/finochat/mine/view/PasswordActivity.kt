/*
 * A six-digit PIN screen for the cloud key password, whose behaviour depends on the "type" intent
 * extra. Keypad taps build currentInput through setInput, which caps the length and redraws the
 * dots; the sixth digit makes updateDots call submitPassword, which branches on type. The two
 * setting modes keep the first entry in firstPassword and ask for it again before calling
 * CloudSecretManager. VERIFY_PASSWORD checks an MD5 hash of the digits with the server, then
 * reopens this screen in SET_NEW_PASSWORD mode with the old password as an extra. Leaving in any
 * of the four modes needs confirmation.
 */
package com.syvonix.finochat.mine.view

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonix.finochat.api.CloudKeyApiFactory
import com.syvonix.finochat.mine.R
import com.syvonix.finochat.model.ErrorRsp
import com.syvonix.finochat.model.UserPassword
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.cloudsecret.CloudSecretManager
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.ChatHelper
import com.syvonix.finochat.util.HashUtils
import com.syvonix.finochat.util.completableIoMain
import org.jetbrains.anko.alert
import org.jetbrains.anko.okButton
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import retrofit2.HttpException

/**
 * ARouter path used to open this screen; callers must also supply the "type" string extra.
 */
@Route(path = "/finomine/passwordActivity")
class PasswordActivity : BaseActivity() {

    companion object {
        /**
         * Number of dots and digits. Reaching this length is what submits the password.
         */
        private const val DOT_SIZE = 6

        /**
         * Carries the password checked in VERIFY_PASSWORD into the SET_NEW_PASSWORD instance,
         * which passes it to changePassword.
         */
        const val EXTRA_OLD_PASSWORD = "EXTRA_OLD_PASSWORD"
    }

    /**
     * Lazy, so getStringExtra runs on first use, after the activity has its intent, not during
     * construction.
     */
    private val typeDelegate = lazy {
        intent.getStringExtra("type")
    }

    /**
     * A null or unknown type matches no when branch, so no titles are set, full input does nothing
     * and back exits at once.
     */
    val type: String?
        get() = typeDelegate.value

    /**
     * Empty means the first entry is still pending; otherwise it holds the first entry to compare
     * the second against.
     */
    private var firstPassword: String = ""
    private var currentInput: String = ""

    /**
     * Longer input is dropped unchanged. For example "12345" plus "6" is accepted and submitted,
     * and after that any further tap yields seven characters and is ignored.
     */
    private fun setInput(input: String) {
        if (input.length <= DOT_SIZE) {
            currentInput = input
            updateDots(input)
        }
    }

    /**
     * Picks the toolbar title and prompts from type and from whether firstPassword is set, so it
     * must be called again whenever firstPassword changes.
     */
    private fun updateTitles() {
        when (type) {
            "SET_PASSWORD" -> {
                title = "设置加密密码"
                if (firstPassword.isEmpty()) {
                    findViewById<TextView>(R.id.notice).text = "设置密码"
                    findViewById<TextView>(R.id.subTitle).text = "请设置密码，用于验证端到端密钥"
                } else {
                    findViewById<TextView>(R.id.notice).text = "再次输入密码"
                    findViewById<TextView>(R.id.subTitle).text = "请再次输入以验证密钥"
                }
            }
            "VERIFY_SET_PASSWORD" -> {
                title = "验证加密密码"
                findViewById<TextView>(R.id.notice).text = "验证加密密码"
                findViewById<TextView>(R.id.subTitle).text = "请输入密码以验证身份"
            }
            "SET_NEW_PASSWORD" -> {
                title = "修改云密钥密码"
                if (firstPassword.isEmpty()) {
                    findViewById<TextView>(R.id.notice).text = "设置新密码"
                    findViewById<TextView>(R.id.subTitle).text = "请输入新密码"
                } else {
                    findViewById<TextView>(R.id.notice).text = "再次输入新密码"
                    findViewById<TextView>(R.id.subTitle).text = "请再次输入新密码，完成密码修改"
                }
            }
            "VERIFY_PASSWORD" -> {
                title = "修改云密钥密码"
                findViewById<TextView>(R.id.notice).text = "验证旧密码"
                findViewById<TextView>(R.id.subTitle).text = "请输入现在的密码"
            }
        }
    }

    /**
     * Dot i is visible while i is less than the length, so "123" shows dot1 to dot3. setInput("")
     * therefore hides all six dots without submitting.
     */
    private fun updateDots(input: String) {
        listOf(
            findViewById<ImageView>(R.id.dot1),
            findViewById<ImageView>(R.id.dot2),
            findViewById<ImageView>(R.id.dot3),
            findViewById<ImageView>(R.id.dot4),
            findViewById<ImageView>(R.id.dot5),
            findViewById<ImageView>(R.id.dot6)
        ).forEachIndexed { index, view ->
            view.visibility = if (index < input.length) View.VISIBLE else View.INVISIBLE
        }
        // Exactly six triggers submission. setInput never stores more, so each six-digit entry
        // submits once.
        if (input.length == DOT_SIZE) {
            submitPassword(input)
        }
    }

    private fun submitPassword(password: String) {
        when (type) {
            "VERIFY_SET_PASSWORD" -> {
                // Success closes the screen. Failure logs, shows an alert and clears the pad so
                // the user can retry.
                CloudSecretManager.INSTANCE.checkPassword(password)
                    .subscribe({
                        toast("验证成功")
                        finish()
                    }, { e ->
                        AppLogger.logErrorWithThrowable(
                            "PasswordActivity",
                            "verifyPassword",
                            e
                        )
                        alert {
                            message = "密码错误"
                            okButton { }
                        }.show()
                        setInput("")
                    })
            }
            "SET_PASSWORD" -> {
                // First entry: it is stored, the pad is cleared and the prompts switch to the
                // confirm wording.
                if (firstPassword.isEmpty()) {
                    firstPassword = password
                    setInput("")
                    updateTitles()
                } else {
                    if (password != firstPassword) {
                        alert("两次输入的密码不一致\n请重新设置新密码") {
                            okButton { }
                        }.show()
                        // On a mismatch the flow goes back to the first step, with both the stored
                        // entry and the pad cleared.
                        firstPassword = ""
                        setInput("")
                        updateTitles()
                        return
                    }

                    // Reached only when both entries match. Success and failure both close the
                    // screen, so no retry happens here.
                    CloudSecretManager.INSTANCE.openCloudSecret(password)
                        .subscribe({
                            toast("开启成功")
                            finish()
                        }, { e ->
                            AppLogger.logErrorWithThrowable(
                                "PasswordActivity",
                                "openCloudSecret",
                                e
                            )
                            toast("开启失败")
                            finish()
                        })
                }
            }
            "SET_NEW_PASSWORD" -> {
                // Same two-entry confirm flow as SET_PASSWORD, ending in changePassword instead of
                // openCloudSecret.
                if (firstPassword.isEmpty()) {
                    firstPassword = password
                    setInput("")
                    updateTitles()
                } else {
                    if (password != firstPassword) {
                        alert {
                            message = "两次密码不一致\n请重新设置新密码"
                            okButton { }
                        }.show()
                        firstPassword = ""
                        setInput("")
                        updateTitles()
                        return
                    }

                    // Set by the VERIFY_PASSWORD branch when it starts this instance.
                    val oldPassword = intent.getStringExtra(EXTRA_OLD_PASSWORD)
                    CloudSecretManager.INSTANCE.changePassword(oldPassword, password)
                        .subscribe({
                            toast("修改成功")
                            finish()
                        }, { e ->
                            AppLogger.logErrorWithThrowable(
                                "PasswordActivity",
                                "changePassword",
                                e
                            )
                            toast("修改失败")
                            finish()
                        })
                }
            }
            "VERIFY_PASSWORD" -> {
                // Sends the current user id with the MD5 hash of the six digits to the server
                // instead of the digits themselves.
                val cloudKeyApi = CloudKeyApiFactory
                    .getCloudKeyApi()
                val userId = ServiceLocator.getInstance().sessionManager.currentSession!!.myUserId
                val passwordHash = HashUtils.md5(password)
                cloudKeyApi
                    .checkPasswordHash(UserPassword(userId, passwordHash))
                    .completableIoMain()
                    .subscribe({
                        // The verify instance closes and a fresh instance handles the new
                        // password, receiving the plain entered digits as the old password.
                        finish()
                        startActivity<PasswordActivity>(
                            "type" to "SET_NEW_PASSWORD",
                            EXTRA_OLD_PASSWORD to password
                        )
                    }, { e ->
                        AppLogger.logErrorWithThrowable(
                            "PasswordActivity",
                            "checkPassword",
                            e
                        )
                        // Only an HttpException has its error body parsed into ErrorRsp. Any other
                        // error leaves errorRsp null.
                        val errorRsp = (e as? HttpException)?.let {
                            val rsp = it.response()
                            ChatHelper.getGson().fromJson(rsp!!.errorBody()?.charStream(), ErrorRsp::class.java)
                        }
                        // Only errcode "1005" shows the wrong-password alert. Other failures just
                        // clear the pad and refresh the prompts.
                        if (errorRsp?.errcode == "1005") {
                            alert {
                                message = "密码错误\n请重新输入旧密码"
                                okButton {}
                            }.show()
                        }
                        setInput("")
                        updateTitles()
                    })
            }
        }
    }

    /**
     * In the four known modes, super.onBackPressed runs only from the alert's positive button. Any
     * other type leaves at once.
     */
    override fun onBackPressed() {
        when (type) {
            "SET_PASSWORD" -> {
                alert {
                    message = "是否取消开启云密钥?"
                    positiveButton("是") {
                        super.onBackPressed()
                    }
                    negativeButton("否") { }
                }.show()
            }
            "VERIFY_SET_PASSWORD" -> {
                alert {
                    message = "将无法再读取加密信息"
                    positiveButton("是") {
                        super.onBackPressed()
                    }
                    negativeButton("否") { }
                }.show()
            }
            "SET_NEW_PASSWORD", "VERIFY_PASSWORD" -> {
                alert {
                    message = "云密钥密码尚未修改成功，是否要放弃本次修改？"
                    positiveButton("放弃修改") {
                        super.onBackPressed()
                    }
                    negativeButton("取消") { }
                }.show()
            }
            else -> super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_password)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Each digit key appends its own label text, so the digits entered come from the layout's
        // button labels.
        listOf(
            findViewById<TextView>(R.id.num0),
            findViewById<TextView>(R.id.num1),
            findViewById<TextView>(R.id.num2),
            findViewById<TextView>(R.id.num3),
            findViewById<TextView>(R.id.num4),
            findViewById<TextView>(R.id.num5),
            findViewById<TextView>(R.id.num6),
            findViewById<TextView>(R.id.num7),
            findViewById<TextView>(R.id.num8),
            findViewById<TextView>(R.id.num9)
        ).forEach { view ->
            view.setOnClickListener {
                setInput(StringBuilder(currentInput).append(view.text).toString())
            }
        }

        // Removes the last digit. An empty input is left alone, since substring would otherwise
        // get an end index of -1.
        findViewById<ImageView>(R.id.del).setOnClickListener {
            if (currentInput.isNotEmpty()) {
                setInput(currentInput.substring(0, currentInput.lastIndex))
            }
        }
        // Sets the first prompts once the layout is inflated, because updateTitles looks up views
        // in it.
        updateTitles()
    }
}
