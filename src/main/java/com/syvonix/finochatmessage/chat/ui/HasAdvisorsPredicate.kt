/*
 * RxJava filter that passes an advisor response only when its results list is neither null nor
 * empty.
 */
package com.syvonix.finochatmessage.chat.ui

import com.syvonix.finochatmessage.model.CustomerSeeAdvisorResp
import io.reactivex.functions.Predicate

/**
 * 检查响应中含有顾问数据
 */
internal object HasAdvisorsPredicate : Predicate<CustomerSeeAdvisorResp> {
    fun hasAdvisors(resp: CustomerSeeAdvisorResp): Boolean =
            !resp.results.isNullOrEmpty()

    override fun test(t: CustomerSeeAdvisorResp) = hasAdvisors(t)
}
