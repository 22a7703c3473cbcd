/*
 * RxJava filter that lets a customer response through only if its results list is non-null and has
 * at least one entry.
 */
package com.syvonix.finochatmessage.chat.ui

import com.syvonix.finochatmessage.model.AdvisorSeeCustomerResp
import io.reactivex.functions.Predicate

/**
 * 检查响应中含有客户数据
 */
internal object HasCustomersPredicate : Predicate<AdvisorSeeCustomerResp> {
    fun hasCustomers(resp: AdvisorSeeCustomerResp): Boolean =
            !resp.results.isNullOrEmpty()

    override fun test(t: AdvisorSeeCustomerResp) = hasCustomers(t)
}
