/*
 * Listener told which RecyclerView row should begin a drag.
 */
package com.solribex.imagetegif.mategif.helper;

import android.support.v7.widget.RecyclerView;

public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
