/*
 * Builds a shareable poster image offscreen from the fragment's arguments and shows a scaled copy
 * of it in the fragment's own view. A separate poster layout is inflated without being attached,
 * and its views are filled by three binding passes chosen by the template's poster type. It is
 * then measured at a fixed width and laid out so that view positions are known. The background, an
 * optional logo and the QR image load through Glide in a nested chain, each callback starting the
 * next. Only the last step captures the poster, keeps the full capture in posterBitmap and hides
 * the loading dialog; a failed background or logo load ends the chain with no poster, while a
 * failed QR load still builds one.
 */
package com.syvonix.finowork.poster

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.syvonix.finochat.modules.base.DisposableFragment
import com.syvonix.finochat.modules.custom.LoadingDialogKt
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.captureViewBitmap
import com.syvonix.finochat.util.setVisible
import com.syvonix.finowork.R
import com.syvonix.finowork.model.ActivityDetail
import com.syvonix.finowork.model.Product
import com.syvonix.finowork.model.Template
import com.syvonix.finowork.model.TemplateTypeId
import com.syvonix.finowork.service.FormatUtilsKt.formatAmount
import com.syvonix.finowork.service.FormatUtilsKt.formatMonthRange
import java.util.Locale
import org.jetbrains.anko.dip

/**
 * Expects its arguments bundle to be filled under the companion's keys before onActivityCreated
 * runs. Every value is read lazily, so a missing or mistyped entry fails only when that property
 * is first used.
 */
class SharePosterFragment : DisposableFragment() {

    /**
     * Nullable. With no template, both when blocks fall through: bindPosterContent hides the
     * container and bindSections does nothing. The background callbacks still need it non-null,
     * because they read posterTypeId with !!.
     */
    private val template by lazy { arguments?.get(EXTRA_TEMPLATE) as Template? }

    /**
     * Non-null cast, read only in the PRODUCT branch, so a missing entry throws on first access
     * there.
     */
    private val product by lazy { arguments?.get(EXTRA_PRODUCT) as Product }

    /**
     * Non-null cast, read only in the ACTIVITY branch of bindPosterContent.
     */
    private val activityDetail by lazy { arguments?.get(EXTRA_ACTIVITY) as ActivityDetail }

    /**
     * Safe cast: a missing or non-String value becomes null. It is used only when phone is null.
     */
    private val code by lazy { arguments?.get(EXTRA_CODE) as? String }

    /**
     * Read only for PRODUCT and ACTIVITY templates, and the non-null cast means it must be present
     * for those; an empty string hides the reason icon and text.
     */
    private val reason by lazy { arguments?.get(EXTRA_REASON) as String }

    /**
     * name and role are read by bindTexts for every template, so both must be supplied as Strings.
     */
    private val name by lazy { arguments?.get(EXTRA_NAME) as String }

    private val role by lazy { arguments?.get(EXTRA_ROLE) as String }

    /**
     * May be null, in which case the department view gets null text.
     */
    private val department by lazy { arguments?.get(EXTRA_DEPARTMENT) as? String }

    /**
     * Address of the QR image; everything from the first "&jwt" on is cut off before it is loaded.
     */
    private val url by lazy { arguments?.get(EXTRA_URL) as? String }

    /**
     * When non-null this replaces code in the referral line, even if it is empty, and an empty
     * value then hides that line.
     */
    private val phone by lazy { arguments?.get(EXTRA_PHONE) as? String }

    /**
     * Inflated with ll_make_poster from the fragment's view only as the parent for layout params
     * (attachToRoot is false), so it is not placed on screen here. It is measured, laid out and
     * captured by hand, and first access must come after the fragment's view exists.
     */
    val rawPoster by lazy {
        LayoutInflater.from(context).inflate(
            R.layout.raw_poster,
            view?.findViewById<LinearLayout>(R.id.ll_make_poster),
            false
        )
    }

    /**
     * Each view field below is looked up once inside rawPoster, not in the fragment's view, and
     * the cast throws if the layout has no view of that id and type.
     */
    val fl_container by lazy { rawPoster.findViewById<View>(R.id.fl_container) as FrameLayout }

