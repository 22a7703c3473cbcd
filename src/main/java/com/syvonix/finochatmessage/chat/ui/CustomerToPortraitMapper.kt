/*
 * Converts an advisor's customer-lookup response into an ArrayList of CustomerPortrait items, each
 * carrying the same opposite user id and name plus that customer's own fields; as an RxJava
 * Function it fits a map step.
 */
package com.syvonix.finochatmessage.chat.ui

import com.syvonix.finochatmessage.chat.ui.portraitview.model.CustomerPortrait
import com.syvonix.finochatmessage.model.AdvisorSeeCustomerResp
import io.reactivex.functions.Function

internal class CustomerToPortraitMapper(
        val oppositeUserId: String,
        val oppositeUserName: String
) : Function<AdvisorSeeCustomerResp, ArrayList<CustomerPortrait>> {
    fun toPortraitCustomers(customers: AdvisorSeeCustomerResp): ArrayList<CustomerPortrait> {
        // Null results map to an empty list.
        val localItems = customers.results?.map {
            CustomerPortrait(oppositeUserId, oppositeUserName, it.custCode, it.risk_rating, it.tags, it.rightOne, it.total, it.profit_loss, it.mv, it.roc)
        }.orEmpty()

        return arrayListOf(*localItems.toTypedArray())
    }

    override fun apply(t: AdvisorSeeCustomerResp) = toPortraitCustomers(t)
}
