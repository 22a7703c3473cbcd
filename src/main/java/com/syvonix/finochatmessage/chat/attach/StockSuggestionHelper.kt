/*
 * Watches an EditText for a currency-sign trigger and shows matching stocks through PromptManager.
 * Each text change passes through several steps in order. Changes are skipped on the initial value
 * and while roomActivity.isDispatching, throttled, and gated by the room menu's stock option.
 * extractQuery then turns the text into a query, the search runs on the IO scheduler, and the
 * results are rendered on the main thread. extractQuery stores triggerIndex and query in fields
 * that the row binder and click handler read later. Picking a row replaces everything from the
 * trigger to the end of the text.
 */
package com.syvonix.finochatmessage.chat.attach

import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.widget.EditText
import android.widget.TextView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.syvonix.finochat.model.db.Stock
import com.syvonix.finochat.modules.base.MultiTypeAdapter2
import com.syvonix.finochat.repository.stock.StockManager
import com.syvonix.finochat.repository.stock.StockService
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.SpanTextBuilder
import com.syvonix.finochat.util.createListDivider
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import com.syvonix.finochat.widget.ItemDiffCallback
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.chat.ui.RoomActivity
import com.syvonix.utility.utils.attrColor
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class StockSuggestionHelper(private val promptManager: PromptManager,
                            private val roomActivity: RoomActivity,
                            private val mEditText: EditText) {
    private val stockRepository = StockService()
    /**
     * Written by extractQuery and read later by row binding and click handling, so both fields
     * describe the most recent text change.
     */
    private var triggerIndex = 0
    private var query: String? = null

    init {
        val textObservable = RxTextView.textChanges(mEditText)
                .skipInitialValue()
                .filter { !roomActivity.isDispatching }
                .throttleLast(100, TimeUnit.MILLISECONDS)

        // The subscription is disposed with the activity's lifecycle.
        textObservable.bindToLifecycle(roomActivity)
                .filter {
                    val options = ServiceLocator.getInstance().options
                    options.roomMenu.stock
                }
                .map {
                    it.toString()
                }
                .map {
                    extractQuery(it)
                }
                .observeOn(Schedulers.io())
                .map {
                    stockRepository.searchStocks(it)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    renderStocks(it)
                }
    }

    private fun extractQuery(text: String?): String {
        // indexOfAny returns the first position of any listed sign, or -1. For example, "buy $app"
        // gives triggerIndex 4, query "app" and a return value of "$app". Without a sign the
        // result is "" and query keeps its previous value.
        triggerIndex = text!!.indexOfAny(listOf("$",
                "$",
                "\uff04",
                "\u00a5",
                "\uffe5"))
        if (triggerIndex >= 0) {
            query = text.substring(triggerIndex + 1)
            // When only the sign has been typed, query is empty, and StockManager.ensureInit()
            // runs before the search.
            if (TextUtils.isEmpty(query)) {
                StockManager.ensureInit()
            }
            // The search always receives "$" plus the query, whichever sign matched.
            return "$" + query!!
        }

        return ""
    }

    private fun renderStocks(stocks: List<Stock>?) {
        // Both null and empty results hide the stock prompt.
        if (stocks.isNullOrEmpty()) {
            promptManager.hide(PromptManager.PromptType.STOCK)
        } else {

            promptManager.show(PromptManager.PromptType.STOCK,
                    {
                        // This block runs with the prompt's list view as receiver and rebuilds the
                        // layout manager, divider and adapter on every result.
                        this.layoutManager = LinearLayoutManager(roomActivity)
                        this.addItemDecoration(createListDivider(roomActivity))

                        val adapter = MultiTypeAdapter2<Stock>(ItemDiffCallback<Stock>())
                        adapter.addType(R.layout.item_stock, { holder, entity, pos ->
                            val itemView = holder.itemView
                            val normalColor = roomActivity.attrColor(R.attr.TP_color_normal)
                            val code = "${entity.code} ${entity.name}"
                            var index = entity.code.indexOf(query!!)
                            // The match is looked up in code, then name, then pinyinPrefix, and
                            // the last two are offset past "code ". For example, code "600519",
                            // name "Moutai" and query "Mou" miss the code and hit the name at 0,
                            // so fix is 7 and the highlight covers 7..10 of "600519 Moutai".
                            var fix = 0
                            if (index < 0) {
                                index = entity.name.indexOf(query!!)
                                fix = entity.code.length + 1
                            }
                            if (index < 0) {
                                index = entity.pinyinPrefix.indexOf(query!!)
                                fix = entity.code.length + 1
                            }
                            // Shift the match position into the combined "code name" text
                            index += fix
                            itemView.findViewById<TextView>(R.id.text).text = SpanTextBuilder().span(ForegroundColorSpan(normalColor), code, index..index + query!!.length)

                            itemView.findViewById<TextView>(R.id.text).setOnClickListener {
                                stockRepository.increaseHitCount(entity.code)
                                // increaseHitCount records the pick. The text from triggerIndex to
                                // the end is then replaced by "$" plus the row's displayed "code
                                // name" text, and the prompt is hidden.
                                mEditText.text.replace(triggerIndex,
                                        mEditText.text.length,
                                        "$" + itemView.findViewById<TextView>(R.id.text).text.toString())
                                hide()
                            }
                        }, null, null, { true })

                        adapter.submitList(stocks)
                        this.adapter = adapter
                        this.adapter = adapter
                    })
        }
    }

    /**
     * Also called from a row click once a stock has been inserted.
     */
    fun hide() {
        promptManager.hide(PromptManager.PromptType.STOCK)
    }
}