    /**
     * After layout, its top edge is the crop limit for the background on templates whose
     * posterTypeId is below 2.
     */
    val rl_card by lazy { rawPoster.findViewById<View>(R.id.rl_card) as RelativeLayout }

    val rl_product_card by lazy { rawPoster.findViewById<View>(R.id.rl_product_card) as RelativeLayout }

    val rl_activity_card by lazy { rawPoster.findViewById<View>(R.id.rl_activity_card) as RelativeLayout }

    val iv_background by lazy { rawPoster.findViewById<View>(R.id.iv_background) as ImageView }

    val iv_logo by lazy { rawPoster.findViewById<View>(R.id.iv_logo) as ImageView }

    val tv_product_income by lazy { rawPoster.findViewById<View>(R.id.tv_product_income) as TextView }

    val tv_product_name by lazy { rawPoster.findViewById<View>(R.id.tv_product_name) as TextView }

    val tv_annual_income by lazy { rawPoster.findViewById<View>(R.id.tv_annual_income) as TextView }

    val iv_reason by lazy { rawPoster.findViewById<View>(R.id.iv_reason) as ImageView }

    val tv_referral_reason by lazy { rawPoster.findViewById<View>(R.id.tv_referral_reason) as TextView }

    val tv_product_code by lazy { rawPoster.findViewById<View>(R.id.tv_product_code) as TextView }

    /**
     * Receives one generated TextView per product tag in the default product branch.
     */
    val ll_tags by lazy { rawPoster.findViewById<View>(R.id.ll_tags) as LinearLayout }

    val tv_term_title by lazy { rawPoster.findViewById<View>(R.id.tv_term_title) as TextView }

    val tv_term by lazy { rawPoster.findViewById<View>(R.id.tv_term) as TextView }

    val tv_amount_title by lazy { rawPoster.findViewById<View>(R.id.tv_amount_title) as TextView }

    val tv_amount by lazy { rawPoster.findViewById<View>(R.id.tv_amount) as TextView }

    /**
     * Hidden for internetBank products, where ll_bank_product is shown instead.
     */
    val rl_base_product by lazy { rawPoster.findViewById<View>(R.id.rl_base_product) as RelativeLayout }

    /**
     * Hidden in the default product branch, which has no term or amount rows.
     */
    val rl_deposit_loan by lazy { rawPoster.findViewById<View>(R.id.rl_deposit_loan) as RelativeLayout }

    val ll_bank_product by lazy { rawPoster.findViewById<View>(R.id.ll_bank_product) as LinearLayout }

    val tv_condition by lazy { rawPoster.findViewById<View>(R.id.tv_condition) as TextView }

    val tv_advantage by lazy { rawPoster.findViewById<View>(R.id.tv_advantage) as TextView }

    /**
     * Made visible and colored only for loan products.
     */
    val tv_start by lazy { rawPoster.findViewById<View>(R.id.tv_start) as TextView }

    val tv_activity_title by lazy { rawPoster.findViewById<View>(R.id.tv_activity_title) as TextView }

    val tv_activity_time by lazy { rawPoster.findViewById<View>(R.id.tv_activity_time) as TextView }

    val tv_activity_location_detail by lazy { rawPoster.findViewById<View>(R.id.tv_activity_location_detail) as TextView }

    val iv_activity_reason by lazy { rawPoster.findViewById<View>(R.id.iv_activity_reason) as ImageView }

    val tv_activity_referral_reason by lazy { rawPoster.findViewById<View>(R.id.tv_activity_referral_reason) as TextView }

    val tv_name by lazy { rawPoster.findViewById<View>(R.id.tv_name) as TextView }

    val tv_role by lazy { rawPoster.findViewById<View>(R.id.tv_role) as TextView }

    val tv_department by lazy { rawPoster.findViewById<View>(R.id.tv_department) as TextView }

    /**
     * Filled in onActivityCreated from phone or code, and shown only when the chosen value is
     * non-empty.
     */
    val tv_referral_code by lazy { rawPoster.findViewById<View>(R.id.tv_referral_code) as TextView }

