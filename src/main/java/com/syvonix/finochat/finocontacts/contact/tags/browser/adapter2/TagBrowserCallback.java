/*
 * Declares a single no-argument method, onSelected, for implementers to receive a notification.
 */
package com.syvonix.finochat.finocontacts.contact.tags.browser.adapter2;

public interface TagBrowserCallback {

    void onSelected();
}
