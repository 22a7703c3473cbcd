/*
 * Reduces a store app response to a plain list of app names and serves as the RxJava map step on
 * the suggestion request in AppletSearchHelper.fetchSearchSuggestions. apply casts its input to
 * FinStoreAppResp and calls toNames, which reads each FinStoreApp of the response list in order.
 */
package com.syvonix.finoapplet.search;

import com.syvonix.finoapplet.finoappletapi.FinStoreApp;
import com.syvonix.finoapplet.finoappletapi.FinStoreAppResp;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class AppletNameExtractor<T, R> implements Function<T, R> {
    public static final AppletNameExtractor INSTANCE = new AppletNameExtractor();

    @NotNull
    public final List<String> toNames(@NotNull FinStoreAppResp it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        Iterable apps  = (Iterable) it.getList();
        Collection<String> names = (new ArrayList<>(CollectionsKt.collectionSizeOrDefault(apps, 10)));
        Iterator iterator = apps.iterator();
        while (iterator.hasNext()) {
            FinStoreApp item = (FinStoreApp)iterator.next();
            // Names are copied as returned, so duplicates and null names pass through unchanged.
            names.add(item.getName());
        }
        return (List<String>) (names);
    }

    @Override
    public Object apply(Object input) {
        return this.toNames((FinStoreAppResp) input);
    }
}
