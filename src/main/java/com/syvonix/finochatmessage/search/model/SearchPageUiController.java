package com.syvonix.finochatmessage.search.model;

import android.arch.lifecycle.m;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.rest.model.Event;

/**
 * Bundles the observable state of one search page; each field is an m holder that the constructor
 * seeds with a starting value.
 */
public final class SearchPageUiController {
    @NotNull
    private final m<String> pageState;
    @NotNull
    private final m<Boolean> isEmpty;
    @NotNull
    private final m<ArrayList<SearchFilter>> searchFilters;
    @NotNull
    private final m<ArrayList<Event>> resultList;
    @NotNull
    private final m<String> onLoadMore;
    @NotNull
    private final m<String> keyword;
    @NotNull
    private final m<CharSequence> emptyHint;
    @NotNull
    private final m<String> searchHint;
    @NotNull
    private final m<String> filterText;
    @NotNull
    private final m<Boolean> filterEnterVisible;
    @NotNull
    private final m<Boolean> filterViewVisible;
    @NotNull
    private final m<Boolean> isLoading;

    @NotNull
    public final m<String> getPageState() {
        return this.pageState;
    }

    @NotNull
    public final m<Boolean> isEmpty() {
        return this.isEmpty;
    }

    @NotNull
    public final m<ArrayList<SearchFilter>> getSearchFilters() {
        return this.searchFilters;
    }

    @NotNull
    public final m<ArrayList<Event>> getResultList() {
        return this.resultList;
    }

    @NotNull
    public final m<String> getOnLoadMore() {
        return this.onLoadMore;
    }

    @NotNull
    public final m<String> getKeyword() {
        return this.keyword;
    }

    @NotNull
    public final m<CharSequence> getEmptyHint() {
        return this.emptyHint;
    }

    @NotNull
    public final m<String> getSearchHint() {
        return this.searchHint;
    }

    @NotNull
    public final m<String> getFilterText() {
        return this.filterText;
    }

    @NotNull
    public final m<Boolean> getFilterEnterVisible() {
        return this.filterEnterVisible;
    }

    @NotNull
    public final m<Boolean> getFilterViewVisible() {
        return this.filterViewVisible;
    }

    @NotNull
    public final m<Boolean> isLoading() {
        return this.isLoading;
    }

    public SearchPageUiController(@NotNull m<String> pageState, @NotNull m<Boolean> isEmpty, @NotNull m<ArrayList<SearchFilter>> searchFilters, @NotNull m<ArrayList<Event>> resultList, @NotNull m<String> onLoadMore, @NotNull m<String> keyword, @NotNull m<CharSequence> emptyHint, @NotNull m<String> searchHint, @NotNull m<String> filterText, @NotNull m<Boolean> filterEnterVisible, @NotNull m<Boolean> filterViewVisible, @NotNull m<Boolean> isLoading) {
        
        super();
        this.pageState = pageState;
        this.isEmpty = isEmpty;
        this.searchFilters = searchFilters;
        this.resultList = resultList;
        this.onLoadMore = onLoadMore;
        this.keyword = keyword;
        this.emptyHint = emptyHint;
        this.searchHint = searchHint;
        this.filterText = filterText;
        this.filterEnterVisible = filterEnterVisible;
        this.filterViewVisible = filterViewVisible;
        this.isLoading = isLoading;
        ((m)this.pageState).b("onEnter");
        ((m)this.isEmpty).b(false);
        // Fresh lists per instance, so two controllers never share one filter or result list.
        this.searchFilters.b(new ArrayList());
        this.resultList.b(new ArrayList());
        this.onLoadMore.b("");
        ((m)this.keyword).b("");
        ((m)this.emptyHint).b("");
        ((m)this.searchHint).b("");
        ((m)this.filterText).b("");
        ((m)this.filterEnterVisible).b(false);
        ((m)this.filterViewVisible).b(false);
        ((m)this.isLoading).b(false);
    }

