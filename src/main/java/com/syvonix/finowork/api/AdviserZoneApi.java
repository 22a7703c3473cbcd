/*
 * Retrofit description of the adviser-zone endpoints. Each call returns an RxJava Single that
 * performs the GET when subscribed, and the list calls page with page and size query parameters.
 */
package com.syvonix.finowork.api;

import com.syvonix.finowork.model.Activities;
import com.syvonix.finowork.model.Products;
import com.syvonix.finowork.model.TemplateType;
import com.syvonix.finowork.model.Templates;

import io.reactivex.Single;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AdviserZoneApi {
   @GET("adviserZone/poster/types")
   @NotNull
   Single<List<TemplateType>> getPosterTypes();

   @GET("adviserZone/product")
   @NotNull
   Single<Products> getProducts(@Query("page") int page, @Query("size") int size);

   /**
    * typeId is sent as the posterTypeId query parameter.
    */
   @GET("adviserZone/poster/templates")
   @NotNull
   Single<Templates> getPosterTemplates(@Query("posterTypeId") int typeId, @Query("page") int page, @Query("size") int size);

   /**
    * expire is sent as an integer query parameter next to the paging values.
    */
   @GET("adviserZone/activity")
   @NotNull
   Single<Activities> getActivities(@Query("page") int page, @Query("size") int size, @Query("expire") int expire);
}
