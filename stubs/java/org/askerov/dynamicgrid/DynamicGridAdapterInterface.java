package org.askerov.dynamicgrid;

/** Stand-in for DynamicGrid's adapter contract: which cells move, the column count, and the move. */
public interface DynamicGridAdapterInterface {
    /** Moves the item at originalPosition to newPosition. */
    void reorderItems(int originalPosition, int newPosition);

    int getColumnCount();

    boolean canReorder(int position);
}
