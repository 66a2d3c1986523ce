/*
 * Adapter callbacks for removing an item or moving it between positions.
 */
package com.solribex.imagetegif.mategif.helper;

public interface ItemTouchHelperAdapter {

    void onItemDismiss(int position);

    boolean onItemMove(int fromPosition, int toPosition);
}
