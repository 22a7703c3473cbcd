package com.syvonix.finochat.netdisk

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonix.finochat.model.space.SpaceType
import com.syvonix.finochat.modules.base.DisposableFragment
import com.syvonix.finochat.services.ServiceLocator

/**
 * The current user's own file space in two tabs: the private net disk and the public space others
 * see.
 */
@Route(path = "/finonetdisk/tabFileSpaceFragment")
class TabFileSpaceFragment : DisposableFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fc_fragment_tab_file_space, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val myUserId = ServiceLocator.getInstance().sessionManager.currentSession!!.myUserId
        val titles = listOf(getString(R.string.fc_netdisk_private), getString(R.string.fc_netdisk_public))
        val pages = listOf<() -> Fragment>(
            { PrivateFileSpaceFragment().apply { arguments = FileSpaceFragment.args(SpaceType.Private) } },
            { FileSpaceFragment().apply { arguments = FileSpaceFragment.args(SpaceType.Public, myUserId) } }
        )
        val viewPager = view.findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment = pages[position]()
            override fun getCount(): Int = pages.size
            override fun getPageTitle(position: Int): CharSequence = titles[position]
        }
        view.findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(viewPager)
    }

    override fun onBackPressed(): Boolean =
        childFragmentManager.fragments.any { it is DisposableFragment && it.isVisible && it.onBackPressed() }
}
