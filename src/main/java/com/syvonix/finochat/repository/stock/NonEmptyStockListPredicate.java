/*
 * A stateless RxJava filter that passes only non-empty stock lists; StockService uses it so that
 * an empty database load is skipped in favour of the remote load.
 */
package com.syvonix.finochat.repository.stock;

import com.syvonix.finochat.model.db.Stock;

import io.reactivex.functions.Predicate;

import java.util.List;

import org.jetbrains.annotations.NotNull;

final class NonEmptyStockListPredicate implements Predicate<List<Stock>> {
    public static final NonEmptyStockListPredicate INSTANCE = new NonEmptyStockListPredicate();

    @Override
    public boolean test(@NotNull List<Stock> it) {
        return !it.isEmpty();
    }
}
