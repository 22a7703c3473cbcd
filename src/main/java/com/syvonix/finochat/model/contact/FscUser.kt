/*
 * Holds one contact's account, contact and work details as a value type.
 */
package com.syvonix.finochat.model.contact

/**
 * Every field is nullable, and only hotline is a var, so it alone can change after construction.
 */
data class FscUser(val account: String?,
                   val email: String?,
                   val fcid: String?,
                   var hotline: String?,
                   val name: String?,
                   val phone: String?,
                   val position: String?,
                   val practiceNum: String?,
                   val sex: String?
)
