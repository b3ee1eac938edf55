/*
 * Keeps 500 numbered id counters, each with a table of known ids, to hand out and track ids per
 * slot. The static slot fields name indexes 1 to 10, and any index must stay below 500.
 */
package com.quaberix.flexcoder2.resources;

import java.util.Enumeration;
import java.util.Hashtable;

public final class IdCounter {

    public static IdCounter instance;
    public static int pageSlot = 1;
    public static int itemSlot = 2;
    public static int bindingSlot = 3;
    public static int slotFour = 4;
    public static int slotFive = 5;
    public static int resourceSlot = 6;
    public static int styleSlot = 7;
    public static int markerSlot = 8;
    public static int slotNine = 9;
    public static int dataSourceSlot = 10;
    public int counters[];
    public Hashtable valueMaps[];

    public IdCounter() {
        instance = this;
        counters = new int[500];
        valueMaps = new Hashtable[counters.length];
        for (int i = 0; i < counters.length; i++) {
            counters[i] = 0;
            valueMaps[i] = new Hashtable();
        }
    }

    /**
     * Increments the counter, then registers the new value: with counters[2] at 5, next(2) returns
     * 6 and records 6 in slot 2's map.
     */
    public final int next(int counter) {
        counters[counter] = counters[counter] + 1;
        register(counter, counters[counter]);
        return counters[counter];
    }

    /**
     * Raises the counter when id is larger, so register(2, 9) after 6 makes the next next(2)
     * return 10. Every registered id maps to itself.
     */
    public final void register(int counter, int id) {
        if (counters[counter] < id) {
            counters[counter] = id;
        }
        valueMaps[counter].put(id, id);
    }

    /**
     * Returns the id mapped from oldId, or oldId itself when it was never registered.
     */
    public final int lookup(int counter, int oldId) {
        Hashtable map = valueMaps[counter];
        int id = oldId;
        if (map != null && map.containsKey(oldId)) {
            id = (Integer) map.get(oldId);
        }
        return id;
    }

    /**
     * Maps every known key back to itself and leaves the counter value unchanged.
     */
    public final void resetSlot(int counter) {
        Hashtable map = valueMaps[counter];
        if (map != null) {
            Enumeration keys = map.keys();
            while (keys.hasMoreElements()) {
                int key = (Integer) keys.nextElement();
                map.put(key, key);
            }
        }
    }
}
