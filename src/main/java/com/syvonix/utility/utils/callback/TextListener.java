/*
 * Receives text either alone or together with a string key.
 */
package com.syvonix.utility.utils.callback;

public interface TextListener {
    void onKeyedText(String key, CharSequence text);
    void onText(CharSequence text);
}
