/*
 * Shows a paged list of products below a fixed header row and hands the tapped product back to the
 * calling activity as its result. PosterViewModel supplies the pages: onCreate asks for page 0,
 * the EndlessScrollListener asks for later pages as the user scrolls, and ProductsObserver feeds
 * each page into ProductAdapter. The adapter chooses one of four product row layouts from each
 * product's type string. Every product row, when tapped, sets RESULT_OK with the product attached
 * and finishes the activity. The scroll listener is created before the observer so that the
 * observer can reset it or turn auto-loading off.
 */
package com.syvonix.finowork.poster

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.custom.LoadingDialogKt
import com.syvonix.finochat.util.createDividerDecoration
import com.syvonix.finochat.widget.EndlessScrollListener
import com.syvonix.finowork.R
import com.syvonix.finowork.model.Product
import com.syvonix.finowork.poster.viewmodel.PosterViewModel
import com.syvonix.finowork.service.FormatUtilsKt.formatAmount
import com.syvonix.finowork.service.FormatUtilsKt.formatMonthRange
import kotlin.jvm.internal.Ref
import kotlinx.android.synthetic.main.activity_products.*
import kotlinx.android.synthetic.main.item_deposit.view.*
import kotlinx.android.synthetic.main.item_digit_bank.view.*
import kotlinx.android.synthetic.main.item_loan.view.*
import kotlinx.android.synthetic.main.item_product_new.view.*
import me.bakumon.statuslayoutmanager.library.StatusLayoutManager
import java.util.Locale
import org.jetbrains.anko.dip

class ProductsActivity : BaseActivity() {

    companion object

    /**
     * Obtained through ViewModelProviders, so the same PosterViewModel instance survives
     * configuration changes of this activity.
     */
    private val viewModel: PosterViewModel by lazy { ViewModelProviders.of(this).get(PosterViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_products)

        initToolBar(tb_products)

        val adapter = ProductAdapter(this)

        val rvProducts = rv_product.apply {
            layoutManager = LinearLayoutManager(context)
            setAdapter(adapter)
            addItemDecoration(createDividerDecoration(this@ProductsActivity, dip(15), Color.parseColor("#efeff4")))
        }

        // Held in a Ref box so that ProductsObserver shares this same listener instance and can
        // call reset or setAutoLoadEnabled on it when pages arrive.
        val endless = Ref.ObjectRef<EndlessScrollListener?>()
        // Each scroll-triggered load asks the view model for page currentPage with 20 items, the
        // same page size as the first request below.
        endless.element = EndlessScrollListener(rvProducts.layoutManager!!, { currentPage, _, _ ->
            viewModel.loadProducts(currentPage, 20)
        }, 10, 4)

        rv_product.addOnScrollListener(endless.element!!)

        // Wraps the list so that ProductsObserver can swap in the empty_product layout when the
        // first page has no items.
        val statusLayout = StatusLayoutManager.Builder(rv_product)
            .setEmptyLayout(R.layout.empty_product)
            .setDefaultLayoutsBackgroundColor(Color.parseColor("#efeff4"))
            .build()

        // Page numbers start at 0, and ProductsObserver treats a page numbered 0 as a fresh list
        // rather than as an append.
        viewModel.loadProducts(0, 20)

        observe(viewModel.products, ProductsObserver(statusLayout, adapter, endless))

        // The dialog is created once with an empty message; LoadingObserver then shows or hides it
        // as viewModel.loading changes.
        val loadingDialog = LoadingDialogKt.loadingDialog(this, "")
        observe(viewModel.loading, LoadingObserver(loadingDialog))
    }

