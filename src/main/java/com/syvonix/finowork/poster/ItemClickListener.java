/*
 * Click listener for a poster grid cell that starts MakePosterActivity with the cell's Template
 * under EXTRA_TEMPLATE and its adapter position under EXTRA_POSTER_INDEX.
 */
package com.syvonix.finowork.poster;

import android.content.Context;
import android.view.View;

import com.syvonix.finowork.model.Template;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.internals.AnkoInternals;

final class ItemClickListener implements View.OnClickListener {
    public final void onClick(View it) {
        // index is the position captured when the cell was last bound, not looked up at click
        // time.
        Pair[] extras = new Pair[]{TuplesKt.to("EXTRA_TEMPLATE", this.template), TuplesKt.to("EXTRA_POSTER_INDEX", this.index)};
        Intrinsics.checkExpressionValueIsNotNull(it, "it");
        // The activity is started from the clicked view's context.
        Context context = it.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "it.context");
        AnkoInternals.internalStartActivity(context, MakePosterActivity.class, extras);
    }

    ItemClickListener(final Template template, final int index) {
        this.template = template;
        this.index = index;
    }

    final  Template template;
    final  int index;
}
