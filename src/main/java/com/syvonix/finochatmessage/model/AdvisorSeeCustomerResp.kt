/*
 * Wraps a nullable list of Customer results, so null and empty differ.
 */
package com.syvonix.finochatmessage.model

data class AdvisorSeeCustomerResp(val results: ArrayList<Customer>?)
