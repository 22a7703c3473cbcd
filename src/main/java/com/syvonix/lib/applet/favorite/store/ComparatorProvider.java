/*
 * Kotlin zero-argument function that the repository's lazy comparator invokes once to build the
 * applet order: version code descending, with ties broken by file size descending.
 */
package com.syvonix.lib.applet.favorite.store;

import com.syvonix.lib.applet.db.entity.FinApplet;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

final class ComparatorProvider extends Lambda<Comparator<FinApplet>> implements Function0<Comparator<FinApplet>> {
   public static final ComparatorProvider INSTANCE = new ComparatorProvider();

   @NotNull
   public final Comparator<FinApplet> invoke() {
      return (Comparator)(new TieBreakComparator((Comparator)(new CreatedTimeComparator())));
   }

   ComparatorProvider() {
      // Arity 0 matches Function0.
      super(0);
   }
}
