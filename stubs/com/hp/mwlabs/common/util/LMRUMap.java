/*
 * Stand-in for the platform's least/most recently used map, which is not in this project: a map
 * whose entries can be walked from the least or the most recently used one.
 */
package com.hp.mwlabs.common.util;

import java.util.Map;

public interface LMRUMap extends Map {

    interface Entry {
        Object getKey();

        Object getValue();
    }

    Entry getLruEntry();

    Entry getNextLruEntry(Entry entry);

    Entry getMruEntry();

    Entry getNextMruEntry(Entry entry);

    Entry removeLruEntry();
}
