// Stand-in for Anko commons' Dialogs.kt (facade DialogsKt): the alert built by a given builder
// factory (e.g. the appcompat one); only the members this project calls. Each returns the builder.
package org.jetbrains.anko

import android.content.Context
import android.content.DialogInterface

/** Builds the alert's builder with the given factory (e.g. the appcompat one). */
typealias AlertBuilderFactory<D> = (Context) -> AlertBuilder<D>

fun <D : DialogInterface> Context.alert(
    factory: AlertBuilderFactory<D>,
    message: CharSequence,
    title: CharSequence? = null,
    init: (AlertBuilder<D>.() -> Unit)? = null
): AlertBuilder<D> {
    return factory(this).apply {
        if (title != null) {
            this.title = title
        }
        this.message = message
        if (init != null) init()
    }
}

fun <D : DialogInterface> Context.alert(
    factory: AlertBuilderFactory<D>,
    message: Int,
    title: Int? = null,
    init: (AlertBuilder<D>.() -> Unit)? = null
): AlertBuilder<D> {
    return factory(this).apply {
        if (title != null) {
            this.title = ctx.getString(title)
        }
        this.message = ctx.getString(message)
        if (init != null) init()
    }
}
