package com.syvonix.finochat.finocontacts.contact.contacts.views

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.modules.base.BaseActivity

/**
 * Organization page: hosts an OrganizationFragment for the branch given by EXTRA_ID/EXTRA_TYPE.
 */
@Route(path = "/finocontacts/OrganizationActivity")
class OrganizationActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.finocontacts_activity_organization)
        val name = intent.getStringExtra(OrganizationFragment.EXTRA_NAME)
        initToolBar(R.id.toolbar, name)
        if (savedInstanceState == null) {
            val fragment = OrganizationFragment.newInstanceWithId(
                intent.getStringExtra(OrganizationFragment.EXTRA_ID) ?: "-1",
                intent.getStringExtra(OrganizationFragment.EXTRA_TYPE), name, true, true)
            supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
        }
    }

    companion object Launcher {
        @JvmStatic
        fun start(activity: Activity, id: String?, type: String?, name: String?) {
            activity.startActivity(Intent(activity, OrganizationActivity::class.java)
                .putExtra(OrganizationFragment.EXTRA_ID, id)
                .putExtra(OrganizationFragment.EXTRA_TYPE, type)
                .putExtra(OrganizationFragment.EXTRA_NAME, name))
        }
    }
}
