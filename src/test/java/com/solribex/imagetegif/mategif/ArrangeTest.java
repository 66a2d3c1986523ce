/*
 * Each test starts from a fresh ActivityImageGif holding red, green and blue images made by
 * TestSupport. It reads the activity's grid and image list, and gets its ItemTouchHelper callback
 * by reflection. Moves and swipes are driven by calling that callback directly, as the helper
 * would. paths() reads the activity's list back, so order is checked on the data and not only on
 * screen. Deletes go through the item's button and its AlertDialog, and Done is checked through
 * the written GIF's frame count.
 */
package com.solribex.imagetegif.mategif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.darsh.multipleimageselect.models.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Jobs 12-15: the arrange screen opened by an intent with three images.
 */
@RunWith(RobolectricTestRunner.class)
public class ArrangeTest {
    private ActivityImageGif arrange;
    private RecyclerView grid;
    private ItemTouchHelper.Callback callback;
    private String red, green, blue;

    @Before
    public void open() throws Exception {
        red = TestSupport.image("red", Color.RED);
        green = TestSupport.image("green", Color.GREEN);
        blue = TestSupport.image("blue", Color.BLUE);
        ArrayList<Image> images = new ArrayList<>(Arrays.asList(new Image(red), new Image(green), new Image(blue)));
        Intent intent = new Intent().putParcelableArrayListExtra("images", images);
        arrange = Robolectric.buildActivity(ActivityImageGif.class, intent).setup().get();
        // Runs posted work so the grid has laid out and its view holders exist before any lookup.
        shadowOf(Looper.getMainLooper()).idle();
        grid = arrange.recyclerView;
        // This is the callback object the activity's own helper uses, so calls on it reach the
        // adapter exactly as real gestures would.
        callback = ReflectionHelpers.getField(ReflectionHelpers.getField(arrange, "mItemTouchHelper"), "mCallback");
    }

    private RecyclerView.ViewHolder holder(int position) {
        // Returns null for a position that is not laid out, so tests idle the looper after changes
        // before calling it.
        return grid.findViewHolderForAdapterPosition(position);
    }

    private List<String> paths() {
        List<String> paths = new ArrayList<>();
        for (Image image : arrange.listImage) {
            paths.add(image.path);
        }
        return paths;
    }

    private void delete(int position, int button) {
        holder(position).itemView.findViewById(R.id.buttonDelete).performClick();
        // Takes the most recent dialog, the one this click raised, and presses the given button.
        // Idling afterwards lets the grid rebind to the new list.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gridShowsTheImagesInThreeColumnsAndMovesAndSwipesThem() {
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(3, grid.getChildCount());

        // A long press picks the image up for a drag; all four directions move it.
        holder(0).itemView.findViewById(R.id.imageView).performLongClick();
        assertEquals(Color.LTGRAY, ((ColorDrawable) holder(0).itemView.getBackground()).getColor());
        // The drag flags sit above bit 16, so the shift drops the swipe flags.
        int dragFlags = callback.getMovementFlags(grid, holder(0)) >> 16;
        assertEquals(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, dragFlags);

        // Moving 0 onto 1 swaps the first two paths.
        callback.onMove(grid, holder(0), holder(1));
        assertEquals(Arrays.asList(green, red, blue), paths());
        // The swipe removes blue from the list.
        callback.onSwiped(holder(2), ItemTouchHelper.END);
        assertEquals(Arrays.asList(green, red), paths());
    }

    @Test
    public void deleteAsksFirstAndRemovesThatImageAlsoAfterAMove() {
        // Cancelling the dialog keeps all three images.
        delete(2, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList(red, green, blue), paths());

        // After red and green swap, deleting position 0 removes green. The delete follows the
        // item's current position, not the one it was first bound at.
        callback.onMove(grid, holder(0), holder(1));
        shadowOf(Looper.getMainLooper()).idle();
        delete(0, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(red, blue), paths());
    }

    @Test
    public void pickedImagesAreAppendedAndOneDraggedUpARowGoesBeforeTheRest() throws Exception {
        arrange.findViewById(R.id.imageAdd).performClick();
        String white = TestSupport.image("white", Color.WHITE);
        // Answers the picker started by the add button with one white image, which is appended
        // after the three.
        shadowOf(arrange).receiveResult(shadowOf(arrange).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("images", new ArrayList<>(Arrays.asList(new Image(white)))));
        assertEquals(Arrays.asList(red, green, blue, white), paths());

        shadowOf(Looper.getMainLooper()).idle();
        // Moving position 3 onto 0 puts white first and shifts the others down by one, rather than
        // swapping white and red.
        callback.onMove(grid, holder(3), holder(0));
        assertEquals(Arrays.asList(white, red, green, blue), paths());
    }

    @Test
    public void doneWritesEveryImageInOrderIntoOneGifAndSkipsOneThatIsGone() throws Exception {
        arrange.findViewById(R.id.imageDone).performClick();
        // Done writes to this same file each time, so the second check reads the new GIF.
        File gif = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "video/gif.gif");
        // The number of delays read back is the frame count: one per image.
        assertEquals(3, TestSupport.gifDelays(gif.getPath()).size());

        // With blue's file gone, the next GIF has two frames; the missing image is skipped rather
        // than failing the write.
        assertTrue(new File(blue).delete());
        arrange.findViewById(R.id.imageDone).performClick();
        assertEquals(2, TestSupport.gifDelays(gif.getPath()).size());
    }
}
