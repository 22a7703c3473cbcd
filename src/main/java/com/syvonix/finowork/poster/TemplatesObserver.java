/*
 * Observer callback that pushes the content list of each emitted Templates into
 * PosterAdapter.setTemplates, which replaces the grid's items and refreshes it.
 * PosterFragment.onViewCreated registers it on the view model's templates LiveData.
 */
package com.syvonix.finowork.poster;

import com.syvonix.finowork.model.Templates;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class TemplatesObserver extends Lambda implements Function1 {
    public final void onTemplatesLoaded(Templates templates) {
        this.adapter.setTemplates(templates.getContent());
    }

    public Object invoke(Object value) {
        this.onTemplatesLoaded((Templates)value);
        return Unit.INSTANCE;
    }

    TemplatesObserver(final PosterFragment.PosterAdapter adapter) {
        super(1);
        this.adapter = adapter;
    }

    final PosterFragment.PosterAdapter adapter;
}