    /**
     * Row 0 is always the header, and product i sits at adapter position i + 1, so every product
     * lookup subtracts 1. The activity is kept so that rows can set its result and finish it.
     */
    class ProductAdapter(private val activity: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val TYPE_HEADER = 1
        private val TYPE_DEPOSIT = 2
        private val TYPE_LOAN = 3
        private val TYPE_DIGIT_BANK = 4
        private val TYPE_NEW = 5

        private var products = ArrayList<Product>()

        /**
         * The extra row is the header, so an empty product list still yields one item.
         */
        override fun getItemCount() = products.size + 1

        /**
         * Header rows carry no data and fall through every branch, so only product rows are bound.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val type = getItemViewType(position)
            if (type == TYPE_DEPOSIT) {
                (holder as DepositHolder).bind(products[position - 1])
            } else if (type == TYPE_LOAN) {
                (holder as LoanHolder).bind(products[position - 1])
            } else if (type == TYPE_DIGIT_BANK) {
                (holder as DigitBankHolder).bind(products[position - 1])
            } else if (type == TYPE_NEW) {
                (holder as NewProductHolder).bind(products[position - 1])
            }
        }

        /**
         * Keeps the given list itself rather than a copy, so later addProducts calls append to
         * that same list object.
         */
        fun setProducts(value: ArrayList<Product>) {
            products = value
            notifyDataSetChanged()
        }

        fun addProducts(data: List<Product>) {
            products.addAll(data)
            notifyDataSetChanged()
        }

        /**
         * Maps the product's type string to a row kind. Any value other than the three matched
         * strings gets the generic NewProductHolder layout.
         */
        override fun getItemViewType(position: Int): Int {
            if (position == 0) {
                return TYPE_HEADER
            }

            return when (products[position - 1].type) {
                "deposit" -> TYPE_DEPOSIT
                "loan" -> TYPE_LOAN
                "internetBank" -> TYPE_DIGIT_BANK
                else -> TYPE_NEW
            }
        }

        fun getActivity(): Activity {
            return activity
        }

        /**
         * The holders created here must match getItemViewType, because onBindViewHolder casts each
         * holder using the same type value. The else branch serves TYPE_NEW.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                TYPE_HEADER -> {
                    val view = LayoutInflater.from(activity).inflate(R.layout.item_product_header, parent, false)
                    HeaderHolder(view)
                }

                TYPE_DEPOSIT -> {
                    val view = LayoutInflater.from(activity).inflate(R.layout.item_deposit, parent, false)
                    DepositHolder(view)
                }

                TYPE_LOAN -> {
                    val view = LayoutInflater.from(activity).inflate(R.layout.item_loan, parent, false)
                    LoanHolder(view)
                }

                TYPE_DIGIT_BANK -> {
                    val view = LayoutInflater.from(activity).inflate(R.layout.item_digit_bank, parent, false)
                    DigitBankHolder(view)
                }

                else -> {
                    val view = LayoutInflater.from(activity).inflate(R.layout.item_product_new, parent, false)
                    NewProductHolder(view)
                }
            }
        }

        inner class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        }

        /**
         * Subclasses must call super.bind so that a row click returns the product under
         * EXTRA_PRODUCT with RESULT_OK and then closes the activity.
         */
        abstract inner class ProductHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            open fun bind(product: Product) {
                itemView.setOnClickListener {
                    with(activity) {
                        setResult(Activity.RESULT_OK, Intent().apply { putExtra("EXTRA_PRODUCT", product) })
                        finish()
                    }
                }
            }
        }

        inner class DepositHolder(itemView: View) : ProductHolder(itemView) {
            override fun bind(product: Product) {
                super.bind(product)
                itemView.tv_deposit_name.text = product.name
                // A null rate is shown as 0. The fraction is scaled to a percent with four
                // decimals, so 0.0325 gives 3.2500%. The fixed locale keeps the decimal separator
                // independent of the device's locale.
                itemView.tv_deposit_rate.text = String.format(Locale.SIMPLIFIED_CHINESE, "%.4f%%", (product.depositInterestRate ?: 0.0) * 100)
                // Positive rates get one color, and zero or missing rates get the other.
                itemView.tv_deposit_rate.setTextColor(Color.parseColor(if ((product.depositInterestRate ?: 0.0) > 0.0) "#ea4335" else "#019900"))
                // Either bound may be null when depositTerm is missing.
                itemView.tv_deposit_term.text = formatMonthRange(product.depositTerm?.min, product.depositTerm?.max)
                val amount = product.purchaseAmount
                itemView.tv_deposit_amount.text = "${if (amount != null) formatAmount(amount) else null}元"
            }
        }

