/*
 * Builds a watermark string of the form organization, space, username and mobile suffix from
 * cached values, and refreshes those values from the network. Until a profile has loaded, each
 * buildWatermark call starts an asynchronous profile request on the IO scheduler and returns the
 * cached values at once. On success, the consumer stores the last four mobile characters and the
 * first organization name both in memory and in AppSettings. reset clears the in-memory values and
 * the loaded flag, so the next call fetches again.
 */
package com.syvonix.finochat.util

import android.annotation.SuppressLint
import com.syvonix.finochat.api.ApiClient
import com.syvonix.finochat.model.contact.profile.ProfileResp
import com.syvonix.finochat.repository.AppSettings
import com.syvonix.finochat.services.ServiceLocator
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

object SessionCleaner {
    /**
     * Starts from the values saved in AppSettings, so a watermark is available before the profile
     * arrives.
     */
    private var mobileSuffix = AppSettings.INSTANCE.watermarkName
    private var organizationName = AppSettings.INSTANCE.watermarkDepartment
    private var profileLoaded = false

    /**
     * Returns the watermark company name only when options.settings is non-null; otherwise it
     * returns a fixed default.
     */
    fun getCompanyName(): String {
        val options = ServiceLocator.getInstance().options
        return if (options.settings != null) {
            ServiceLocator.getInstance().options.watermark.companyName
        } else {
            //default value
            "示例科技ExampleCorp"
        }
    }

    @SuppressLint("CheckResult")
    fun buildWatermark(username: String): String {
        if (!profileLoaded) {
            val apiService = ApiClient.createService()
            val sessionManager = ServiceLocator.getInstance().sessionManager
            val session = sessionManager.getCurrentSession()
            val myUserId = session?.myUserId ?: ""
            // The user id is passed as both arguments, and it is empty when there is no session.
            // The response is not awaited.
            apiService.getOrgProfile(myUserId, myUserId)
                .subscribeOn(Schedulers.io())
                .subscribe(WatermarkProfileConsumer, WatermarkErrorConsumer)
        }

        return "$organizationName $username$mobileSuffix"
    }

    private object WatermarkProfileConsumer : Consumer<ProfileResp> {
        override fun accept(profile: ProfileResp) {
            val mobile = profile.mobile
            val length = mobile?.length ?: 0
            // Keeps the last four characters, so "5550123" becomes "0123". Shorter numbers are
            // kept whole, and a null number becomes empty.
            mobileSuffix = if (length >= 4) {
                profile.mobile?.substring(length - 4, length)
            } else {
                profile.mobile
            } ?: ""

            AppSettings.INSTANCE.watermarkName = mobileSuffix

            val items = profile.organization?.items
            // The organization name changes only when the list has items; otherwise the earlier
            // value stays.
            if (items != null && items.isNotEmpty()) {
                organizationName = items[0].name
                AppSettings.INSTANCE.watermarkDepartment = organizationName
            }

            // Set only on success, so after an error the next buildWatermark call requests again.
            profileLoaded = true
        }
    }

    private object WatermarkErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            AppLogger.logVerbose("WatermarkUtil", throwable.localizedMessage)
        }
    }

    fun reset() {
        mobileSuffix = ""
        organizationName = ""
        profileLoaded = false
    }
}
