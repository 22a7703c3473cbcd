/*
 * Lets the signed-in user change their display name. onCreate fills the field with the session
 * user's current name. The complete menu item trims the input and then does one of three things:
 * it rejects an empty name, finishes without a request when the name is unchanged, or sends the
 * new name through accountManager. When it sends, a loading dialog stays up until the callback
 * reports success or error.
 */
package com.syvonix.finochat.mine.view

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import com.syvonix.finochat.mine.R
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.sdk.FinoCallBack
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.utility.views.LoadingDialog
import kotlinx.android.synthetic.main.fc_activity_displayname.*
import org.jetbrains.anko.toast

/**
 *
 * Function: 设置昵称页面
 *
 */
class DisplayNameActivity : BaseActivity() {
    /**
     * Resolved when the activity is constructed, before onCreate; either !! throws if there is no
     * current session or user.
     */
    private val myUser = ServiceLocator.getInstance().sessionManager.currentSession!!.myUser!!
    private var originalDisplayName: String? = null
    private val loadingDialog by lazy { LoadingDialog(this, "正在设置") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fc_activity_displayname)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initToolBar(toolbar)
        // Kept so that an unchanged name can close the screen without a network call.
        originalDisplayName = myUser.displayname
        displayName.setText(originalDisplayName ?: "")
        displayName.hint = "未设置"
        // Puts the cursor after the existing text, or at 0 when no name is set.
        displayName.setSelection(originalDisplayName?.length ?: 0)
        displayName.setOnEditorActionListener(EnterKeyListener)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_complete, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.complete) {
            invalidateOptionsMenu()
            val dn = displayName.text!!.trim().toString()
            if (dn.isEmpty()) {
                toast("昵称不能为空")
            } else if (originalDisplayName?.trim() == dn) {
                toast("昵称修改成功")
                finish()
            } else {
                updateDisplayName(dn)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun updateDisplayName(dn: String) {
        loadingDialog.show()
        ServiceLocator.getInstance().accountManager.setDisplayName(dn, object : FinoCallBack<Void> {
            override fun onSuccess(data: Void?) {
                toast("昵称修改成功")
                loadingDialog.dismiss()
                finish()
            }

            override fun onProgress(progress: Int, message: String?) {
            }

            override fun onError(errCode: Int, message: String?) {
                toast("昵称修改失败")
                loadingDialog.dismiss()
            }
        })
    }

    private object EnterKeyListener : TextView.OnEditorActionListener {
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            // Consumes only key events for Enter, which skips the field's default handling of
            // them; IME actions arriving with a null event are left to that default handling.
            return event != null && event.keyCode == KeyEvent.KEYCODE_ENTER
        }
    }
}
