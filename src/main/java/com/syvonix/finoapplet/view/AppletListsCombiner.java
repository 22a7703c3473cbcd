/*
 * Packs the three lists emitted by refreshData's zip into one list in argument order, so the
 * subscriber reads recent, favourite and hot at indices 0, 1 and 2.
 */
package com.syvonix.finoapplet.view;

import com.syvonix.finoapplet.finoappletapi.Applet;

import io.reactivex.functions.Function3;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

final class AppletListsCombiner implements Function3<List<Applet>, List<Applet>, List<Applet>, List<List<Applet>>> {
    public static final AppletListsCombiner INSTANCE = new AppletListsCombiner();

    @NotNull
    @Override
    public final List<List<Applet>> apply(@NotNull List<Applet> list, @NotNull List<Applet> list2, @NotNull List<Applet> list3) {
        return (List) CollectionsKt.listOf(new List[]{list, list2, list3});
    }
}
