package com.syvonix.finowork.api

import com.syvonix.finochat.api.ApiClient
import com.syvonix.finowork.model.FanPermission
import com.syvonix.finowork.model.CreateNoticeReq
import io.reactivex.Completable
import io.reactivex.Single

/** The staff permission endpoint, built on the configured API base. */
val workApi: FanPermissionApi
    get() = ApiClient.getRetrofit().create(FanPermissionApi::class.java)

/** Whether staff member id may send notices to organizations (fanPermission 1). */
fun FanPermissionApi.fanPermission(id: String): Single<FanPermission> = getFanPermission(id)

/** The notice endpoints, built on the configured API base. */
fun createNoticeWebservice(): NoticeApi = NoticeApiFactory.createNoticeApi()

/** Publishes the notice req. */
fun NoticeApi.createNotice(req: CreateNoticeReq): Completable = publishNotice(req)
