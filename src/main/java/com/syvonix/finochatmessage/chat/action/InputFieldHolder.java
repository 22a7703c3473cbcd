/*
 * Gives access to an EditText through a single non-null getter.
 */
package com.syvonix.finochatmessage.chat.action;

import android.widget.EditText;

import org.jetbrains.annotations.NotNull;

public interface InputFieldHolder {

    @NotNull
    EditText getEditText2();
}
