/*
 * Keeps an ordered list of NamedData sets. Sets are appended with addSet and read by position or
 * as the whole vector.
 */
package com.quaberix.flexcoder2.data;

import java.util.Vector;

public final class DataSetList {

	private Vector<NamedData> sets;

	public DataSetList() {
		this.sets = new Vector<NamedData>();
	}

	public final NamedData getSet(int i) {
		if (sets != null)
			return sets.elementAt(i);
		else
			return null;
	}

	public final Vector<NamedData> getSets() {
		// Returns the live vector, so changes made by the caller change this list.
		return sets;
	}

	public final void addSet(NamedData set) {
		if (sets == null)
			sets = new Vector<NamedData>();
		sets.add(set);
	}

	public final int count() {
		if (sets != null)
			return sets.size();
		else
			return 0;
	}

}
