/*
 * Declares two Retrofit POST endpoints that upload a StatisticsReq body, one for mobile reports
 * and one for traces; each Completable reports only success or failure.
 */
package com.syvonix.finochat.api;

import com.syvonix.finochat.model.statistics.StatisticsReq;

import org.jetbrains.annotations.NotNull;

import retrofit2.http.Body;
import retrofit2.http.POST;

/*
 * Desc:埋点上报接口
 */
public interface StatisticsApi {

    @POST("apm/report/mobile")
    @NotNull
    io.reactivex.Completable reportMobile(@Body @NotNull StatisticsReq requestBody);

    @POST("apm/report/trace")
    @NotNull
    io.reactivex.Completable reportTrace(@Body @NotNull StatisticsReq requestBody);
}
