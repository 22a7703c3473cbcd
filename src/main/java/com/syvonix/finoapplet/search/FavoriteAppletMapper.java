/*
 * Turns the list of FinApplet entities emitted by the repository into Applet objects for
 * AppletSearchHelper.getFavoriteApplets. RxJava calls the untyped apply, which casts its input to
 * a List and forwards it to toApplets; toApplets converts each entity through MapperKt.toApplet
 * and keeps the input order.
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

/**
 * Its body matches AppletListMapper; in the code here it is used only by getFavoriteApplets.
 */
final class FavoriteAppletMapper<T, R> implements Function<T, R> {
    public static final FavoriteAppletMapper INSTANCE = new FavoriteAppletMapper();

    @NotNull
    public final List<Applet> toApplets(@NotNull List<FinApplet> finApplets) {
        Intrinsics.checkParameterIsNotNull(finApplets, "finApplets");
        Iterable source  = (Iterable)finApplets;
        // The list is presized to the source size, or 10 when the size is unknown; an empty input
        // gives an empty list.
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
