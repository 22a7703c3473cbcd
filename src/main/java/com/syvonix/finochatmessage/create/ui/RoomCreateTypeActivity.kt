package com.syvonix.finochatmessage.create.ui

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.Menu
import android.view.MenuItem
import android.widget.FrameLayout
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.create.content.RoomCreationContent
import com.syvonix.finochatmessage.create.viewmodel.RoomCreateTypeViewModel

/**
 * Chooses the kind of a new group room (normal or secret, and a secret room's permissions) in
 * RoomCreateTypeFragment; "complete" returns EXTRA_CREATION_CONTENT to the caller.
 */
class RoomCreateTypeActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun launch(fragment: Fragment, requestCode: Int, defaultParams: RoomCreationContent, userId: String) {
            fragment.startActivityForResult(Intent(fragment.activity, RoomCreateTypeActivity::class.java)
                    .putExtra("EXTRA_USER_ID", userId)
                    .putExtra("EXTRA_CREATION_CONTENT", defaultParams.copy()), requestCode)
        }
    }

    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(RoomCreateTypeViewModel::class.java)
    }

    fun createViewModel(): RoomCreateTypeViewModel = viewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!viewModel.loadFromIntent(intent)) {
            finish()
            return
        }
        title = "群类型"
        setContentView(FrameLayout(this).apply { id = R.id.container })
        if (supportFragmentManager.findFragmentById(R.id.container) == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.container, RoomCreateTypeFragment.newInstance())
                    .commit()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_complete, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.complete) {
            setResult(Activity.RESULT_OK, viewModel.buildResultIntent())
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
