/*
 * Shows two conflicting accounts side by side and lets the user overwrite the binding with a
 * keycloak token. A JSON `ProfileChange` and the token arrive as intent extras set by `start`.
 * `onCreate` fills the "current" views from `oldValue` and the "conflict" views from `newValue`.
 * Pressing the button calls the bind API. On success it writes the returned id into the current
 * session's connection config, sets `RESULT_OK` and finishes, so the calling Fragment learns the
 * outcome through `startActivityForResult`.
 */
package com.syvonix.finochat.mine.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import com.syvonix.finochat.mine.R
import com.syvonix.finochat.mine.api.KeycloakApiFactory
import com.syvonix.finochat.mine.model.AuthInfo2
import com.syvonix.finochat.mine.model.ProfileChange
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.image.ImageLoaders
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.gson
import com.syvonix.finochat.util.observableIoMain
import com.syvonix.utility.views.LoadingDialog
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import kotlinx.android.synthetic.main.activity_bind_conflict.*
import org.jetbrains.anko.toast

class BindConflictActivity : BaseActivity() {

    /**
     * The dialog is created only on first access. `NONE` skips locking because it is only touched
     * on the main thread, in both subscribe callbacks.
     */
    private val loadingDialog by lazy(LazyThreadSafetyMode.NONE) {
        LoadingDialog(this, "登录中")
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_conflict)
        initToolBar(toolbar)

        // The JSON comes from the "ERR" extra that `start` puts in. Its `oldValue` drives the
        // current-account views and its `newValue` drives the conflict views below.
        val profile = gson.fromJson(
            intent.getStringExtra("ERR"),
            ProfileChange::class.java
        )

        ImageLoaders.userAvatarLoader().loadDefault(this, profile.oldValue.fcid, avatarCurr)
        nameCurr.text = profile.oldValue.name
        // A blank phone leaves `description` untouched. When both phones are present, the
        // `newValue` write below runs last and is the one shown.
        profile.oldValue.phone.takeIf { it.isNotBlank() }?.run {
            description.text = "手机号：$this"
        }

        ImageLoaders.userAvatarLoader().loadDefault(this, profile.newValue.fcid, avatarConflict)
        nameConflict.text = profile.newValue.name
        profile.newValue.phone.takeIf { it.isNotBlank() }?.run {
            description.text = "手机号：$this"
        }

        button.setOnClickListener {
            val token = intent.getStringExtra("KEY_CLOAK_TOKEN")
            val bindApi = KeycloakApiFactory.create()
            // `bindUntilEvent` disposes the request on DESTROY, so neither callback runs after the
            // activity is gone.
            bindApi.bind(AuthInfo2("cover", token))
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .observableIoMain()
                .subscribe({
                    loadingDialog.dismiss()
                    // The id is stored before `setResult`/`finish`, so the caller already sees the
                    // updated session config when it handles the result.
                    updateKeycloakId(it.id)
                    toast("绑定成功")
                    setResult(Activity.RESULT_OK)
                    finish()
                }, {
                    AppLogger.logger.logFormattedWithThrowable("BindConflictActivity", it, "bindApi.bind")
                    loadingDialog.dismiss()
                    toast("绑定失败")
                })
        }
    }

    /**
     * Null or blank ids are ignored. Otherwise the id is written under "keycloakId" in the current
     * session's credential payload. The whole config is then handed back through
     * `replaceConnectionConfig`. The `!!` throws if there is no current session.
     */
    private fun updateKeycloakId(id: String?) {
        if (id.isNullOrBlank()) return
        val compatSession = ServiceLocator.getInstance().sessionManager.getCurrentSession()
        val credentials = compatSession!!.homeServerConfig
        credentials.credentials.payload["keycloakId"] = id
        ServiceLocator.getInstance().sessionManager.getAccountInfo().replaceConnectionConfig(credentials)
    }

    companion object {
        /**
         * The extra keys must match the ones `onCreate` and the click listener read. The
         * `requestCode` is what the Fragment receives back in its result callback.
         */
        fun start(f: Fragment, json: String, keyCloakToken: String, requestCode: Int) {
            f.startActivityForResult(
                Intent(f.context, BindConflictActivity::class.java)
                    .putExtra("ERR", json)
                    .putExtra("KEY_CLOAK_TOKEN", keyCloakToken),
                requestCode
            )
        }
    }

}
