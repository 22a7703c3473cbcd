/*
 * Shows a pager of poster templates built from intent extras, and lets the user share the visible
 * poster to friends or the timeline, save it to the gallery, or reopen it in an editor. The view
 * model is set up with the outer poster type id and loads templates. When they arrive, the adapter
 * gets them, is attached to the pager and jumps to the requested index. The adapter reports an
 * effectively endless page count and maps each position onto the template list by modulo, so
 * currentPosition, updated by the page listener, is a raw pager position that every button reduces
 * the same way. Sharing reads the bitmap from the fragment the adapter last marked as primary,
 * then reports the share to the account API.
 */
package com.syvonix.finowork.poster

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.view.ViewGroup
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.api.AccountApiFactory
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.model.Share
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.share.api.ShareApi
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.FileUtils
import com.syvonix.finochat.util.setVisible
import com.syvonix.finochat.util.RxExtensionsKt.completableIoMain
import com.syvonix.finowork.R
import com.syvonix.finowork.model.ActivityDetail
import com.syvonix.finowork.model.Product
import com.syvonix.finowork.model.Template
import com.syvonix.finowork.model.TemplateTypeId
import com.syvonix.finowork.poster.viewmodel.PosterViewModel
import kotlinx.android.synthetic.main.activity_share_poster.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class SharePosterActivity : BaseActivity() {

    /**
     * Keys used both for this activity's own intent and for the fragment arguments and editor
     * extras built further down.
     */
    companion object {
        const val EXTRA_TEMPLATE = "EXTRA_TEMPLATE"
        const val EXTRA_PRODUCT = "EXTRA_PRODUCT"
        const val EXTRA_ACTIVITY = "EXTRA_ACTIVITY"
        const val EXTRA_REASON = "EXTRA_REASON"
        const val EXTRA_POSTER_INDEX = "EXTRA_POSTER_INDEX"
        const val EXTRA_CODE = "EXTRA_CODE"
        const val EXTRA_NAME = "EXTRA_NAME"
        const val EXTRA_ROLE = "EXTRA_ROLE"
        const val EXTRA_DEPARTMENT = "EXTRA_DEPARTMENT"
        const val EXTRA_URL = "EXTRA_URL"
        const val EXTRA_SHARE_ID = "EXTRA_SHARE_ID"
        const val EXTRA_PHONE = "EXTRA_PHONE"
        const val EXTRA_IS_EDITABLE = "EXTRA_IS_EDITABLE"
        const val EXTRA_POSTER_TYPE_ID = "EXTRA_POSTER_TYPE_ID"
        private const val TAG = "SharePosterActivity"
    }

    /**
     * Used once, as the initial pager item after templates load; defaults to 0.
     */
    private val index by lazy {
        intent.getIntExtra(EXTRA_POSTER_INDEX, 0)
    }
    private val product by lazy {
        intent.getParcelableExtra<Product>(EXTRA_PRODUCT)
    }
    private val activityDetail by lazy {
        intent.getParcelableExtra<ActivityDetail>(EXTRA_ACTIVITY)
    }
    private val code by lazy {
        intent.getStringExtra(EXTRA_CODE)
    }
    private val reason by lazy {
        intent.getStringExtra(EXTRA_REASON)
    }
    private val name by lazy {
        intent.getStringExtra(EXTRA_NAME)
    }
    private val role by lazy {
        intent.getStringExtra(EXTRA_ROLE)
    }
    private val department by lazy {
        intent.getStringExtra(EXTRA_DEPARTMENT)
    }
    private val url by lazy {
        intent.getStringExtra(EXTRA_URL)
    }
    private val shareId by lazy {
        intent.getStringExtra(EXTRA_SHARE_ID)
    }
    private val phone by lazy {
        intent.getStringExtra(EXTRA_PHONE)
    }
    /**
     * Defaults to true; it toggles the edit bar and decides the last Share field, which is null
     * when editable and "EXCLUSIVE" otherwise.
     */
    private val isEditable by lazy {
        intent.getBooleanExtra(EXTRA_IS_EDITABLE, true)
    }
    /**
     * Defaults to 0; it drives both the view model's setPage call and resolveItemId.
     */
    private val outerPosterTypeId: Int by lazy {
        intent.getIntExtra(EXTRA_POSTER_TYPE_ID, 0)
    }
    /**
     * setPage runs on first access, which in onCreate is the loadTemplates call, so the page is
     * set before loading starts.
     */
    private val viewModel: PosterViewModel by lazy {
        ViewModelProviders.of(this).get(PosterViewModel::class.java).apply {
            setPage(outerPosterTypeId)
        }
    }
    /**
     * Raw pager position rather than a template index; for example, with 3 templates position 5
     * shows template 5 % 3 = 2.
     */
    private var currentPosition: Int = 0

    /**
     * Returns the product or activity id matching the outer type; any other type, including the
     * default 0, yields an empty string.
     */
    private fun resolveItemId(): String = when (outerPosterTypeId) {
        TemplateTypeId.PRODUCT.value -> product.id
        TemplateTypeId.ACTIVITY.value -> activityDetail.id
        else -> ""
    }

    /**
     * An inner class, so getItem reads the activity's lazy extras directly.
     */
    inner class SharePosterPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        /**
         * Null until the pager calls setPrimaryItem, so share and save buttons do nothing before a
         * page is shown.
         */
        var currentFragment: SharePosterFragment? = null
            private set

        var templates: List<Template> = emptyList()
            set(value) {
                field = value
                // Forces the pager to rebuild its pages when the view model emits a new list.
                notifyDataSetChanged()
            }

        // Endless paging: positions are wrapped by templates.size
        override fun getCount(): Int {
            // Because the count ignores templates, the next button's bound adapter.count - 1 is
            // Int.MAX_VALUE - 1.
            return Int.MAX_VALUE
        }

        /**
         * Each fragment gets all person fields. The template and its payload are added only when
         * templates exist, so an empty list yields a fragment without a template.
         */
        override fun getItem(position: Int): Fragment {
            return SharePosterFragment().apply {
                val bundle = Bundle()
                bundle.putString(EXTRA_NAME, name)
                bundle.putString(EXTRA_ROLE, role)
                bundle.putString(EXTRA_DEPARTMENT, department)
                bundle.putString(EXTRA_URL, url)
                bundle.putString(EXTRA_REASON, reason)
                bundle.putString(EXTRA_CODE, code)
                bundle.putString(EXTRA_PHONE, phone)
                if (templates.isNotEmpty()) {
                    val template = templates[position % templates.size]
                    bundle.putParcelable(EXTRA_TEMPLATE, template)
                    // Only product and activity templates get their payload; festival and other
                    // types get the template alone.
                    when (template.posterTypeId) {
                        TemplateTypeId.PRODUCT.value -> {
                            bundle.putParcelable(EXTRA_PRODUCT, product)
                        }
                        TemplateTypeId.ACTIVITY.value -> {
                            bundle.putParcelable(EXTRA_ACTIVITY, activityDetail)
                        }
                    }
                }
                arguments = bundle
            }
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
            // Tracks the fragment currently shown so the buttons can read its rendered
            // posterBitmap.
            currentFragment = obj as SharePosterFragment?
            super.setPrimaryItem(container, position, obj)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_poster)

        initToolBar(tb_share_poster)
        ll_edit.setVisible(isEditable)
        val adapter = SharePosterPagerAdapter(supportFragmentManager)
        vp_poster.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(position: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                currentPosition = position
            }
        })
        // This first touch of viewModel triggers its lazy setPage before the load.
        viewModel.loadTemplates(0, 100)
        // The adapter is attached only here, and every emission reattaches it and jumps back to
        // the intent index.
        observe(viewModel.templates) {
            adapter.templates = it.content
            vp_poster.adapter = adapter
            vp_poster.setCurrentItem(index)
        }
        fl_previous.setOnClickListener {
            // Position 0 is the lower bound, so the button cannot go back from the first pager
            // position.
            if (currentPosition > 0) {
                vp_poster.setCurrentItem(currentPosition - 1)
            }
        }
        fl_next.setOnClickListener {
            if (currentPosition < adapter.count - 1) {
                vp_poster.setCurrentItem(currentPosition + 1)
            }
        }
        iv_wechat_friends.setOnClickListener {
            // Nothing happens unless a primary fragment exists and its bitmap is ready; the final
            // argument 0 selects the friends target.
            adapter.currentFragment?.posterBitmap?.let { poster ->
                ARouter.getInstance().navigation(ShareApi::class.java)?.shareImage(this, poster, 0)
                // Same modulo mapping as getItem, so the reported template is the one on screen.
                val template = adapter.templates[currentPosition % adapter.templates.size]
                // The report goes into onDestroyDisposer. Success is ignored and errors are only
                // logged, so a failed report never blocks the image share. A missing session sends
                // an empty user id.
                onDestroyDisposer += completableIoMain(AccountApiFactory.getAccountApi()
                        .shareToAdviserZone(Share(shareId,
                                ServiceLocator.getInstance().sessionManager.currentSession?.myUserId
                                        ?: "",
                                "POSTER",
                                "FRIEND",
                                "QRCODE",
                                template.templateId,
                                resolveItemId(),
                                if (isEditable) null else "EXCLUSIVE"))).subscribe({

                        }, { throwable ->
                            AppLogger.logger.logVerbose(TAG, throwable.localizedMessage)
                        })
            }
        }
        iv_wechat_timeline.setOnClickListener {
            adapter.currentFragment?.posterBitmap?.let { poster ->
                ARouter.getInstance().navigation(ShareApi::class.java).shareImage(this, poster, 1)
                val template = adapter.templates[currentPosition % adapter.templates.size]
                onDestroyDisposer += completableIoMain(AccountApiFactory.getAccountApi()
                        .shareToAdviserZone(Share(shareId,
                                ServiceLocator.getInstance().sessionManager.currentSession?.myUserId
                                        ?: "",
                                "POSTER",
                                "MOMENTS",
                                "QRCODE",
                                template.templateId,
                                resolveItemId(),
                                if (isEditable) null else "EXCLUSIVE"))).subscribe({

                        }, { throwable ->
                            AppLogger.logger.logVerbose(TAG, throwable.localizedMessage)
                        })
            }
        }
        iv_edit.setOnClickListener {
            // Without templates there is nothing to edit, and the modulo below would have no list
            // to index.
            if (adapter.templates.isEmpty()) return@setOnClickListener
            val template = adapter.templates[currentPosition % adapter.templates.size]
            // The editor gets the raw pager position as its index; festival and other templates
            // carry no product or activity payload.
            when (template.posterTypeId) {
                TemplateTypeId.PRODUCT.value -> startActivity<MakePosterActivity>(
                        EXTRA_TEMPLATE to template,
                        EXTRA_PRODUCT to product,
                        EXTRA_REASON to reason,
                        EXTRA_POSTER_INDEX to currentPosition)
                TemplateTypeId.ACTIVITY.value -> startActivity<MakePosterActivity>(
                        EXTRA_TEMPLATE to template,
                        EXTRA_ACTIVITY to activityDetail,
                        EXTRA_REASON to reason,
                        EXTRA_POSTER_INDEX to currentPosition)
                TemplateTypeId.FESTIVAL.value -> startActivity<MakePosterActivity>(
                        EXTRA_TEMPLATE to template,
                        EXTRA_POSTER_INDEX to currentPosition)
                TemplateTypeId.OTHER.value -> startActivity<MakePosterActivity>(
                        EXTRA_TEMPLATE to template,
                        EXTRA_POSTER_INDEX to currentPosition)
            }
            // Runs for every type, so a template type not matched above closes this screen without
            // opening the editor.
            finish()
        }
        iv_save_to_album.setOnClickListener {
            adapter.currentFragment?.let {
                val poster = it.posterBitmap
                if (poster != null) {
                    // The poster is written as a JPEG, then indexed both through
                    // MediaScannerConnection and the legacy scan broadcast so it appears in the
                    // gallery.
                    val photoFile = FileUtils.createPhotoFile()
                    FileUtils.saveBitmap(photoFile, poster, Bitmap.CompressFormat.JPEG)
                    val path = photoFile.absolutePath
                    // The callback only logs the scanned path and uri.
                    MediaScannerConnection.scanFile(this, arrayOf(path), null) { path1, uri ->
                        AppLogger.logger.logWarning("ExternalStorage", "Scanned: $path1,Uri:$uri")
                    }
                    val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                    intent.data = Uri.parse("file://$path")
                    sendBroadcast(intent)
                    // The toast follows directly after the write and scan requests, with no check
                    // of their result.
                    toast("保存成功")
                }
            }
        }
    }
}
