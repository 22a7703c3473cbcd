/*
 * Holds the observable state of a search page in seven LiveData holders: page state, empty flag,
 * filter list, result list, empty hint, search hint and loading flag. Either constructor ends with
 * every holder set to a starting value. The getters hand out the holders themselves, so screens
 * both observe them and write new values into them. Because setValue is used, construction has to
 * happen on the main thread, as LiveData requires.
 */
package com.syvonix.finochat.finosearch.model;

import java.util.ArrayList;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SearchPageUIController {
    @NotNull
    private final android.arch.lifecycle.MutableLiveData<String> pageState;
    @NotNull
    private final android.arch.lifecycle.MutableLiveData<Boolean> isEmpty;
    @NotNull
    private final android.arch.lifecycle.MutableLiveData<ArrayList<SearchFilter>> searchFilters;
    @NotNull
    private final android.arch.lifecycle.MutableLiveData<ArrayList<SearchItem>> resultList;
    @NotNull
    private final android.arch.lifecycle.MutableLiveData<CharSequence> emptyHint;
    @NotNull
    private final android.arch.lifecycle.MutableLiveData<String> searchHint;
    @NotNull
    private final android.arch.lifecycle.MutableLiveData<Boolean> isLoading;

    /**
     * Builds fresh, empty holders and passes them on, so the other constructor gives them their
     * starting values.
     */
    public SearchPageUIController() {
        this(new android.arch.lifecycle.MutableLiveData<String>(), new android.arch.lifecycle.MutableLiveData<Boolean>(),
                new android.arch.lifecycle.MutableLiveData<ArrayList<SearchFilter>>(),
                new android.arch.lifecycle.MutableLiveData<ArrayList<SearchItem>>(),
                new android.arch.lifecycle.MutableLiveData<CharSequence>(), new android.arch.lifecycle.MutableLiveData<String>(),
                new android.arch.lifecycle.MutableLiveData<Boolean>());
    }

    /**
     * Takes the holders as given and overwrites any value they already carry with the starting
     * values set below.
     */
    public SearchPageUIController(@NotNull android.arch.lifecycle.MutableLiveData<String> pageState,
            @NotNull android.arch.lifecycle.MutableLiveData<Boolean> isEmpty,
            @NotNull android.arch.lifecycle.MutableLiveData<ArrayList<SearchFilter>> searchFilters,
            @NotNull android.arch.lifecycle.MutableLiveData<ArrayList<SearchItem>> resultList,
            @NotNull android.arch.lifecycle.MutableLiveData<CharSequence> emptyHint,
            @NotNull android.arch.lifecycle.MutableLiveData<String> searchHint,
            @NotNull android.arch.lifecycle.MutableLiveData<Boolean> isLoading) {
        this.pageState = pageState;
        this.isEmpty = isEmpty;
        this.searchFilters = searchFilters;
        this.resultList = resultList;
        this.emptyHint = emptyHint;
        this.searchHint = searchHint;
        this.isLoading = isLoading;
        // Starting state is "onEnter", not empty, no filters, no results, blank hints and not
        // loading; observers attached later receive these values first.
        this.pageState.setValue("onEnter");
        this.isEmpty.setValue(Boolean.valueOf(false));
        this.searchFilters.setValue(new ArrayList<SearchFilter>());
        this.resultList.setValue(new ArrayList<SearchItem>());
        this.emptyHint.setValue("");
        this.searchHint.setValue("");
        this.isLoading.setValue(Boolean.valueOf(false));
    }

    @NotNull
    public final android.arch.lifecycle.MutableLiveData<String> getPageState() {
        return pageState;
    }

    @NotNull
    public final android.arch.lifecycle.MutableLiveData<Boolean> isEmpty() {
        return isEmpty;
    }

    @NotNull
    public final android.arch.lifecycle.MutableLiveData<ArrayList<SearchFilter>> getSearchFilters() {
        return searchFilters;
    }

    /**
     * Returns the holder itself; calling setValue on it notifies every active observer of the
     * result list.
     */
    @NotNull
    public final android.arch.lifecycle.MutableLiveData<ArrayList<SearchItem>> getResultList() {
        return resultList;
    }

    @NotNull
    public final android.arch.lifecycle.MutableLiveData<CharSequence> getEmptyHint() {
        return emptyHint;
    }

    /**
     * Compares the seven holders pairwise with Objects.equals. Since LiveData does not override
     * equals, two controllers are equal only when they share the very same holder objects,
     * whatever values those hold.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this != o) {
            if (o instanceof SearchPageUIController) {
                SearchPageUIController other = (SearchPageUIController) o;
                if (Objects.equals(pageState, other.pageState) && Objects.equals(isEmpty, other.isEmpty)
                        && Objects.equals(searchFilters, other.searchFilters)
                        && Objects.equals(resultList, other.resultList)
                        && Objects.equals(emptyHint, other.emptyHint)
                        && Objects.equals(searchHint, other.searchHint)
                        && Objects.equals(isLoading, other.isLoading)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @NotNull
    public final android.arch.lifecycle.MutableLiveData<String> getSearchHint() {
        return searchHint;
    }

    @NotNull
    public final android.arch.lifecycle.MutableLiveData<Boolean> isLoading() {
        return isLoading;
    }

    /**
     * Folds the holders' hash codes with the usual 31 multiplier. With hashes a to g, result
     * starts as a*31, becomes (result+b)*31 and so on through f, and g is added at the end without
     * multiplying; int overflow simply wraps. A null field would count as 0.
     */
    @Override
    public int hashCode() {
        int result = (pageState != null ? pageState.hashCode() : 0) * 31;
        result = (result + (isEmpty != null ? isEmpty.hashCode() : 0)) * 31;
        result = (result + (searchFilters != null ? searchFilters.hashCode() : 0)) * 31;
        result = (result + (resultList != null ? resultList.hashCode() : 0)) * 31;
        result = (result + (emptyHint != null ? emptyHint.hashCode() : 0)) * 31;
        result = (result + (searchHint != null ? searchHint.hashCode() : 0)) * 31;
        return result + (isLoading != null ? isLoading.hashCode() : 0);
    }

    /**
     * Concatenates the holder objects, not their current values, so the text shows each holder's
     * own string form.
     */
    @Override
    @NotNull
    public String toString() {
        return "SearchPageUIController(pageState=" + pageState + ", isEmpty=" + isEmpty + ", searchFilters="
                + searchFilters + ", resultList=" + resultList + ", emptyHint=" + emptyHint + ", searchHint="
                + searchHint + ", isLoading=" + isLoading + ")";
    }
}
