/*
 * Groups twelve LiveData holders that carry the search page's UI state: page phase, emptiness,
 * filter list, results, paging, keyword, hints, filter text, visibility flags and loading. The
 * primary constructor stores the holders and seeds each one with a starting value, so observers
 * receive a defined value at once. The no-argument constructor goes through a mask constructor
 * that creates fresh holders for every argument. equals, hashCode and toString treat the twelve
 * holders as the controller's value.
 */
package com.syvonix.finochatmessage.search.model;

import android.arch.lifecycle.MutableLiveData;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.rest.model.Event;

public final class SearchPageUiController {
    /**
     * Seeded with "onEnter"; any later phase is written by whoever holds this controller.
     */
    @NotNull
    private final MutableLiveData<String> pageState;
    @NotNull
    private final MutableLiveData<Boolean> isEmpty;
    @NotNull
    private final MutableLiveData<ArrayList<SearchFilter>> searchFilters;
    @NotNull
    private final MutableLiveData<ArrayList<Event>> resultList;
    @NotNull
    private final MutableLiveData<String> onLoadMore;
    @NotNull
    private final MutableLiveData<String> keyword;
    @NotNull
    private final MutableLiveData<CharSequence> emptyHint;
    @NotNull
    private final MutableLiveData<String> searchHint;
    @NotNull
    private final MutableLiveData<String> filterText;
    @NotNull
    private final MutableLiveData<Boolean> filterEnterVisible;
    @NotNull
    private final MutableLiveData<Boolean> filterViewVisible;
    @NotNull
    private final MutableLiveData<Boolean> isLoading;

    /**
     * The getters hand out the mutable holders themselves, so any caller can both post values and
     * observe them.
     */
    @NotNull
    public final MutableLiveData<String> getPageState() {
        return this.pageState;
    }

    @NotNull
    public final MutableLiveData<Boolean> getIsEmpty() {
        return this.isEmpty;
    }

    @NotNull
    public final MutableLiveData<ArrayList<SearchFilter>> getSearchFilters() {
        return this.searchFilters;
    }

    @NotNull
    public final MutableLiveData<ArrayList<Event>> getResultList() {
        return this.resultList;
    }

    @NotNull
    public final MutableLiveData<String> getOnLoadMore() {
        return this.onLoadMore;
    }

    @NotNull
    public final MutableLiveData<String> getKeyword() {
        return this.keyword;
    }

    @NotNull
    public final MutableLiveData<CharSequence> getEmptyHint() {
        return this.emptyHint;
    }

    @NotNull
    public final MutableLiveData<String> getSearchHint() {
        return this.searchHint;
    }

    @NotNull
    public final MutableLiveData<String> getFilterText() {
        return this.filterText;
    }

    @NotNull
    public final MutableLiveData<Boolean> getFilterEnterVisible() {
        return this.filterEnterVisible;
    }

    @NotNull
    public final MutableLiveData<Boolean> getFilterViewVisible() {
        return this.filterViewVisible;
    }

    @NotNull
    public final MutableLiveData<Boolean> getIsLoading() {
        return this.isLoading;
    }

    /**
     * Each holder is stored as given and then overwritten with a starting value, so any value
     * already in a passed holder is replaced and its observers receive the new one. LiveData's
     * setValue must run on the main thread, so this constructor must too.
     */
    public SearchPageUiController(@NotNull MutableLiveData<String> pageState, @NotNull MutableLiveData<Boolean> isEmpty, @NotNull MutableLiveData<ArrayList<SearchFilter>> searchFilters, @NotNull MutableLiveData<ArrayList<Event>> resultList, @NotNull MutableLiveData<String> onLoadMore, @NotNull MutableLiveData<String> keyword, @NotNull MutableLiveData<CharSequence> emptyHint, @NotNull MutableLiveData<String> searchHint, @NotNull MutableLiveData<String> filterText, @NotNull MutableLiveData<Boolean> filterEnterVisible, @NotNull MutableLiveData<Boolean> filterViewVisible, @NotNull MutableLiveData<Boolean> isLoading) {
        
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
        ((MutableLiveData)this.pageState).setValue("onEnter");
        ((MutableLiveData)this.isEmpty).setValue(false);
        // Each controller gets its own new empty lists, so filter and result lists never start
        // shared between controllers.
        this.searchFilters.setValue(new ArrayList());
        this.resultList.setValue(new ArrayList());
        // Strings start empty rather than null and the flags start false, so the first value an
        // observer sees is never null.
        this.onLoadMore.setValue("");
        ((MutableLiveData)this.keyword).setValue("");
        ((MutableLiveData)this.emptyHint).setValue("");
        ((MutableLiveData)this.searchHint).setValue("");
        ((MutableLiveData)this.filterText).setValue("");
        ((MutableLiveData)this.filterEnterVisible).setValue(false);
        ((MutableLiveData)this.filterViewVisible).setValue(false);
        ((MutableLiveData)this.isLoading).setValue(false);
    }

