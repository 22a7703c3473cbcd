/*
 * An immutable value that pairs an optional stock with start and end integers, and is compared,
 * hashed and printed by all three fields.
 */
package com.syvonix.finochat.repository.stock;

import com.syvonix.finochat.model.db.Stock;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StockMark {
    @Nullable
    private final Stock stock;
    private final int start;
    private final int end;

    public StockMark(@Nullable Stock stock, int start, int end) {
        this.stock = stock;
        this.start = start;
        this.end = end;
    }

    @Nullable
    public final Stock getStock() {
        return stock;
    }

    public final int getStart() {
        return start;
    }

    public final int getEnd() {
        return end;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        // After the identity shortcut, another StockMark is equal when the stocks match by
        // Objects.equals and both integers match, so two null stocks count as equal.
        if (this != o) {
            if (o instanceof StockMark) {
                StockMark other = (StockMark) o;
                if (Objects.equals(stock, other.stock) && start == other.start && end == other.end) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A null stock hashes as 0; for example, a null stock with start 2 and end 5 gives
        // (0*31+2)*31+5 = 67.
        return ((stock != null ? stock.hashCode() : 0) * 31 + start) * 31 + end;
    }

    @Override
    @NotNull
    public String toString() {
        return "StockMark(stock=" + stock + ", start=" + start + ", end=" + end + ")";
    }
}
