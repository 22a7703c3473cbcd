package com.syvonix.finochat.finocontacts.contact.contacts.views

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.contact.contacts.group.ContactsCallback
import com.syvonix.finochat.modules.base.BaseActivity

/**
 * Organization page: hosts an OrganizationFragment for the branch given by EXTRA_ID/EXTRA_TYPE; a
 * sub-branch tapped there opens in its place (browse mode, nothing is picked).
 */
@Route(path = "/finocontacts/OrganizationActivity")
class OrganizationActivity : BaseActivity(), ContactsCallback {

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

    override fun setFragmentManager(fragmentManager: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.container, fragmentManager).addToBackStack(null).commit()
    }

    override fun isEnabled(): Boolean = true

    override fun getTags(): List<String>? = null

    override fun getNames(): List<String>? = null

    override fun isExpanded(): Boolean = true

    override fun setTitle(title: String) {
    }

    override fun getCount(): Int = 0

    override fun setTitles(atTitle: String, directTitle: String) {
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