        inner class LoanHolder(itemView: View) : ProductHolder(itemView) {
            override fun bind(product: Product) {
                super.bind(product)
                itemView.tv_loan_name.text = product.name
                // Uses the same scaling as deposits, so 0.049 gives 4.9000% followed by the suffix
                // literal.
                itemView.tv_loan_rate.text = String.format(Locale.SIMPLIFIED_CHINESE, "%.4f%%起", (product.loanRates ?: 0.0) * 100)
                itemView.tv_loan_rate.setTextColor(Color.parseColor(if ((product.loanRates ?: 0.0) > 0.0) "#ea4335" else "#019900"))
                itemView.tv_loan_term.text = formatMonthRange(product.loanTerm?.min, product.loanTerm?.max)
                val amount = product.loanAmount
                itemView.tv_loan_amount.text = "${if (amount != null) formatAmount(amount) else null}元"
            }
        }

        inner class DigitBankHolder(itemView: View) : ProductHolder(itemView) {
            override fun bind(product: Product) {
                super.bind(product)
                itemView.tv_bank_name.text = product.name
                // A missing condition or advantage is shown as blank, so text from a previous
                // binding does not remain.
                itemView.tv_condition.text = product.condition ?: ""
                itemView.tv_advantage.text = product.advantage ?: ""
            }
        }

        inner class NewProductHolder(itemView: View) : ProductHolder(itemView) {
            override fun bind(product: Product) {
                super.bind(product)
                itemView.tv_income_type.text = product.incomeType ?: ""
                // For the income type matched here, incomeIndex is printed as is, so 1.0234 gives
                // 1.0234. For any other type it is read as a fraction and shown as a percent, so
                // 0.0345 gives 3.4500%.
                itemView.tv_income_index.text = if ((product.incomeType ?: "") == "最新净值") String.format(Locale.SIMPLIFIED_CHINESE, "%.4f", product.incomeIndex) else String.format(Locale.SIMPLIFIED_CHINESE, "%.4f%%", product.incomeIndex * 100)
                itemView.tv_income_index.setTextColor(Color.parseColor(if (product.incomeIndex > 0.0) "#ea4335" else "#019900"))
                itemView.tv_name.text = product.name
                itemView.tv_code.text = "代码：${product.code}"

                // Tag views are built by hand and are left in place when tags is null, so this
                // holder is kept out of recycling to stop one product's tags from appearing on
                // another row.
                setIsRecyclable(false)

                itemView.apply {
                    // 根据屏幕宽度估算标签可用宽度
                    val width = context.resources.displayMetrics.widthPixels - context.dip(70) - context.dip((product.incomeType ?: "").length * 14)
                    product.tags?.apply {
                        // Clears earlier tags before adding new ones, so rebinding the same view
                        // does not duplicate them.
                        itemView.ll_tags.removeAllViews()
                        // Counts how many 73 dp slots fit in the estimated width, capped at the
                        // number of tags. For example, at density 3 with a 1080 px screen and a
                        // four-character incomeType, the width is 1080 - 210 - 168 = 702 px, and
                        // 702 / 219 allows at most 3 tags.
                        val max = Math.min(width / context.dip(73), size)
                        for (tag in subList(0, max)) {
                            val tvTag = TextView(context).apply {
                                text = tag
                                setTextColor(Color.parseColor("#f5a623"))
                                textSize = 12f
                                gravity = Gravity.CENTER
                                ellipsize = TextUtils.TruncateAt.END
                                setMaxLines(1)
                                setLayoutParams(LinearLayout.LayoutParams(context.dip(65), context.dip(22)).apply { marginEnd = if(indexOf(tag) == size -1) context.dip(0) else context.dip(6) })
                                setBackgroundResource(R.drawable.bg_tag)
                            }
                            itemView.ll_tags.addView(tvTag)
                        }
                    }
                }
            }
        }
    }
}
