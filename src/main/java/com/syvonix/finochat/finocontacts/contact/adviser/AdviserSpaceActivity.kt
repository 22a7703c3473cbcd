/*
 * Shows one user's adviser space as four pages that change through a bottom navigation bar rather
 * than by swiping. The activity reads the user id and base URL from its launching intent and hands
 * them to a pager adapter. The adapter builds each page only when asked: three web views whose
 * URLs come from the base URL, and a file-space fragment fetched by route. Page changes and
 * navigation taps keep each other in step, and the toolbar title follows the selected page.
 */
package com.syvonix.finochat.finocontacts.contact.adviser

import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.MenuItem
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.model.space.SpaceType
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.event.SpaceTypeEvent
import com.syvonix.finochat.sdk.FinoChatClient
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.disableShiftMode

@Route(path = "/finocontacts/adviserSpaceActivity")
class AdviserSpaceActivity : BaseActivity() {

    companion object

    /**
     * Read lazily, on first use, when onCreate builds the adapter.
     */
    private val userId by lazy {
        intent.getStringExtra("userId")
    }
    private val baseUrl by lazy {
        // The SDK's startAdviserZone passes no base URL; the other callers pass the API URL.
        intent.getStringExtra("baseUrl") ?: ServiceLocator.getInstance().options.apiURL
    }

    class AdviserPagerAdapter(val userId: String,
                              baseUrl: String,
                              fm: FragmentManager)
        : FragmentPagerAdapter(fm) {

        private val baseUrl = baseUrl.removeSuffix("/")
        private val tweetsUrl = this.baseUrl + "/h5/investor/tweets.html#/" + userId
        private val circleUrl = this.baseUrl + "/h5/investor/circle.html?user=" + userId + "#/"
        private val combineUrl = this.baseUrl + "/h5/investor/combine.html?user=" + userId + "#/"
        private val chatUIManager = FinoChatClient.getInstance().chatUIManager()
        /**
         * The list index is the page position, so this order must match the titles and the menu
         * ids in onNavigationItemSelected. Each lambda builds a new fragment every time getItem
         * calls it.
         */
        private val fragmentFactories = listOf<() -> Fragment>(
                { chatUIManager.webViewFragment(tweetsUrl) },
                {
                    // A current session is required; the !! throws if there is none.
                    val session = ServiceLocator.getInstance().sessionManager.getCurrentSession()!!
                    // The current user's own space gets the tabbed file space, others their public one
                    if (userId == session.getMyUserId()) {
                        ARouter.getInstance().build("/finonetdisk/tabFileSpaceFragment")
                                .navigation() as Fragment
                    } else {
                        ARouter.getInstance().build("/finonetdisk/fileSpaceFragment")
                                .withString("type", SpaceType.Public.name)
                                .withString("userId", userId)
                                .navigation() as Fragment
                    }
                },
                { chatUIManager.webViewFragment(circleUrl) },
                { chatUIManager.webViewFragment(combineUrl) }
        )
        /**
         * Same order as the page factories: feed, files, circle, group.
         */
        private val titles = listOf(
                "投顾空间",
                "文件空间",
                "圈子",
                "组合"
        )

        override fun getItem(position: Int): Fragment {
            return fragmentFactories[position]()
        }

        override fun getCount(): Int {
            return fragmentFactories.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fc_adviser_space)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<NoScrollableViewPager>(R.id.viewPager).adapter =
                AdviserPagerAdapter(userId, baseUrl, supportFragmentManager)
        // With four pages, a limit of 3 covers every other page from any position, so pages stay
        // alive once created.
        findViewById<NoScrollableViewPager>(R.id.viewPager).offscreenPageLimit = 3
        // Swiping is turned off, so only the bottom bar changes pages.
        findViewById<NoScrollableViewPager>(R.id.viewPager).setScrollable(false)
        // onPageSelected does not fire for the first page, so its title is set here.
        title = findViewById<NoScrollableViewPager>(R.id.viewPager)
                .adapter!!.getPageTitle(0)
        findViewById<NoScrollableViewPager>(R.id.viewPager)
                .addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                    // Checks the menu item at the same index, which relies on the menu order
                    // matching the page order.
                    override fun onPageSelected(position: Int) {
                        findViewById<BottomNavigationView>(R.id.bottomNav)
                                .menu.getItem(position).isChecked = true
                        title = findViewById<NoScrollableViewPager>(
                                R.id.viewPager
                        ).adapter!!.getPageTitle(position)
                    }
                })
        findViewById<BottomNavigationView>(R.id.bottomNav).disableShiftMode()
        findViewById<BottomNavigationView>(R.id.bottomNav)
                .setOnNavigationItemSelectedListener(object :
                        BottomNavigationView.OnNavigationItemSelectedListener {
                    override fun onNavigationItemSelected(item: MenuItem): Boolean {
                        // A menu id's position here is its page index, e.g. R.id.circle maps to
                        // page 2.
                        val indexes = listOf(
                                R.id.feed,
                                R.id.file,
                                R.id.circle,
                                R.id.group
                        )
                        findViewById<NoScrollableViewPager>(R.id.viewPager)
                                .setCurrentItem(indexes.indexOf(item.itemId), false)
                        // setCurrentItem has already moved the pager, so this reads the new page.
                        // Only the file page (index 1) publishes a private-space event.
                        if (findViewById<NoScrollableViewPager>(R.id.viewPager).currentItem == 1) {
                            SpaceTypeEvent(SpaceType.Private).publish()
                        }
                        return true
                    }
                })
    }
}
