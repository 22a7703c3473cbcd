/*
 * Comparator that ComparatorProvider wraps around CreatedTimeComparator to form the repository's
 * two-key applet order.
 */
package com.syvonix.lib.applet.favorite.store;

import com.syvonix.lib.applet.db.entity.FinApplet;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

// On a tie of the wrapped comparator, orders by file size, largest first
public final class TieBreakComparator<T> implements Comparator<T> {
   /**
    * Primary comparator, consulted first.
    */
   final Comparator comparator;

   @Override
   public final int compare(T finApplet, T otherFinApplet) {
      int result = this.comparator.compare(finApplet, otherFinApplet);
	   // Arguments swapped for descending size; e.g. equal codes with sizes 100 and 40 put 100
	   // first.
	   return result == 0?ComparisonsKt.compareValues((Comparable)Long.valueOf(((FinApplet)otherFinApplet).getFileSize()), (Comparable)Long.valueOf(((FinApplet)finApplet).getFileSize())):result;
   }

   public TieBreakComparator(Comparator comparator) {
      this.comparator = comparator;
   }
}