    // Each bit set in mask replaces the matching argument with a new m
    public SearchPageUiController(m pageState, m isEmpty, m searchFilters, m resultList, m onLoadMore, m keyword, m emptyHint, m searchHint, m filterText, m filterEnterVisible, m filterViewVisible,
                                  m isLoading, int mask, DefaultConstructorMarker marker) {
        // Bit n of mask stands for the n-th argument; a set bit discards what was passed and uses
        // a new m. Example: mask 5 (1 + 4) replaces pageState and searchFilters.
        this((mask & 1) != 0 ? new m() : pageState,
                (mask & 2) != 0 ? new m() : isEmpty,
                (mask & 4) != 0 ? new m() : searchFilters,
                (mask & 8) != 0 ? new m() : resultList,
                (mask & 16) != 0 ? new m() : onLoadMore,
                (mask & 32) != 0 ? new m() : keyword,
                (mask & 64) != 0 ? new m() : emptyHint,
                (mask & 128) != 0 ? new m() : searchHint,
                (mask & 256) != 0 ? new m() : filterText,
                (mask & 512) != 0 ? new m() : filterEnterVisible,
                (mask & 1024) != 0 ? new m() : filterViewVisible,
                (mask & 2048) != 0 ? new m() : isLoading);
    }

    public SearchPageUiController() {
        // 4095 is 2^12 - 1, all twelve bits set, so every null argument is replaced by a new m
        // before the main constructor runs.
        this((m)null, (m)null, (m)null, (m)null, (m)null, (m)null, (m)null, (m)null, (m)null, (m)null, (m)null, (m)null, 4095, (DefaultConstructorMarker)null);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Same reference is equal at once; otherwise all twelve holders must compare equal through
        // their own equals, not their current values.
        if (this != other) {
            if (other instanceof SearchPageUiController) {
                SearchPageUiController controller = (SearchPageUiController)other;
                if (Intrinsics.areEqual(this.pageState, controller.pageState) && Intrinsics.areEqual(this.isEmpty, controller.isEmpty) && Intrinsics.areEqual(this.searchFilters, controller.searchFilters) && Intrinsics.areEqual(this.resultList, controller.resultList) && Intrinsics.areEqual(this.onLoadMore, controller.onLoadMore) && Intrinsics.areEqual(this.keyword, controller.keyword) && Intrinsics.areEqual(this.emptyHint, controller.emptyHint) && Intrinsics.areEqual(this.searchHint, controller.searchHint) && Intrinsics.areEqual(this.filterText, controller.filterText) && Intrinsics.areEqual(this.filterEnterVisible, controller.filterEnterVisible) && Intrinsics.areEqual(this.filterViewVisible, controller.filterViewVisible) && Intrinsics.areEqual(this.isLoading, controller.isLoading)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Standard 31-multiplier fold over the twelve holders in declaration order; a null field adds
     * 0. Overflow simply wraps, as int arithmetic does. The order has to stay in step with equals.
     */
    @Override
    public int hashCode() {
        m field = this.pageState;
        int result = (field != null ? field.hashCode() : 0) * 31;
        field = this.isEmpty;
        result = (result + (field != null ? field.hashCode() : 0)) * 31;
        field = this.searchFilters;
        result = (result + (field != null ? field.hashCode() : 0)) * 31;
        field = this.resultList;
        result = (result + (field != null ? field.hashCode() : 0)) * 31;
        field = this.onLoadMore;
        result = (result + (field != null ? field.hashCode() : 0)) * 31;
        field = this.keyword;
        result = (result + (field != null ? field.hashCode() : 0)) * 31;
        field = this.emptyHint;
        result = (result + (field != null ? field.hashCode() : 0)) * 31;
        field = this.searchHint;
        result = (result + (field != null ? field.hashCode() : 0)) * 31;
        field = this.filterText;
        result = (result + (field != null ? field.hashCode() : 0)) * 31;
        field = this.filterEnterVisible;
        result = (result + (field != null ? field.hashCode() : 0)) * 31;
        field = this.filterViewVisible;
        result = (result + (field != null ? field.hashCode() : 0)) * 31;
        field = this.isLoading;
        return result + (field != null ? field.hashCode() : 0);
    }

    @Override
    @NotNull
    public String toString() {
        // The label reads "SearchPageUIController" with a capital I, unlike the class name, so log
        // searches need that exact spelling.
        return "SearchPageUIController(pageState=" + this.pageState + ", isEmpty=" + this.isEmpty + ", searchFilters=" + this.searchFilters + ", resultList=" + this.resultList + ", onLoadMore=" + this.onLoadMore + ", keyword=" + this.keyword + ", emptyHint=" + this.emptyHint + ", searchHint=" + this.searchHint + ", filterText=" + this.filterText + ", filterEnterVisible=" + this.filterEnterVisible + ", filterViewVisible=" + this.filterViewVisible + ", isLoading=" + this.isLoading + ")";
    }
}
