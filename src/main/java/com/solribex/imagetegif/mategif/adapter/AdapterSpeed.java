/*
 * Shows a list of bitmaps, marks the one at index with an overlay, and reports taps by position.
 * The list and the index are set from outside, and setIndex redraws every row so only the new
 * index shows the overlay.
 */
package com.solribex.imagetegif.mategif.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solribex.imagetegif.mategif.R;

import java.util.List;

public class AdapterSpeed extends RecyclerView.Adapter<AdapterSpeed.ItemViewHolder> {
    List<Bitmap> listBitmap;
    Context context;
    LayoutInflater layoutInflater;
    OnItemClickListener onItemClickListener;

    /**
     * -1 matches no position, so no overlay shows until setIndex is called.
     */
    int index = -1;

    public AdapterSpeed(Context ctx){
        context = ctx;
        layoutInflater = LayoutInflater.from(ctx);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_item_speed, parent, false);
        ItemViewHolder itemViewHolder = new ItemViewHolder(view);
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.setPosition(position);
    }

    @Override
    public int getItemCount() {
        // Before setListBitmap is called, the adapter reports no items instead of reading a null
        // list.
        return listBitmap != null ? listBitmap.size() : 0;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setListBitmap(List<Bitmap> listBitmap) {
        // Sends no notify; rows change on their next bind, such as the one setIndex triggers.
        this.listBitmap = listBitmap;
    }


    public void setIndex(int index) {
        this.index = index;
        // The full refresh rebinds each visible row, which moves the overlay from the old index to
        // the new one.
        notifyDataSetChanged();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder{
        ImageView imageView;
        ImageView imageViewRemove;
        ImageView imageViewOverlaySpeed;
        int position;



        public ItemViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            imageViewRemove = (ImageView) itemView.findViewById(R.id.imageViewRemove);
            imageViewOverlaySpeed = (ImageView) itemView.findViewById(R.id.imageViewOverlaySpeed);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the position stored at the last bind.
                    onItemClickListener.OnItemClick(position);
                }
            });
        }

        void setPosition(int position){
            this.position = position;
            // INVISIBLE hides the overlay but keeps its space in the layout.
            imageViewOverlaySpeed.setVisibility(index == position ? View.VISIBLE : View.INVISIBLE);
            imageView.setImageBitmap(listBitmap.get(position));
        }




    }

    public   interface OnItemClickListener{
        void OnItemClick(int index);
    }


}
