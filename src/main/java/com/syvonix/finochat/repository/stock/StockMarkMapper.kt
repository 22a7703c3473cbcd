/*
 * Builds a StockMark from a "$code" match: strips the '$', loads the stock for that code, and
 * records the match's start and its exclusive end.
 */
package com.syvonix.finochat.repository.stock

import kotlin.text.MatchResult

object StockMarkMapper{
    fun toStockMark(it: MatchResult): StockMark {
        val stockCode = it.value.substring(1)
        val stock = StockManager.loader.getStockDao().load(stockCode)
        return StockMark(stock, it.range.first, it.range.last + 1)
    }
}
