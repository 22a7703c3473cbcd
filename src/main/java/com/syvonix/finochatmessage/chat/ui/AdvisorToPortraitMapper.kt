/*
 * Converts an advisor-lookup response into an ArrayList of AdvisorPortrait items, each stamped
 * with the same opposite user id and name; as an RxJava Function it plugs into a map step.
 */
package com.syvonix.finochatmessage.chat.ui

import com.syvonix.finochatmessage.chat.ui.portraitview.model.AdvisorPortrait
import com.syvonix.finochatmessage.model.CustomerSeeAdvisorResp
import io.reactivex.functions.Function

internal class AdvisorToPortraitMapper(
        val oppositeUserId: String,
        val oppositeUserName: String
) : Function<CustomerSeeAdvisorResp, ArrayList<AdvisorPortrait>> {

    fun toPortraitItems(advisors: CustomerSeeAdvisorResp): ArrayList<AdvisorPortrait> {
        // A null results list gives an empty ArrayList, not an error.
        val localItems = advisors.results?.map {
            AdvisorPortrait(
                    oppositeUserId,
                    oppositeUserName,
                    it.branchName,
                    it.zyCode,
                    it.custCode
            )
        }.orEmpty()

        return arrayListOf(*localItems.toTypedArray())
    }

    override fun apply(t: CustomerSeeAdvisorResp) = toPortraitItems(t)
}