    val iv_qr_code by lazy { rawPoster.findViewById<View>(R.id.iv_qr_code) as ImageView }

    /**
     * Created on first use with context!!, so the fragment must be attached; it is shown at the
     * start of onActivityCreated and hidden at every end of the Glide chain.
     */
    private val loading by lazy { LoadingDialogKt.loadingDialog(context!!, "") }

    /**
     * Holds the unscaled capture from the most recent createPosterBitmap call; it stays null until
     * one load chain reaches its final step. Only this class can set it.
     */
    var posterBitmap: Bitmap? = null
        private set

    /**
     * Re-measures and lays out rawPoster, captures it, and returns a copy scaled to fit the screen
     * area that is left. Called only from the final Glide callbacks, after the QR image is set, so
     * the capture includes every loaded image.
     */
    private fun createPosterBitmap(): Bitmap {
        // Fixed width of dip(360) with EXACTLY; a height spec of 0 with mode 0 is UNSPECIFIED, so
        // the poster grows to its full content height.
        rawPoster.measure(
            View.MeasureSpec.makeMeasureSpec(
                ServiceLocator.getInstance().sessionManager.applicationContext.dip(360),
                View.MeasureSpec.EXACTLY
            ),
            View.MeasureSpec.makeMeasureSpec(0, 0)
        )
        // Laying out at the measured size makes rawPoster.height equal measuredHeight, which the
        // ratio below relies on.
        rawPoster.layout(
            0,
            0,
            rawPoster.measuredWidth,
            rawPoster.measuredHeight
        )
        // Logs the runtime's maximum heap size at error level under TAG.
        AppLogger.logError(TAG, Runtime.getRuntime().maxMemory().toInt().toString())
        // The full capture is stored in posterBitmap; the returned bitmap is a separate, scaled
        // copy.
        val bitmap = rawPoster.captureViewBitmap(0.5f)
        posterBitmap = bitmap
        // Target width is the screen width less dip(130). For example, with a 1080 px wide screen
        // at density 3 that is 1080 - 390 = 690.
        val width =
            ServiceLocator.getInstance().sessionManager.applicationContext.resources.displayMetrics.widthPixels -
                    ServiceLocator.getInstance().sessionManager.applicationContext.dip(130)
        // Keeps the poster's aspect ratio. With a 1080 x 1620 poster: 690 * 1620 / 1080 = 1035.
        val height = width * rawPoster.height / rawPoster.measuredWidth
        // Vertical space left: screen height minus the action bar, the status bar, dip(100) and
        // dip(68). For example, 2340 - 168 - 72 - 300 - 204 = 1596.
        val panelHeight = ServiceLocator.getInstance().sessionManager.applicationContext.resources.displayMetrics.heightPixels -
                getActionBarHeight() -
                getStatusBarHeight() -
                ServiceLocator.getInstance().sessionManager.applicationContext.dip(100) -
                ServiceLocator.getInstance().sessionManager.applicationContext.dip(68)
        // If the fitted height is too tall, height is fixed to the panel and width is derived
        // instead. For example, with a 1080 x 3000 poster, 690 * 3000 / 1080 = 1916 > 1596, so the
        // width becomes 1596 * 1080 / 3000 = 574 (integer division).
        return if (height > panelHeight) {
            val scaledWidth = panelHeight * rawPoster.measuredWidth / rawPoster.measuredHeight
            Bitmap.createScaledBitmap(
                bitmap,
                scaledWidth,
                panelHeight,
                false
            )
        } else {
            Bitmap.createScaledBitmap(
                bitmap,
                width,
                height,
                false
            )
        }
    }

    /**
     * Resolves the theme's actionBarSize against the application context; it returns 0 when the
     * attribute does not resolve.
     */
    private fun getActionBarHeight(): Int {
        val tv = ServiceLocator.getInstance().sessionManager.applicationContext.obtainStyledAttributes(
            intArrayOf(android.R.attr.actionBarSize)
        )
        val actionBarHeight = tv.getDimension(0, 0F).toInt()
        // TypedArray must be recycled after reading; the value is copied out first.
        tv.recycle()
        return actionBarHeight
    }

