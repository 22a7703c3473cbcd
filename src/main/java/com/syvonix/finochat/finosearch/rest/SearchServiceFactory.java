/*
 * Creates the search service from the shared Retrofit instance in ApiClient. Each call asks
 * Retrofit again, and a null result throws a NullPointerException instead of being returned.
 */
package com.syvonix.finochat.finosearch.rest;

import com.syvonix.finochat.api.ApiClient;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class SearchServiceFactory {

    @NotNull
    public static SearchService createSearchService() {
        SearchService searchService = ApiClient.getRetrofit().create(SearchService.class);
        if (searchService == null) {
            Intrinsics.throwNpe();
        }
        return searchService;
    }
}