    // Each bit set in mask replaces the matching argument with a new m
    public SearchPageUiController(MutableLiveData pageState, MutableLiveData isEmpty, MutableLiveData searchFilters, MutableLiveData resultList, MutableLiveData onLoadMore, MutableLiveData keyword, MutableLiveData emptyHint, MutableLiveData searchHint, MutableLiveData filterText, MutableLiveData filterEnterVisible, MutableLiveData filterViewVisible,
                                  MutableLiveData isLoading, int mask, DefaultConstructorMarker marker) {
        // Bits 1, 2, 4 … 2048 map to the twelve arguments in declaration order. Example: mask 5 (1
        // + 4) makes new holders for pageState and searchFilters and keeps the other ten as
        // passed, and the primary constructor then seeds all twelve.
        this((mask & 1) != 0 ? new MutableLiveData() : pageState,
                (mask & 2) != 0 ? new MutableLiveData() : isEmpty,
                (mask & 4) != 0 ? new MutableLiveData() : searchFilters,
                (mask & 8) != 0 ? new MutableLiveData() : resultList,
                (mask & 16) != 0 ? new MutableLiveData() : onLoadMore,
                (mask & 32) != 0 ? new MutableLiveData() : keyword,
                (mask & 64) != 0 ? new MutableLiveData() : emptyHint,
                (mask & 128) != 0 ? new MutableLiveData() : searchHint,
                (mask & 256) != 0 ? new MutableLiveData() : filterText,
                (mask & 512) != 0 ? new MutableLiveData() : filterEnterVisible,
                (mask & 1024) != 0 ? new MutableLiveData() : filterViewVisible,
                (mask & 2048) != 0 ? new MutableLiveData() : isLoading);
    }

    /**
     * 4095 is 0xFFF, all twelve low bits set, so every null argument is replaced with a new holder
     * and none of the nulls is stored.
     */
    public SearchPageUiController() {
        this((MutableLiveData)null, (MutableLiveData)null, (MutableLiveData)null, (MutableLiveData)null, (MutableLiveData)null, (MutableLiveData)null, (MutableLiveData)null, (MutableLiveData)null, (MutableLiveData)null, (MutableLiveData)null, (MutableLiveData)null, (MutableLiveData)null, 4095, (DefaultConstructorMarker)null);
    }

    /**
     * True for the same reference, or when all twelve holders match through Intrinsics.areEqual.
     * LiveData does not override equals, so two controllers match only when they share every
     * holder instance, whatever values those holders carry.
     */
    @Override
    public boolean equals(@Nullable Object other) {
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
     * Folds the twelve holder hashes in declaration order as h0·31^11 + h1·31^10 + … + h11,
     * wrapping on int overflow, with 0 for a null holder. Example: if every hash were 0 except
     * isLoading at 5, the result is 5. It is built from the same fields as equals, so equal
     * controllers get equal hashes.
     */
    @Override
    public int hashCode() {
        MutableLiveData field = this.pageState;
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

    /**
     * Prints the holders in field order; they print as objects, so the values they currently carry
     * do not appear in the text.
     */
    @Override
    @NotNull
    public String toString() {
        return "SearchPageUIController(pageState=" + this.pageState + ", isEmpty=" + this.isEmpty + ", searchFilters=" + this.searchFilters + ", resultList=" + this.resultList + ", onLoadMore=" + this.onLoadMore + ", keyword=" + this.keyword + ", emptyHint=" + this.emptyHint + ", searchHint=" + this.searchHint + ", filterText=" + this.filterText + ", filterEnterVisible=" + this.filterEnterVisible + ", filterViewVisible=" + this.filterViewVisible + ", isLoading=" + this.isLoading + ")";
    }
}
