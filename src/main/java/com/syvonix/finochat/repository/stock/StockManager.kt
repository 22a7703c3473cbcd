/*
 * Finds and rewrites stock mentions in chat text using two regexes built from the stock list that
 * StockService loads. init runs only when the license's keyboard stock plugin feature is on, and
 * it starts at most one asynchronous load at a time; its success callback builds both regexes.
 * Until that happens, findMarks returns empty, hasStock returns false and replaceStocks returns
 * the text unchanged, and the first two also call init. findMarks scans for "$code" tokens and
 * caches the marks under a key the caller supplies. replaceStocks expands bare codes or names into
 * "$code name" after looking each one up in the database.
 */
package com.syvonix.finochat.repository.stock

import android.util.LruCache
import com.syvonix.finochat.model.db.Stock
import com.syvonix.finochat.model.db.StockDao.Properties
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.isNumeric
import io.reactivex.Maybe
import io.reactivex.MaybeEmitter
import io.reactivex.MaybeOnSubscribe
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.util.regex.Pattern

object StockManager {
    private const val TAG = "StockManager"

    private var stockRegex: Regex? = null

    internal val loader = StockService()

    /**
     * Keyed only by the caller's cacheKey, not by the text, so each key must always stand for the
     * same text; holds at most 20 results.
     */
    private val cache = LruCache<String, List<StockMark>>(20)

    private var stockReplaceRegex: Regex? = null

    /**
     * A cache hit is returned at once. Otherwise, once the regex exists, the scan is deferred
     * until subscription; before that, this starts init and returns an empty Maybe.
     */
    fun findMarks(cacheKey: String, str: CharSequence): Maybe<List<StockMark>> {
        var mark: Maybe<List<StockMark>>? = null
        val match = cache[cacheKey]
        if (match != null) {
            mark = Maybe.just(match)
        }
        if (mark == null && stockRegex != null) {
            mark = Maybe.create(SearchSubscriber(stockRegex!!, str, cacheKey))
        }
        return mark ?: {
            init();
            Maybe.empty<List<StockMark>>()
        }()
    }

    /**
     * Synchronized together with the initializing flag, so overlapping calls start only one load;
     * the error or complete callback clears the flag, which lets a later call start again.
     */
    @Synchronized
    fun init() {
        val feature = FinoChatSDKCoreClient.getInstance().finoLicenseService().feature
        if (!feature.isKeyboardStockPlugin) return

        if (initializing) {
            AppLogger.logger.logDebug(TAG, "already initialing")
        } else {
            AppLogger.logger.logInfo(TAG, "start init")
            initializing = true
            loader.loadStocks().subscribe(InitSuccessConsumer, InitErrorConsumer, InitCompleteAction)
        }
    }

    private fun onInitError(e: Throwable) {
        AppLogger.logger.logErrorWithThrowable(TAG, "init:", e)
        initializing = false
    }

    @Volatile
    private var initializing = false

    private object InitSuccessConsumer : Consumer<List<Stock>> {
        override fun accept(t: List<Stock>) {
            applyStocks(t)
        }
    }

    private object InitErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            onInitError(t)
        }
    }

    private object InitCompleteAction : Action {
        override fun run() {
            AppLogger.logger.logInfo(TAG, "init complete")
            initializing = false
        }
    }

    fun hasStock(str: CharSequence): Boolean {
        return if (stockRegex != null) {
            stockRegex!!.containsMatchIn(str)
        } else {
            init()
            false
        }
    }

    /**
     * Each matched code or name whose stock the DAO finds becomes "$code name"; every other match
     * is left as it is, and the text comes back unchanged before applyStocks has run.
     */
    fun replaceStocks(str: CharSequence): CharSequence {
        if (stockReplaceRegex == null) {
            return str
        }
        return stockReplaceRegex!!.replace(str) {
            if (!isNumeric(it.value)) {
                val stock = loader.getStockDao().queryBuilder()
                    .whereOr(Properties.Code.eq(it.value), Properties.Name.eq(it.value))
                    .unique()
                // Example: in "600000 Name" the match "Name" starts at index 7, and the seven
                // characters before it trim to "600000", its own code, so it stays; a match with
                // fewer than seven characters before it is always expanded.
                if (stock != null) {
                    // Leave names that already follow their own code untouched
                    return@replace if (isNumeric(it.value) || it.range.first < 7
                                || (str.subSequence(it.range.first - 7, it.range.first).toString().trim() != stock.code)
                    ) {
                        "$${stock.code} ${stock.name}"
                    } else {
                        it.value
                    }
                }
                it.value
            } else {
                // A numeric code inside a longer number or after '$' is not a stock mention
                val head = if (it.range.first > 0) str[it.range.first - 1] else null
                val tail = if (it.range.last < str.length - 1) str[it.range.last + 1] else null
                // Example: in "1600000" the match "600000" has the digit '1' before it, so it is
                // kept; this check and the '$' check stop text that is already expanded from being
                // expanded again on a second pass.
                if ((head != null && head.isDigit()) || (tail != null && tail.isDigit())) {
                    it.value
                } else if (head != null && head == '$') {
                    it.value
                } else {
                    val stock = loader.getStockDao().queryBuilder()
                        .whereOr(Properties.Code.eq(it.value), Properties.Name.eq(it.value))
                        .unique()
                    if (stock != null) {
                        return@replace if (isNumeric(it.value) || it.range.first < 7
                                || (str.subSequence(it.range.first - 7, it.range.first).toString().trim() != stock.code)
                        ) {
                            "$${stock.code} ${stock.name}"
                        } else {
                            it.value
                        }
                    }
                    it.value
                }
            }
        }
    }

    fun ensureInit() {
        if (stockRegex == null) {
            init()
        }
    }

    /**
     * Example: the codes 600000 and AAPL give the stockRegex \$(\Q600000\E|\QAAPL\E). Quoting
     * keeps regex characters in codes and names literal, and deleteCharAt removes the trailing
     * '|'.
     */
    private fun applyStocks(stocks: List<Stock>) {
        val sb = StringBuilder("\\$(")
        for (stock in stocks) {
            sb.append(Pattern.quote(stock.code) + "|")
        }
        sb.deleteCharAt(sb.length - 1)
        sb.append(")")
        stockRegex = Regex(sb.toString())

        val sb2 = java.lang.StringBuilder()
        for (stock in stocks) {
            sb2.append("${Pattern.quote(stock.code)}|${Pattern.quote(stock.name)}|")
        }
        sb2.deleteCharAt(sb2.length - 1)
        stockReplaceRegex = Regex(sb2.toString())

        AppLogger.logger.logInfo(TAG, "init success")
    }

    private class SearchSubscriber(
        private val regex: Regex,
        private val str: CharSequence,
        private val cacheKey: String
    ) : MaybeOnSubscribe<List<StockMark>> {
        /**
         * An empty result completes without being cached, so the next call with the same key scans
         * the text again.
         */
        override fun subscribe(e: MaybeEmitter<List<StockMark>>) {
            val marks = regex.findAll(str).map(StockMarkMapper::toStockMark).toList()
                .takeIf { it.isNotEmpty() }
            if (marks != null) {
                cache.put(cacheKey, marks)
                e.onSuccess(marks)
            } else {
                e.onComplete()
            }
        }
    }
}
