/*
 * Lets the user enter a referral code and reason, pick a product or an activity depending on the
 * template's type, and then opens SharePosterActivity with everything the poster needs. onCreate
 * restores the last saved referral code and applies any product or activity passed in the intent.
 * It also enables the make button from a combined stream of the item label and both text fields.
 * Picks come back through onActivityResult, which stores the item and shows its name in
 * tv_product. Pressing the button saves the code, looks up the current user's staff record, asks
 * the account API for a sense id and builds a QR-code share URL; only then does it launch the
 * share screen and finish, while a missing staff record or a failed request shows an error alert
 * instead.
 */
package com.syvonix.finowork.poster

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v7.widget.Toolbar
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.api.AccountApiFactory
import com.syvonix.finochat.model.SenseIdReq
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.custom.LoadingDialogKt
import com.syvonix.finochat.sdk.FinoChatOption
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.MaxLengthInputFilter
import com.syvonix.finochat.util.setVisible
import com.syvonix.finochat.util.singleIoMain
import com.syvonix.finocustomerserviceapi.ConsultService
import com.syvonix.finocustomerserviceapi.Staff
import com.syvonix.finowork.R
import com.syvonix.finowork.model.ActivityDetail
import com.syvonix.finowork.model.Product
import com.syvonix.finowork.model.Template
import com.syvonix.finowork.model.TemplateTypeId
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.Observable
import io.reactivex.functions.Function3
import java.net.URLEncoder
import java.util.UUID
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class MakePosterActivity : BaseActivity() {

    /**
     * Read from the intent on first use; its posterTypeId decides which picker opens, which title
     * and fields are shown, and which item extra is forwarded.
     */
    private val template: Template by lazy {
        intent.getParcelableExtra<Template>("EXTRA_TEMPLATE")
    }
    /**
     * Falls back to 0 when the extra is absent; it is only passed through to SharePosterActivity.
     */
    private val index by lazy { intent.getIntExtra("EXTRA_POSTER_INDEX", 0) }
    /**
     * Set from the intent or from the product picker result, and forwarded only for product-type
     * templates.
     */
    private var product: Product? = null
    private var activityDetail: ActivityDetail? = null
    private var employee: Staff? = null
    /**
     * When present, it pre-fills the reason field at the end of onCreate.
     */
    private val reason: String? by lazy { intent.getStringExtra("EXTRA_REASON") }
    /**
     * Keeps the last referral code under the key "code", so the next visit starts with it filled
     * in.
     */
    private val posterPref: SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(applicationContext)
    }

    /**
     * Built once on first use; it is shown when the button is pressed and hidden on a failed staff
     * lookup or when the share request finishes either way.
     */
    private val loading: Dialog by lazy {
        LoadingDialogKt.loadingDialog(this, "生成中")
    }

    /**
     * Only RESULT_OK is handled, so a cancelled pick keeps the previous selection and label; the
     * request code tells which picker returned.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    SELECT_PRODUCT -> {
                        product = data?.getParcelableExtra("EXTRA_PRODUCT")
                        // Changing tv_product's text emits on its text stream, which re-evaluates
                        // whether the make button is enabled.
                        findViewById<TextView>(R.id.tv_product).text = product?.name
                        findViewById<TextView>(R.id.tv_product).setTextColor(
                                Color.parseColor("#333333"))
                    }
                    SELECT_ACTIVITY -> {
                        activityDetail = data?.getParcelableExtra("EXTRA_ACTIVITY")
                        findViewById<TextView>(R.id.tv_product).text = activityDetail?.topic ?: ""
                        findViewById<TextView>(R.id.tv_product).setTextColor(
                                Color.parseColor("#333333"))
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * Shared by the failed staff lookup and the failed share request, so both look the same to the
     * user.
     */
    private fun showGenerateError() {
        alert {
            title = "生成失败"
            message = "生成失败，请稍后重试"
            positiveButton("确定") { }
        }.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_make_poster)

        val toolbar = findViewById<Toolbar>(R.id.tb_poster_info)
        initToolBar(toolbar)

        // The picker reports back under SELECT_PRODUCT or SELECT_ACTIVITY, which onActivityResult
        // uses to decide where the result goes.
        findViewById<RelativeLayout>(R.id.rl_choose_item).setOnClickListener {
            if (template.posterTypeId == TemplateTypeId.PRODUCT.value) {
                startActivityForResult<ProductsActivity>(SELECT_PRODUCT)
            } else {
                startActivityForResult<ActivitiesActivity>(SELECT_ACTIVITY)
            }
        }

        findViewById<EditText>(R.id.et_referral_code)
                .setText(posterPref.getString("code", ""))
        // Puts the cursor after the restored code; an empty saved code gives position 0.
        findViewById<EditText>(R.id.et_referral_code)
                .setSelection(posterPref.getString("code", "").length)
        // Both extras are applied in order, so if both are present the activity topic overwrites
        // the product name in tv_product.
        product = intent.getParcelableExtra("EXTRA_PRODUCT")
        activityDetail = intent.getParcelableExtra("EXTRA_ACTIVITY")
        product?.let {
            findViewById<TextView>(R.id.tv_product).text = it.name ?: ""
            findViewById<TextView>(R.id.tv_product).setTextColor(
                    Color.parseColor("#333333"))
        }
        activityDetail?.let {
            findViewById<TextView>(R.id.tv_product).text = it.topic ?: ""
            findViewById<TextView>(R.id.tv_product).setTextColor(
                    Color.parseColor("#333333"))
        }

        // RxTextView emits each view's current text on subscribe, so the button state is set as
        // soon as the combination below subscribes.
        val productProvider = RxTextView.textChanges(findViewById<TextView>(R.id.tv_product))
        val codeProvider = RxTextView.textChanges(findViewById<EditText>(R.id.et_referral_code))
        val reasonProvider = RxTextView.textChanges(findViewById<EditText>(R.id.et_referral_reason))

        // The button is enabled once an item is chosen, or always for templates without an item
        onDestroyDisposer += Observable.combineLatest(
                productProvider,
                codeProvider,
                reasonProvider,
                Function3 { productId: CharSequence, code: CharSequence, reason: CharSequence ->
                    (productId.isNotEmpty() && productId != getString(R.string.unselected)) || template.posterTypeId >= 2
                }
        ).subscribe({ enable ->
            findViewById<Button>(R.id.bt_make_poster).isEnabled = enable
        }, { t ->
            AppLogger.logError("MakePosterActivity", t.localizedMessage ?: "")
        })

        findViewById<Button>(R.id.bt_make_poster).setOnClickListener {
            LoadingDialogKt.toggleVisibility(loading, true)
            val inputCode = findViewById<EditText>(R.id.et_referral_code).text.toString().trim()
            val inputReason = findViewById<EditText>(R.id.et_referral_reason).text.toString().trim()
            // Saved before any network call, so the code is kept even when generation fails.
            posterPref.edit().putString("code", inputCode).apply()
            val startExtras = mutableListOf<Pair<String, Any?>>(
                    Pair("EXTRA_TEMPLATE", template),
                    Pair("EXTRA_POSTER_INDEX", index),
                    Pair("EXTRA_POSTER_TYPE_ID", template.posterTypeId),
                    Pair("EXTRA_CODE", inputCode),
                    Pair("EXTRA_REASON", inputReason)
            )

            // Other template types carry no item extra.
            when (template.posterTypeId) {
                TemplateTypeId.PRODUCT.value ->
                    startExtras.add(Pair("EXTRA_PRODUCT", product))
                TemplateTypeId.ACTIVITY.value ->
                    startExtras.add(Pair("EXTRA_ACTIVITY", activityDetail))
            }

            // The staff lookup is keyed by the current session's user id; a null result stops
            // generation and hides the loading dialog.
            val consultService = ARouter.getInstance().navigation(ConsultService::class.java)
            consultService.subscribeStaffInfo(ServiceLocator.getInstance().sessionManager.currentSession!!.myUserId) {
                if (it == null) {
                    LoadingDialogKt.toggleVisibility(loading, false)
                    showGenerateError()
                    return@subscribeStaffInfo
                }
                employee = it
                startExtras.add(Pair("EXTRA_NAME", it.name))
                startExtras.add(Pair("EXTRA_DEPARTMENT", it.departments))
                // Only the first role is forwarded, or an empty string when there are none.
                startExtras.add(Pair("EXTRA_ROLE", it.roles?.firstOrNull() ?: ""))

                var params: FinoChatOption.ShareAppletParams? = null
                val shareList: MutableMap<String, FinoChatOption.IShareWxAppletCallback> = ServiceLocator.getInstance().options.swan.shareAppletParams
                // Takes the first share callback whose params have shareType "SWAN_IM"; if none
                // matches, params stays null and no URL or share-id extras are added, but the
                // poster screen still opens.
                for (flatten in shareList.values) {
                    if (flatten.params().shareType == "SWAN_IM") {
                        params = flatten.params()
                        break
                    }
                }
                val session = ServiceLocator.getInstance().sessionManager.currentSession

                val encodedUserId = URLEncoder.encode(session?.myUserId, "utf-8")
                // A UUID string contains only hex digits and hyphens, which URLEncoder leaves
                // unchanged, so shareId equals the raw UUID.
                val shareId = URLEncoder.encode(UUID.randomUUID().toString(), "utf-8")
                // For example it becomes "fcid=<encoded user id>&shareId=<uuid>" and is sent as
                // the request for a sense id.
                var extParams = "fcid=$encodedUserId&shareId=$shareId"

                // doFinally hides the loading dialog after both success and error.
                onDestroyDisposer += AccountApiFactory.getAccountApi().shareToWechat(SenseIdReq(extParams))
                        .singleIoMain()
                        .doFinally { LoadingDialogKt.toggleVisibility(loading, false) }
                        .subscribe({ rsp ->
                            params?.let { it ->
                                var _url = "${ServiceLocator.getInstance().options.apiURLTrimmed}/api/v1/wechat-service/wxa/qrcode/share?" +
                                        "type=" + it.shareType +
                                        "&senseId=" + rsp.senseId +
                                        "&path=" + URLEncoder.encode(it.path.removePrefix("/"), "utf-8") +
                                        "&jwt=" + ServiceLocator.getInstance().sessionManager.currentSession!!.credentials.authorization

                                startExtras.add(Pair("EXTRA_URL", _url))
                                startExtras.add(Pair("EXTRA_SHARE_ID", shareId))
                            }

                            // Spreads the collected pairs into the intent extras in the order they
                            // were added.
                            startActivity<SharePosterActivity>(
                                    *startExtras.toTypedArray()
                            )
                            // Finishing here means Back from the poster screen does not return to
                            // this form.
                            finish()
                        }, { t ->
                            showGenerateError()
                        })
            }
        }

        // Only product and activity templates show a picker; every other type hides the picker,
        // item label and reason fields.
        when (template.posterTypeId) {
            TemplateTypeId.PRODUCT.value -> findViewById<TextView>(R.id.tv_title).text =
                    "选择产品*"
            TemplateTypeId.ACTIVITY.value -> findViewById<TextView>(R.id.tv_title).text =
                    "选择活动*"
            else -> {
                findViewById<TextView>(R.id.tv_title).setVisible(false)
                findViewById<RelativeLayout>(R.id.rl_choose_item).setVisible(false)
                findViewById<TextView>(R.id.tv_product).setVisible(false)
                findViewById<TextView>(R.id.tv_referral_reason_title).setVisible(false)
                findViewById<EditText>(R.id.et_referral_reason).setVisible(false)
            }
        }
        // The referral code is limited to 15 characters through MaxLengthInputFilter, matching the
        // counter shown in its title.
        findViewById<EditText>(R.id.et_referral_code).filters =
            arrayOf(MaxLengthInputFilter(15))

        findViewById<EditText>(R.id.et_referral_reason).filters =
            arrayOf(MaxLengthInputFilter(50))

        reason?.let {
            findViewById<EditText>(R.id.et_referral_reason).setText(it)
            findViewById<EditText>(R.id.et_referral_reason).setSelection(it.length)
        }

        // Shows the live count, such as "推荐码 (3/15)", and turns it red once the length reaches
        // exactly 15.
        onDestroyDisposer += RxTextView.textChanges(findViewById<EditText>(R.id.et_referral_code)).subscribe({
            findViewById<TextView>(R.id.tv_referral_code_title).text = "推荐码 (${it.length}/15)"
            findViewById<TextView>(R.id.tv_referral_code_title).setTextColor(if (it.length == 15) Color.RED else Color.parseColor("#666666"))
        })

        // Works the same way for the reason field, with a limit of 50.
        onDestroyDisposer += RxTextView.textChanges(findViewById<EditText>(R.id.et_referral_reason)).subscribe({
            findViewById<TextView>(R.id.tv_referral_reason_title).text = "推荐理由 (${it.length}/50)"
            findViewById<TextView>(R.id.tv_referral_reason_title).setTextColor(if (it.length == 50) Color.RED else Color.parseColor("#666666"))
        })


        // Colour the title from the asterisk to the end
        val builder = SpannableString(findViewById<TextView>(R.id.tv_title).text.toString())
        // For "选择产品*" the asterisk is at index 4 and the length is 5, so only that last character
        // is coloured.
        builder.setSpan(ForegroundColorSpan(Color.parseColor("#ea4335")),
                findViewById<TextView>(R.id.tv_title).text.indexOf("*"),
                findViewById<TextView>(R.id.tv_title).text.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        findViewById<TextView>(R.id.tv_title).text = builder
    }

    companion object {
        /**
         * Request codes 256 and 512 tell onActivityResult which picker answered.
         */
        const val SELECT_PRODUCT = 0x100
        const val SELECT_ACTIVITY = 0x200
    }
}
