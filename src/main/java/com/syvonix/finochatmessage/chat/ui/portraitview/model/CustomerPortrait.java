/*
 * Immutable customer portrait. It hands type 1, the id and the name to Portrait and keeps its own
 * copies of them along with eight optional values: six strings and two string lists. Equality,
 * hashing and toString cover all ten fields. tags has no getter and is read only by those three
 * methods.
 */
package com.syvonix.finochatmessage.chat.ui.portraitview.model;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CustomerPortrait extends Portrait {

    @NotNull
    private final String userId;

    @NotNull
    private final String userName;

    @Nullable
    private final String code;
    @Nullable
    private final String riskRating;

    /**
     * The constructor stores this list by reference without copying it. If the caller changes the
     * list later, equals and hashCode change too.
     */
    @Nullable
    private final ArrayList<String> tags;

    /**
     * Also stored by reference. The getter returns the same mutable list, so a change made through
     * it alters this portrait's equality and hash.
     */
    @Nullable
    private final ArrayList<String> rightOne;

    @Nullable
    private final String totalAssets;

    @Nullable
    private final String profitAndLos;

    @Nullable
    private final String marketValue;

    @Nullable
    private final String monthlyCommissionRate;

    public CustomerPortrait(@NotNull String userId, @NotNull String userName, @Nullable String code, @Nullable String riskRating, @Nullable ArrayList<String> tags, @Nullable ArrayList<String> rightOne, @Nullable String totalAssets, @Nullable String profitAndLos, @Nullable String marketValue, @Nullable String monthlyCommissionRate) {
        // Type 1 tags this portrait as a customer.
        super(1, userId, userName);
        this.userId = userId;
        this.userName = userName;

        this.code = code;
        this.riskRating = riskRating;
        this.tags = tags;
        this.rightOne = rightOne;
        this.totalAssets = totalAssets;
        this.profitAndLos = profitAndLos;
        this.marketValue = marketValue;
        this.monthlyCommissionRate = monthlyCommissionRate;
    }

    @NotNull
    @Override
    public String getUserId() {
        return userId;
    }

    @NotNull
    @Override
    public String getUserName() {
        return userName;
    }

    @Nullable
    public final String getCode() {
        return code;
    }

    @Nullable
    public final String getRiskRating() {
        return riskRating;
    }

    @Nullable
    public final ArrayList<String> getRightOne() {
        return rightOne;
    }

    /**
     * All ten fields must match. The lists compare element by element in order, so the same tags
     * in a different order make two portraits unequal.
     */
    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) return true;
        if (!(other instanceof CustomerPortrait)) return false;

        CustomerPortrait that = (CustomerPortrait) other;

        if (!Intrinsics.areEqual(getUserId(), that.getUserId())) return false;
        if (!Intrinsics.areEqual(getUserName(), that.getUserName())) return false;
        if (!Intrinsics.areEqual(code, that.code)) return false;
        if (!Intrinsics.areEqual(riskRating, that.riskRating)) return false;
        if (!Intrinsics.areEqual(tags, that.tags)) return false;
        if (!Intrinsics.areEqual(rightOne, that.rightOne)) return false;
        if (!Intrinsics.areEqual(totalAssets, that.totalAssets)) return false;
        if (!Intrinsics.areEqual(profitAndLos, that.profitAndLos)) return false;
        if (!Intrinsics.areEqual(marketValue, that.marketValue)) return false;
        if (!Intrinsics.areEqual(monthlyCommissionRate, that.monthlyCommissionRate)) return false;

        return true;
    }

    @Nullable
    public final String getTotalAssets() {
        return totalAssets;
    }

    @Nullable
    public final String getProfitAndLos() {
        return profitAndLos;
    }

    @Nullable
    public final String getMarketValue() {
        return marketValue;
    }

    /**
     * This uses the same 31-multiplier fold as equals, over the same ten fields and in the same
     * order, with nulls adding 0. A list's hash depends on its elements, so a list mutated after
     * the object is put into a HashSet or used as a map key leaves that entry unfindable.
     */
    @Override
    public int hashCode() {
        int result = getUserId() != null ? getUserId().hashCode() : 0;
        result = 31 * result + (getUserName() != null ? getUserName().hashCode() : 0);
        result = 31 * result + (code != null ? code.hashCode() : 0);
        result = 31 * result + (riskRating != null ? riskRating.hashCode() : 0);
        result = 31 * result + (tags != null ? tags.hashCode() : 0);
        result = 31 * result + (rightOne != null ? rightOne.hashCode() : 0);
        result = 31 * result + (totalAssets != null ? totalAssets.hashCode() : 0);
        result = 31 * result + (profitAndLos != null ? profitAndLos.hashCode() : 0);
        result = 31 * result + (marketValue != null ? marketValue.hashCode() : 0);
        result = 31 * result + (monthlyCommissionRate != null ? monthlyCommissionRate.hashCode() : 0);
        return result;
    }

    @Nullable
    public final String getMonthlyCommissionRate() {
        return monthlyCommissionRate;
    }

    @NotNull
    @Override
    public String toString() {
        return "CustomerPortrait(userId=" + getUserId() + ", userName=" + getUserName() + ", code=" + code + ", riskRating=" + riskRating + ", tags=" + tags + ", rightOne=" + rightOne + ", totalAssets=" + totalAssets + ", profitAndLos=" + profitAndLos + ", marketValue=" + marketValue + ", monthlyCommissionRate=" + monthlyCommissionRate + ")";
    }
}
