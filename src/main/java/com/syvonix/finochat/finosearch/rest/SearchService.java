/*
 * Retrofit contract for the search backend: one POST to platform/search with a SearchRequest as
 * the body, answered as an RxJava Observable of SearchResponse.
 */
package com.syvonix.finochat.finosearch.rest;

import com.syvonix.finochat.finosearch.rest.entity.SearchRequest;
import com.syvonix.finochat.finosearch.rest.entity.SearchResponse;

import io.reactivex.Observable;

import org.jetbrains.annotations.NotNull;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SearchService {

    @NotNull
    @POST("platform/search")
    Observable<SearchResponse> search(@NotNull @Body SearchRequest request);
}
