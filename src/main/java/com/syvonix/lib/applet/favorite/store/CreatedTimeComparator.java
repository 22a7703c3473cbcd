/*
 * Comparator used as the primary key of the repository's order, wrapped by TieBreakComparator.
 */
package com.syvonix.lib.applet.favorite.store;

import com.syvonix.lib.applet.db.entity.FinApplet;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

// Orders applets by version code, highest first
public final class CreatedTimeComparator<T> implements Comparator<T> {
	@Override
	public final int compare(T finApplet, T otherFinApplet) {
		// Arguments are swapped so a larger code sorts earlier; e.g. codes 3 and 5 give
		// compareValues(5, 3) > 0, placing 5 first.
		return ComparisonsKt.compareValues((Comparable)Integer.valueOf(((FinApplet)otherFinApplet).getVersionCode()), (Comparable)Integer.valueOf(((FinApplet)finApplet).getVersionCode()));

	}
}
