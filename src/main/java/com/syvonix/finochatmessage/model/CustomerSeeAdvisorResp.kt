/*
 * Response model holding a nullable list of Advisor results.
 */
package com.syvonix.finochatmessage.model

import java.util.ArrayList

data class CustomerSeeAdvisorResp(
        val results: ArrayList<Advisor>?
)