    /**
     * Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0 when it
     * is absent, which gives a height of 0.
     */
    private fun getStatusBarHeight(): Int {
        val resourceId =
            ServiceLocator.getInstance().sessionManager.applicationContext.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) ServiceLocator.getInstance().sessionManager.applicationContext.resources.getDimensionPixelSize(resourceId) else 0
    }

    /**
     * Sets name, role and department on the poster regardless of template type.
     */
    private fun bindTexts() {
        tv_name.text = name
        tv_role.text = role
        tv_department.text = department
    }

    /**
     * Shows the referral reason in whichever card the template type uses; both its icon and its
     * text hide when the reason is empty.
     */
    private fun bindSections() {
        when (template?.posterTypeId) {
            TemplateTypeId.PRODUCT.value -> {
                iv_reason.setVisible(reason.isNotEmpty())
                tv_referral_reason.text = reason
                tv_referral_reason.setVisible(reason.isNotEmpty())
            }
            TemplateTypeId.ACTIVITY.value -> {
                iv_activity_reason.setVisible(reason.isNotEmpty())
                tv_activity_referral_reason.setVisible(reason.isNotEmpty())
                tv_activity_referral_reason.text = reason
            }
        }
    }

    /**
     * Fills the card for the template's poster type. Product posters branch again on product.type,
     * and each named type returns early after setting its own views. Any other or missing template
     * hides the whole container.
     */
    private fun bindPosterContent() {
        when (template?.posterTypeId) {
            TemplateTypeId.PRODUCT.value -> {
                tv_product_name.text = product.name
                // Prefixes a fixed label to the product code.
                tv_product_code.text = "产品代码：" + product.code

                when (product.type) {
                    "internetBank" -> {
                        // Bank products show condition and advantage text in place of the rate
                        // block; null fields become empty strings.
                        ll_bank_product.setVisible(true)
                        rl_base_product.setVisible(false)
                        tv_condition.text = product.condition ?: ""
                        tv_advantage.text = product.advantage ?: ""
                        return
                    }
                    "deposit" -> {
                        // Rate is a fraction shown as a percentage with four decimals, so 0.0275
                        // shows as "2.7500%". Null counts as 0.0 and gets the non-positive color.
                        val rate = product.depositInterestRate ?: 0.0
                        tv_product_income.text = String.format(Locale.SIMPLIFIED_CHINESE, "%.4f%%", rate * 100)
                        tv_product_income.setTextColor(Color.parseColor(if ((product.depositInterestRate ?: 0.0) > 0) "#ea4335" else "#019900"))
                        tv_annual_income.text = "年利率"

                        tv_term_title.text = "存期："
                        tv_amount_title.text = "起存金额："

                        // formatMonthRange receives the deposit term bounds, either of which may
                        // be null.
                        tv_term.text = formatMonthRange(product.depositTerm?.min,
                            product.depositTerm?.max
                        )
                        // The amount passes through formatAmount only when purchaseAmount is
                        // non-null.
                        tv_amount.text = "${product.purchaseAmount?.let { formatAmount(it) }}元"
                        return
                    }
                    "loan" -> {
                        // Same percentage rule as deposits, applied to loanRates, with tv_start
                        // also shown in the rate's color.
                        val rate = product.loanRates ?: 0.0
                        tv_product_income.text = String.format(Locale.SIMPLIFIED_CHINESE, "%.4f%%", rate * 100)
                        tv_product_income.setTextColor(Color.parseColor(if ((product.loanRates ?: 0.0) > 0) "#ea4335" else "#019900"))

                        tv_start.setTextColor(Color.parseColor(if ((product.loanRates ?: 0.0) > 0) "#ea4335" else "#019900"))
                        tv_start.setVisible(true)

                        tv_annual_income.text = "年利率"

                        tv_term_title.text = "贷款期限："
                        tv_amount_title.text = "最高可借："

                        tv_term.text = formatMonthRange(product.loanTerm?.min,
                            product.loanTerm?.max
                        )
                        tv_amount.text = "${product.loanAmount?.let { formatAmount(it) }}元"
                        return
                    }
                    else -> {
                        // Remaining product types hide the term and amount block. The income
                        // figure is shown as is when incomeType equals the fixed label in the
                        // condition, and otherwise as a percentage: 0.0345 shows as "3.4500%".
                        rl_deposit_loan.setVisible(false)
                        tv_product_income.text = if (product.incomeType == "最新净值")
                            String.format(Locale.SIMPLIFIED_CHINESE, "%.4f", product.incomeIndex)
                        else
                            "${String.format(Locale.SIMPLIFIED_CHINESE, "%.4f", product.incomeIndex * 100)}%"
                        // One color for a positive incomeIndex, another for zero or negative.
                        tv_product_income.setTextColor(Color.parseColor(if (product.incomeIndex > 0) "#ea4335" else "#019900"))

                        tv_annual_income.text = product.incomeType

                        // Each tag becomes a single-line, ellipsized label of fixed 80 x 27 dp
                        // with a 10 dp end margin, except the tag whose first index is the list's
                        // last position, which gets 0.
                        product.tags?.forEach { tagStr ->
                            ll_tags.addView(TextView(context).apply {
                                text = tagStr
                                setTextColor(Color.parseColor("#f5a623"))
                                textSize = 14F
                                gravity = Gravity.CENTER
                                ellipsize = TextUtils.TruncateAt.END
                                maxLines = 1
                                layoutParams = LinearLayout.LayoutParams(
                                    context!!.dip(80),
                                    context!!.dip(27)
                                ).apply {
                                    marginEnd =
                                        if (product.tags!!.indexOf(tagStr) == product.tags!!.size - 1)
                                            context!!.dip(0) else context!!.dip(10)
                                }
                                setBackgroundResource(R.drawable.bg_tag)
                            })
                        }
                    }
                }
            }
            TemplateTypeId.ACTIVITY.value -> {
                // Activity posters swap the product card for the activity card.
                rl_product_card.setVisible(false)
                rl_activity_card.setVisible(true)
                activityDetail.apply {
                    tv_activity_title.text = topic ?: ""
                    // Time reads startDate, a space, then periodStart and periodEnd joined by a
                    // dash; a null part appears as "null".
                    tv_activity_time.text = "$startDate $periodStart-$periodEnd"
                    tv_activity_location_detail.text = addr
                }
            }
            else -> {
                // Reached for a null template or an unlisted poster type.
                fl_container.setVisible(false)
            }
        }
    }

    /**
     * Binds all text first, then measures and lays out, so that rl_card.top and measuredWidth are
     * valid when the Glide callbacks scale and crop images. The chain that follows builds the
     * poster asynchronously.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Shown before any work; each terminal Glide callback hides it again.
        LoadingDialogKt.toggleVisibility(loading, true)
        bindPosterContent()
        bindTexts()
        bindSections()

        // Same fixed-width measure and layout as createPosterBitmap, done here so the size is
        // known before any image arrives.
        rawPoster.measure(
            View.MeasureSpec.makeMeasureSpec(
                ServiceLocator.getInstance().sessionManager.applicationContext.dip(360),
                View.MeasureSpec.EXACTLY
            ),
            View.MeasureSpec.makeMeasureSpec(0, 0)
        )
        rawPoster.layout(
            0,
            0,
            rawPoster.measuredWidth,
            rawPoster.measuredHeight
        )
        // phone wins whenever it is non-null. For example, phone = "" and code = "A1" shows
        // nothing, because the phone branch is taken and the line is hidden; with phone null the
        // line shows the fixed prefix plus "A1".
        val visibility = if (phone != null) {
            tv_referral_code.text = phone
            !phone.isNullOrEmpty()
        } else {
            tv_referral_code.text = "推荐码：$code"
            !code.isNullOrEmpty()
        }
        tv_referral_code.setVisible(visibility)

        // A null mediaCache gives an empty address. Everything from the first "?jwt" is removed,
        // and a string without it is kept whole.
        val bgUrl =
            (ServiceLocator.getInstance().sessionManager.mediaCache?.downloadableUrl(template?.background, -1, -1)
                ?: "").substringBefore("?jwt")
        // Without a logo the chain is background, then QR, then poster; with a logo a logo load is
        // inserted between background and QR.
        if (template?.logo.isNullOrEmpty()) {
            iv_logo.setVisible(false)
            Glide.with(ServiceLocator.getInstance().sessionManager.applicationContext).asBitmap()
                .load(bgUrl).into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        // Scales the background to the poster width, keeping its ratio: 750 x 1334
                        // at width 1080 becomes 1080 x 1920. For posterTypeId below 2, the result
                        // is also cut off at rl_card.top, e.g. to 1080 x 900 when the top is 900.
                        val backgroundBitmap = when {
                            template?.posterTypeId!! >= 2 -> Bitmap.createScaledBitmap(
                                resource,
                                rawPoster.measuredWidth,
                                (resource.height.toFloat() * rawPoster.measuredWidth / resource.width).toInt(),
                                false
                            )
                            else -> Bitmap.createScaledBitmap(
                                resource,
                                rawPoster.measuredWidth,
                                (resource.height.toFloat() * rawPoster.measuredWidth / resource.width).toInt(),
                                false
                            ).let {
                                val height = if (rl_card.top > 0) {
                                    if (it.height > rl_card.top)
                                        rl_card.top
                                    else
                                        it.height
                                } else
                                    it.height
                                val r = Bitmap.createBitmap(it, 0, 0, it.width, height)
                                // The intermediate is freed only when cropping produced a new
                                // bitmap, and never when it is the same object Glide delivered.
                                if (r != it && it != resource) {
                                    it.recycle()
                                }
                                r
                            }
                        }

                        iv_background.setImageBitmap(backgroundBitmap)

                        // Shadows the url property with its trimmed form, cut at the first "&jwt".
                        val url = url?.substringBefore("&jwt")
                        Glide.with(ServiceLocator.getInstance().sessionManager.applicationContext).asBitmap()
                            .load(
                                url
                            ).into(object : SimpleTarget<Bitmap>() {
                                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                    iv_qr_code.setImageBitmap(resource)

                                    val b = createPosterBitmap()
                                    // view is null once the fragment's view is gone, so the scaled
                                    // bitmap is then not shown, though posterBitmap is still set.
                                    view?.findViewById<ImageView>(R.id.iv_raw)?.setImageBitmap(b)
                                    LoadingDialogKt.toggleVisibility(loading, false)
                                }

                                // A failed QR load still produces the poster, just without a QR
                                // image.
                                override fun onLoadFailed(handenable: Drawable?) {
                                    super.onLoadFailed(handenable)
                                    val b = createPosterBitmap()
                                    view?.findViewById<ImageView>(R.id.iv_raw)?.setImageBitmap(b)
                                    LoadingDialogKt.toggleVisibility(loading, false)
                                }
                            })
                    }

                    // A failed background load only hides the dialog; no poster is built and
                    // posterBitmap stays unchanged.
                    override fun onLoadFailed(errorenable: Drawable?) {
                        super.onLoadFailed(errorenable)
                        LoadingDialogKt.toggleVisibility(loading, false)
                    }
                })
        } else {
            Glide.with(ServiceLocator.getInstance().sessionManager.applicationContext).asBitmap()
                .load(bgUrl).into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        // Same background scaling and crop as the logo-less path.
                        val backgroundBitmap = when {
                            template?.posterTypeId!! >= 2 -> Bitmap.createScaledBitmap(
                                resource,
                                rawPoster.measuredWidth,
                                (resource.height.toFloat() * rawPoster.measuredWidth / resource.width).toInt(),
                                false
                            )
                            else -> Bitmap.createScaledBitmap(
                                resource,
                                rawPoster.measuredWidth,
                                (resource.height.toFloat() * rawPoster.measuredWidth / resource.width).toInt(),
                                false
                            ).let {
                                val height = if (rl_card.top > 0) {
                                    if (it.height > rl_card.top)
                                        rl_card.top
                                    else
                                        it.height
                                } else
                                    it.height
                                val r = Bitmap.createBitmap(it, 0, 0, it.width, height)
                                if (r != it && it != resource) {
                                    it.recycle()
                                }
                                r
                            }
                        }
                        iv_background.setImageBitmap(backgroundBitmap)

                        // Logo address is resolved and trimmed at "?jwt" the same way as the
                        // background.
                        val logoUrl =
                            (ServiceLocator.getInstance().sessionManager.mediaCache?.downloadableUrl(
                                template?.logo ?: "", -1,
                                -1
                            ) ?: "").substringBefore("?jwt")
                        Glide.with(ServiceLocator.getInstance().sessionManager.applicationContext).asBitmap().load(
                            logoUrl
                        ).into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                // Scales the logo to the poster width, then keeps at most dip(83)
                                // of its height from the top.
                                val logoBitmap =
                                    Bitmap.createScaledBitmap(
                                        resource,
                                        rawPoster.measuredWidth,
                                        (resource.height.toFloat() * rawPoster.measuredWidth / resource.width).toInt(),
                                        false
                                    ).let {
                                        val height =
                                            if (it.height > ServiceLocator.getInstance().sessionManager.applicationContext.dip(83))
                                                ServiceLocator.getInstance().sessionManager.applicationContext.dip(83)
                                            else
                                                it.height
                                        val r = Bitmap.createBitmap(it, 0, 0, it.width, height)
                                        // Unlike the background path, this check does not compare
                                        // against the Glide resource.
                                        if (r != it) {
                                            it.recycle()
                                        }
                                        r
                                    }
                                // The QR load only starts once the logo is set, so the capture
                                // contains both images.
                                iv_logo.setImageBitmap(logoBitmap)

                                val url = url?.substringBefore("&jwt")
                                Glide.with(ServiceLocator.getInstance().sessionManager.applicationContext).asBitmap().load(
                                    url
                                ).into(object : SimpleTarget<Bitmap>() {
                                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                        iv_qr_code.setImageBitmap(resource)
                                        val b = createPosterBitmap()
                                        view?.findViewById<ImageView>(R.id.iv_raw)?.setImageBitmap(b)
                                        LoadingDialogKt.toggleVisibility(loading, false)
                                    }

                                    // As in the logo-less path, a failed QR load still builds and
                                    // shows the poster.
                                    override fun onLoadFailed(handenable: Drawable?) {
                                        super.onLoadFailed(handenable)
                                        val b = createPosterBitmap()
                                        view?.findViewById<ImageView>(R.id.iv_raw)?.setImageBitmap(b)
                                        LoadingDialogKt.toggleVisibility(loading, false)
                                    }
                                })
                            }

                            // A failed logo load ends the chain with only the dialog hidden.
                            override fun onLoadFailed(errorenable: Drawable?) {
                                super.onLoadFailed(errorenable)
                                LoadingDialogKt.toggleVisibility(loading, false)
                            }
                        })
                    }

                    override fun onLoadFailed(errorenable: Drawable?) {
                        super.onLoadFailed(errorenable)
                        LoadingDialogKt.toggleVisibility(loading, false)
                    }
                })
        }
    }

    /**
     * Its view is where ll_make_poster and iv_raw are looked up.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_share_poster, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Argument keys read by the lazy fields above; whoever creates the fragment must put values of
     * the expected types under them.
     */
    companion object {
        const val EXTRA_PRODUCT = "EXTRA_PRODUCT"
        const val EXTRA_ACTIVITY = "EXTRA_ACTIVITY"
        const val EXTRA_CODE = "EXTRA_CODE"
        const val EXTRA_REASON = "EXTRA_REASON"
        const val EXTRA_NAME = "EXTRA_NAME"
        const val EXTRA_ROLE = "EXTRA_ROLE"
        const val EXTRA_DEPARTMENT = "EXTRA_DEPARTMENT"
        const val EXTRA_TEMPLATE = "EXTRA_TEMPLATE"
        const val EXTRA_URL = "EXTRA_URL"
        const val EXTRA_PHONE = "EXTRA_PHONE" // 推荐码=phone
        /**
         * Log tag used by createPosterBitmap.
         */
        private const val TAG = "SharePosterFragment"
    }
}
