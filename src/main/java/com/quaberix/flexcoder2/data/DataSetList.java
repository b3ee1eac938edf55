package com.quaberix.flexcoder2.data;

import java.util.Vector;

public final class DataSetList {

	private Vector<NamedData> sets;

	public DataSetList() {
		this.sets = new Vector<NamedData>();
	}

	/**
	 * Vector.elementAt throws for an index outside 0..count()-1 rather than returning null.
	 */
	public final NamedData getSet(int i) {
		NamedData nameddata;
		if (sets != null)
			nameddata = (NamedData) sets.elementAt(i);
		else
			nameddata = null;
		return nameddata;
	}

	public final Vector<NamedData> getSets() {
		return sets;
	}

	public final void addSet(NamedData nameddata) {
		if (sets == null)
			sets = new Vector<NamedData>();
		sets.add(nameddata);
	}

	/**
	 * Zero when there is no list.
	 */
	public final int count() {
		int i;
		if (sets != null)
			i = sets.size();
		else
			i = 0;
		return i;
	}

}
