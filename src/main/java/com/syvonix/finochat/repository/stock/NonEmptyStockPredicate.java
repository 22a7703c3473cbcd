/*
 * A non-empty check on lists of Stock subtypes; StockService applies it to the remote result, so
 * an empty or failed fetch emits nothing and writes nothing.
 */
package com.syvonix.finochat.repository.stock;

import com.syvonix.finochat.model.db.Stock;

import io.reactivex.functions.Predicate;

import java.util.List;

import org.jetbrains.annotations.NotNull;

final class NonEmptyStockPredicate implements Predicate<List<? extends Stock>> {
    public static final NonEmptyStockPredicate INSTANCE = new NonEmptyStockPredicate();

    @Override
    public boolean test(@NotNull List<? extends Stock> it) {
        return !it.isEmpty();
    }
}
