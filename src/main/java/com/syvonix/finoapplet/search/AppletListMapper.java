/*
 * Turns a list of FinApplet entities into Applet objects and serves as the RxJava map step after
 * the repository name search in AppletSearchHelper.searchAppletsByName. RxJava calls the untyped
 * apply, which casts its input to a List and forwards it to toApplets; toApplets then converts
 * each element through MapperKt.toApplet in order.
 */
package com.syvonix.finoapplet.search;

import com.syvonix.finoapplet.finoappletapi.Applet;
import com.syvonix.finoapplet.model.MapperKt;
import com.syvonix.lib.applet.db.entity.FinApplet;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class AppletListMapper<T, R> implements Function<T, R> {
    public static final AppletListMapper INSTANCE = new AppletListMapper();

    @NotNull
    public final List<Applet> toApplets(@NotNull List<FinApplet> finApplets) {
        // A null list throws here, before any element is mapped.
        Intrinsics.checkParameterIsNotNull(finApplets, "finApplets");
        Iterable source  = (Iterable)finApplets;
        // The list is presized to the source size, or 10 when the size can't be known; an input of
        // 3 entities yields 3 applets in the same order, and an empty input gives an empty list.
        Collection mapped = (Collection<?>)(new ArrayList(CollectionsKt.collectionSizeOrDefault(source, 10)));
        Iterator iterator = source.iterator();
        while (iterator.hasNext()) {
            FinApplet it = (FinApplet)iterator.next();
            Applet applet = MapperKt.toApplet(it);
            mapped.add(applet);
        }
        return (List<Applet>) (mapped);
    }

    @Override
    public Object apply(Object input) {
        return this.toApplets((List) input);
    }
}
