/*
 * View holder hooks called when an item is selected and later cleared.
 */
package com.solribex.imagetegif.mategif.helper;

public interface ItemTouchHelperViewHolder {
    void onItemSelected();

    void onItemClear();
}
