/*
 * Enables the import button only while the passphrase field holds text, checked again on each
 * edit.
 */
package com.syvonix.finochat.mine.view

import android.support.design.widget.TextInputEditText
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.Button

class PasswordTextWatcher(
        private val importButton: Button,
        private val passwordEdit: TextInputEditText
) : TextWatcher {

    override fun afterTextChanged(s: Editable) {

    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Reads passwordEdit rather than s, so the watcher must be attached to that same field for
        // the two to agree.
        importButton.isEnabled = !TextUtils.isEmpty(passwordEdit.text)
    }
}
