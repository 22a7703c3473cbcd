/*
 * Empty final class with no fields; an instance carries nothing but its type.
 */
package com.syvonix.finochat.model.contact;

public final class FinishActivity {
}
