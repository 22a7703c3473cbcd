/*
 * Passes each loading flag to the dialog's setVisibility, so the dialog follows the loading state.
 */
package com.syvonix.finowork.poster

import android.app.Dialog
import com.syvonix.finochat.modules.custom.setVisibility

internal class LoadingObserver(private val dialog: Dialog) : (Boolean) -> Unit {
    override fun invoke(loading: Boolean) {
        dialog.setVisibility(loading)
    }
}
