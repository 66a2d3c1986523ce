/*
 * Lets the user reorder, add and delete picked images in a three-column grid, then encodes them
 * into one GIF. The image list arrives as the "images" parcelable extra and is handed to the
 * adapter. Drag-to-reorder goes through an ItemTouchHelper whose callback wraps the same adapter,
 * and the activity starts a drag whenever the adapter calls onStartDrag. Adding opens the album
 * picker and appends its result, and tapping an item either asks to delete it or records its
 * position for the edit result. Done decodes every path and passes the bitmaps to GifMaker on the
 * calling thread.
 */
package com.solribex.imagetegif.mategif;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.solribex.imagetegif.mategif.adapter.AdapterImageArrange;
import com.solribex.imagetegif.mategif.gifhelper.GifMaker;
import com.solribex.imagetegif.mategif.helper.OnStartDragListener;
import com.solribex.imagetegif.mategif.helper.SimpleItemTouchHelperCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ActivityImageGif extends AppCompatActivity implements OnStartDragListener, AdapterImageArrange.ImageArrangeListener {
    /**
     * Built on listImage; later additions, deletions and edits all go through
     * adapterImageArrange.getListImage().
     */
    AdapterImageArrange adapterImageArrange;
    private ItemTouchHelper mItemTouchHelper;
    ArrayList<Image> listImage;
    /**
     * Request code whose result replaces the path of the image at position.
     */
    static final int EditResultCode = 1432;
    RecyclerView recyclerView;
    /**
     * Index of the item last tapped for editing, read back when the EditResultCode result arrives.
     */
    int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arrange);
        // The list comes from the launching intent and is the one given to the adapter below.
        listImage = getIntent().getParcelableArrayListExtra("images");
        findViewById();
        initView();
    }

    void findViewById() {
        // The activity serves as context, drag listener and item click listener.
        adapterImageArrange = new AdapterImageArrange(this, listImage, this, this);
        recyclerView = (RecyclerView) findViewById(R.id.recycleViewArrange);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapterImageArrange);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        // The callback gets the adapter so that drag moves in the grid are applied through it.
        ItemTouchHelper.Callback callback =
                new SimpleItemTouchHelperCallback(adapterImageArrange);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);

        findViewById(R.id.imageAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addImage();
            }
        });
        findViewById(R.id.imageDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beginCreateGif();
            }
        });
    }

    void initView() {
    }


    void addImage() {
        Intent intent = new Intent(this, AlbumSelectActivity.class);
        // Up to 10000 images may be picked; the result returns under request code 2000.
        intent.putExtra("limit", 10000);
        startActivityForResult(intent, 2000);
    }

    void beginSlideShow(){

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2000 is the picker request from addImage; a null intent is ignored.
        if (requestCode == 2000 && resultCode == RESULT_OK && data != null) {

            ArrayList<Image> images = data.getParcelableArrayListExtra("images");
            // Picked images are appended after the existing ones, and the whole grid is redrawn.
            adapterImageArrange.getListImage().addAll(images);
            adapterImageArrange.notifyDataSetChanged();
        }
        // The image at the saved position keeps its place in the list and only gets the new path
        // from the "bitmap" string extra.
        if (requestCode == EditResultCode && resultCode == RESULT_OK) {
            BitmapFactory.Options options = new BitmapFactory.
                    Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            String mPath = data.getExtras().getString("bitmap");
            Image image = adapterImageArrange.getListImage().get(position);
            image.path = mPath;
            adapterImageArrange.notifyDataSetChanged();
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onClick(final int position, int type) {
        // Type 0 from the adapter means delete; any other value selects the item for editing.
        if (type == 0) {

            showConfirmDelete(position);
        } else {
            this.position = position;
            gotoEditImage();
        }
    }

    void gotoEditImage() {
    }

    /**
     * The position is captured as final, so Yes removes the index that was tapped when the dialog
     * opened.
     */
    void showConfirmDelete(final int position) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Delete");
        alertDialogBuilder.setMessage("Are you sure delete this image?");
        alertDialogBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        adapterImageArrange.getListImage().remove(position);
                        adapterImageArrange.notifyDataSetChanged();
                    }
                });

        alertDialogBuilder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Frames follow the order of listImage, one bitmap per path that decodes.
     */
    void beginCreateGif() {
        List<Bitmap> listBitmap = new ArrayList<>();
        for (int i = 0; i < listImage.size(); i++) {
            Bitmap bitmap = BitmapFactory.decodeFile(listImage.get(i).path);
            // A file that is gone or can't be decoded gives null and is left out.
            if (bitmap == null)
                continue;
            // Each bitmap is marked as having transparency before it reaches the encoder.
            bitmap.setHasAlpha(true);

            listBitmap.add(bitmap);
        }
        // Start and end times are logged around encoding so its duration can be read from the log.
        long startAt = System.currentTimeMillis();
        Log.d("AAAA", "AAAA " + startAt);
        File sd = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String path = sd.toString();
        // Output is Pictures/video/gif.gif in public external storage, so every run targets the
        // same file name.
        File dir = new File(path + "/" + "video");
        File desFile = new File(dir, "gif" + ".gif");

        // Only the argument 2 is passed here, while ActivitySpeedGif also passes a frame interval.
        GifMaker gifMaker = new GifMaker(2);
        gifMaker.setOnGifListener(new GifMaker.OnGifListener() {
            @Override
            public void onMake(int current, int max) {
                Log.d("AAAA", "AAAA " + current + "/" + max);
            }

            @Override
            public void onPreloadImage(long c, long max) {

            }
        });
        try {
            // makeGif runs synchronously on this thread; its boolean is only logged, and only an
            // IOException shows the toast.
            boolean result=gifMaker.makeGif(listBitmap, desFile.getAbsolutePath());
            Log.d("AAAA", "AAAA " + result);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Can't create gif", Toast.LENGTH_SHORT).show();
        }
        long after = System.currentTimeMillis();
        Log.d("AAAA", "AAAA " + after);
    }

}
