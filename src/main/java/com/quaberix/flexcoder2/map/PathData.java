/*
 * Holds a decoded route as a list of points plus a coordinate array, both initially empty.
 */
package com.quaberix.flexcoder2.map;

import java.util.ArrayList;

public final class PathData {
	public double[][] coordinates = new double[0][];
    public ArrayList points = new ArrayList();
}
