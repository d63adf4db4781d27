package net.teltara.launcher;

/**
 * This interface defines a simple listener whose onRearrange() method
 * gets called when the contents of a Rearrange have been rearranged
 * by the user and clients may want to save the current child order.
 */

public interface RearrangeListener {

    /**
     * Called after the user moves an item from oldIndex to newIndex.
     */
    public abstract void onRearrange(int oldIndex, int newIndex);

}
