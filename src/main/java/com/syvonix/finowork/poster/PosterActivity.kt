/*
 * Hosts one swipeable tab per poster template type, each tab backed by a PosterFragment for that
 * type. Template types come from PosterViewModel after loadTemplateTypes. A non-empty list goes to
 * the pager adapter and opens the page given by the "index" extra. An empty list hides the pager
 * and shows an empty view. A tab listener hides a shader image on the last tab.
 */
package com.syvonix.finowork.poster

import com.alibaba.android.arouter.facade.annotation.Route
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.widget.ImageView
import android.widget.LinearLayout
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.util.setVisible
import com.syvonix.finowork.R
import com.syvonix.finowork.model.TemplateType
import com.syvonix.finowork.poster.viewmodel.PosterViewModel

@Route(path = "/finowork/posterActivity")
class PosterActivity : BaseActivity() {

    private val viewModel: PosterViewModel by lazy {
        ViewModelProviders.of(this).get(PosterViewModel::class.java)
    }

    /**
     * Starting tab, read once from the launching intent; it defaults to 0 and is applied only
     * after templates arrive.
     */
    private val index: Int by lazy {
        intent.getIntExtra("index", 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_poster)
        initToolBar(findViewById(R.id.tb_poster))

        val adapter = PosterPagerAdapter(supportFragmentManager)
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter = adapter

        val tabLayout = findViewById<TabLayout>(R.id.table)
        tabLayout.setupWithViewPager(viewPager)
        tabLayout.addOnTabSelectedListener(object : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The shader is hidden on the last tab
                val shader = findViewById<ImageView>(R.id.iv_shader)
                // With 3 templates the last position is 2, so the shader shows on tabs 0 and 1 and
                // hides on tab 2; a null tab keeps it visible.
                shader.setVisible(tab == null || tab.position != adapter.templates.size - 1)
            }
        })

        viewModel.loadTemplateTypes()
        observe(viewModel.templateTypes) {
            if (it.isNotEmpty()) {
                adapter.templates = it
                // Keeps every page alive: 4 types give a limit of 3, so all four fragments stay
                // created while swiping.
                viewPager.offscreenPageLimit = it.size - 1
                // ViewPager clamps an out-of-range index to the last page.
                viewPager.currentItem = index
            } else {
                findViewById<ViewPager>(R.id.viewPager).setVisible(false)
                findViewById<LinearLayout>(R.id.ll_empty).setVisible(true)
            }
        }
    }

    inner class PosterPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {


        /**
         * Setter calls notifyDataSetChanged so the pager count and the tabs, which
         * setupWithViewPager ties to this adapter, refresh from the new list.
         */
        var templates = listOf<TemplateType>()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        /**
         * Each page gets its template's posterTypeId as its only argument.
         */
        override fun getItem(position: Int): Fragment {
            return PosterFragment().apply {
                arguments = Bundle().apply {
                    putInt("EXTRA_POSTER_TYPE_ID", templates[position].posterTypeId)
                }
            }
        }

        override fun getCount(): Int {
            return templates.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return templates[position].posterTypeName
        }
    }
}
