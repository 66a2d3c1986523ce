/*
 * Lists saved GIFs in a RecyclerView, and each row decodes its file into an animated GifDrawable.
 * A tap reports that row's GifSave to an optional OnItemClickListener.
 */
package com.solribex.imagetegif.mategif.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solribex.imagetegif.mategif.R;
import com.solribex.imagetegif.mategif.objects.GifSave;

import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class AdapterMyGif extends RecyclerView.Adapter<AdapterMyGif.ItemViewHolder> {
    List<GifSave> listGifSave;
    Context context;
    LayoutInflater layoutInflater;
    /**
     * This may stay null, and the click handler checks for that before calling it.
     */
    OnItemClickListener onItemClickListener;

    public AdapterMyGif(Context ctx, List<GifSave> listGifSave){
        context = ctx;
        layoutInflater = LayoutInflater.from(ctx);
        this.listGifSave = listGifSave;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_item_my_gif, parent, false);
        ItemViewHolder itemViewHolder = new ItemViewHolder(view);
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // The holder keeps this GifSave, so a later tap reports the item the row shows.
        GifSave gifSave = listGifSave.get(position);
        holder.setGifSave(gifSave);
    }

    @Override
    public int getItemCount() {
        return listGifSave.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        public final GifImageView imageView;
        private GifSave gifSave;

        public ItemViewHolder(View itemView) {
            super(itemView);
            imageView = (GifImageView) itemView.findViewById(R.id.gifImageView);
            // Attached once per holder. It reads the listener and gifSave at tap time, so a
            // listener set after rows exist still takes effect.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(onItemClickListener!=null){
                        onItemClickListener.OnItemClick(gifSave);
                    }
                }
            });
        }

        public void setGifSave(GifSave gifSave) {
            this.gifSave = gifSave;
            try {
                // A new drawable is decoded on every bind. If decoding throws, the trace is
                // printed and the row shows the placeholder, not the GIF its view held before.
                GifDrawable gifFromPath = new GifDrawable(gifSave.file.getAbsolutePath());
                imageView.setImageDrawable(gifFromPath);
            } catch (Exception e) {
                e.printStackTrace();
                imageView.setImageResource(R.drawable.placeholder);
            }

        }
    }

    public List<GifSave> getListGifSave() {
        return listGifSave;
    }

    /**
     * Only swaps the reference, and rows already shown keep their drawables until RecyclerView
     * binds them again.
     */
    public void setListGifSave(List<GifSave> listGifSave) {
        this.listGifSave = listGifSave;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    public   interface OnItemClickListener{
        void OnItemClick(GifSave gifSave);
    }

}
