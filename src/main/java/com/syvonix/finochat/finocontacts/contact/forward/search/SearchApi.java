/*
 * Retrofit endpoint that POSTs a search request as the request body to platform/search and emits
 * the parsed response as an Observable.
 */
package com.syvonix.finochat.finocontacts.contact.forward.search;

import io.reactivex.Observable;

import org.jetbrains.annotations.NotNull;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SearchApi {
    @POST("platform/search")
    @NotNull
    Observable<SearchResponse> search(@Body @NotNull SearchRequest request);
}
