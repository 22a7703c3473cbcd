/*
 * Declares an empty final class whose only member is a public no-argument constructor, with no
 * state.
 */
package com.syvonix.finochat.finocontacts.contact.tags.ordinary.b;

public final class TagItemPlaceholder {
    public TagItemPlaceholder() {
    }
}
