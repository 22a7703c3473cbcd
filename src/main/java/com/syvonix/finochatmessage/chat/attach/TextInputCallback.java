/*
 * Two callbacks for input text: handleInput returns a boolean and onSubmit returns nothing.
 */
package com.syvonix.finochatmessage.chat.attach;

import org.jetbrains.annotations.NotNull;

public interface TextInputCallback {
    boolean handleInput(@NotNull String text);

    void onSubmit(@NotNull String text);
}
