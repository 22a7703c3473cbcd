/*
 * Response wrapper carrying a single Boolean flag, exist, for whether a password is set.
 */
package com.syvonix.finochat.model.account

data class PasswordExistRep(val exist: Boolean)
