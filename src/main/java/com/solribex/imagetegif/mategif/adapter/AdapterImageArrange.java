/*
 * Shows the chosen images in a RecyclerView with Glide thumbnails and lets the user drag or swipe
 * them by changing the list it was given. A long press on an image asks the drag listener to start
 * a drag. Taps on the image or the edit button, and taps on delete, go to ImageArrangeListener
 * with the holder's current adapter position and a type code. The list is stored by reference, so
 * moves and removals change the caller's list, which getListImage returns.
 */
package com.solribex.imagetegif.mategif.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.darsh.multipleimageselect.models.Image;
import com.solribex.imagetegif.mategif.R;
import com.solribex.imagetegif.mategif.helper.ItemTouchHelperAdapter;
import com.solribex.imagetegif.mategif.helper.ItemTouchHelperViewHolder;
import com.solribex.imagetegif.mategif.helper.OnStartDragListener;

import java.util.List;

public class AdapterImageArrange extends RecyclerView.Adapter<AdapterImageArrange.ItemViewHolder> implements ItemTouchHelperAdapter {

    Context context;
    /**
     * This is the same list object the caller passed in, not a copy.
     */
    private List<Image> listImage;
    private OnStartDragListener mDragStartListener;
    private ImageArrangeListener imageArrangeListener;

    public AdapterImageArrange(Context context, List<Image> listImage, OnStartDragListener dragListener, ImageArrangeListener listener) {
        this.context = context;
        this.listImage = listImage;
        this.mDragStartListener = dragListener;
        this.imageArrangeListener = listener;
    }


    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_item_arrange, parent, false);
        ItemViewHolder itemViewHolder = new ItemViewHolder(view);
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        // Each bind loads the path at that position, centre-cropped, with the placeholder shown
        // while Glide loads.
        Glide.with(context)
                .load(listImage.get(position).path)
                .placeholder(R.drawable.placeholder)
                .centerCrop()
                .into(holder.imageView);

        // Returning false leaves the long click unconsumed; the drag is started through the
        // listener, not by this return value.
        holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                mDragStartListener.onStartDrag(holder);
                return false;
            }
        });

        // A tap on the image reports the same edit type as the edit button. getAdapterPosition
        // gives RecyclerView.NO_POSITION (-1) for a holder being removed, and that value is passed
        // on unchanged.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // type 1: edit
                imageArrangeListener.onClick(holder.getAdapterPosition(), 1);
            }
        });

        // The click listeners read the adapter position when clicked instead, since a drag or a
        // swipe moves holders without binding them again.
        holder.setPosition(position);
    }

    @Override
    public void onItemDismiss(int position) {
        // Removes the item from the shared list and animates only that row, and later rows shift
        // down by one.
        listImage.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // The item is taken out and put back at its new slot, as notifyItemMoved shows it, also
        // when a drag across a row of the grid moves it by several slots at once.
        listImage.add(toPosition, listImage.remove(fromPosition));
        // For example, moving 0 to 2 in [A, B, C, D] removes A and inserts it at index 2, giving
        // [B, C, A, D].
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public int getItemCount() {
        return listImage.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        public final ImageView imageView;
        public final ImageView imageEdit;
        public final ImageView imageDelete;
        Image image;
        /**
         * Set on each bind; the delete handler only logs it.
         */
        int position;

        public ItemViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            imageEdit = (ImageView) itemView.findViewById(R.id.buttonEdit);
            imageDelete = (ImageView) itemView.findViewById(R.id.buttonDelete);
            // Each listener is attached once per holder and looks up the position at tap time, so
            // recycled holders work without new listeners.
            setUpListener();
        }

        void setUpListener() {
            imageEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    imageArrangeListener.onClick(getAdapterPosition(), 1);
                }
            });

            imageDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("AAAA", "AAAA " + position);
                    // type 0: delete
                    imageArrangeListener.onClick(getAdapterPosition(), 0);
                }
            });
        }

        @Override
        public void onItemSelected() {
            // Marks the row in light grey until onItemClear resets it.
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            // A transparent background clears the selection highlight.
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        void setImage(Image image) {
            this.image = image;
        }

        void setPosition(int position) {
            this.position = position;
        }
    }

    public interface ImageArrangeListener {
        void onClick(int index, int type);
    }


    /**
     * Returns the live list, with every move and removal applied.
     */
    public List<Image> getListImage() {
        return listImage;
    }
}
