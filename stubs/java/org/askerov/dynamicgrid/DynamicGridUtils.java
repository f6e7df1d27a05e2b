package org.askerov.dynamicgrid;

import java.util.List;

/** Stand-in for DynamicGrid's list helper. */
public class DynamicGridUtils {
    /** Moves the item at from to index to; the items between shift by one. */
    public static <T> void reorder(List<T> list, int from, int to) {
        list.add(to, list.remove(from));
    }
}
