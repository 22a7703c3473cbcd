/*
 * Declares an empty final class that holds no constants or members.
 */
package com.syvonix.finochat.finocontacts.contact.tags.advanced.state;

public final class TagConstants {
}
