/*
 * Drives the speed screen as a user would: setup opens the main screen, taps the gallery button,
 * answers the picker with three one-colour frames and one missing file, follows the screen that
 * starts and waits until its loading overlay is gone. The tests then read the screen's fields
 * (listBitmaps, bitmapIndex, seekBar, recycleViewImage) directly, so those names are part of what
 * is tested. The last two tests call GifMaker with no screen at all and record its progress
 * callbacks in made and loaded, which JUnit builds afresh for each test because it makes a new
 * instance per test method.
 */
package com.solribex.imagetegif.mategif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;

import com.darsh.multipleimageselect.models.Image;
import com.solribex.imagetegif.mategif.gifhelper.GifMaker;
import com.solribex.imagetegif.mategif.helper.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Jobs 9-11: the speed screen opened from the main screen's picker, then GifMaker's own rules.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedGifTest {
    private ActivityController<ActivitySpeedGif> speedScreen;
    private ActivitySpeedGif speed;
    /**
     * Flattened (current, total) pairs from onMake, in call order.
     */
    private final List<Integer> made = new ArrayList<>();
    /**
     * Flattened (current, total) pairs from onPreloadImage, in call order.
     */
    private final List<Long> loaded = new ArrayList<>();

    @Before
    public void openFromThePicker() throws Exception {
        ActivityMain main = TestSupport.startApp();
        // The click starts the picker, whose start intent is read back below so the result can be
        // delivered to it.
        main.findViewById(R.id.imageGallery).performClick();
        ArrayList<Image> images = new ArrayList<>();
        for (int color : new int[]{Color.RED, Color.GREEN, Color.BLUE}) {
            // Each file is named from its colour int, so the three names differ.
            images.add(new Image(TestSupport.image("frame" + color, color)));
        }
        // A picked file that is gone by the time the screen loads it.
        images.add(new Image(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png").getPath()));
        // Delivering RESULT_OK with the list under "images" is what makes the main screen start
        // the speed screen; follow fails the test if it doesn't.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("images", images));
        speedScreen = TestSupport.follow(main, ActivitySpeedGif.class);
        speed = speedScreen.get();
        // Loading runs on the app's own threads, and the overlay going GONE is taken as its end,
        // so the tests below see the final list.
        TestSupport.waitFor(() -> speed.contrainProcess.getVisibility() == View.GONE);
    }

    private int shownColor() {
        // Pixel (0, 0) is enough because every frame is a single colour.
        return ((BitmapDrawable) speed.imageView.getDrawable()).getBitmap().getPixel(0, 0);
    }

    private View thumbnail(int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, and
        // this then throws, so callers wait for the child count first.
        return speed.recycleViewImage.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void framesLoadInOrderAndThePreviewLoopsAtTheChosenSpeedAlsoAfterLeavingTheScreen() throws Exception {
        // Three, not four: the missing gone.png is dropped rather than failing the whole load.
        assertEquals(3, speed.listBitmaps.size());
        assertEquals("100%", speed.textViewProcess.getText().toString());
        assertEquals(3, speed.recycleViewImage.getAdapter().getItemCount());
        assertEquals(Color.RED, shownColor());

        // Progress 3 shows as X4, a multiplier of progress + 1, which is also the divisor in the
        // done test's 500 / (1 + 1).
        speed.seekBar.setProgress(3);
        assertEquals("X4", speed.textViewTimeSpeed.getText().toString());
        TestSupport.waitFor(() -> speed.bitmapIndex == 1);
        assertEquals(Color.GREEN, shownColor());
        // Only the thumbnail of the frame now shown has its overlay visible.
        assertEquals(View.VISIBLE, thumbnail(1).findViewById(R.id.imageViewOverlaySpeed).getVisibility());
        assertEquals(View.INVISIBLE, thumbnail(0).findViewById(R.id.imageViewOverlaySpeed).getVisibility());
        TestSupport.waitFor(() -> speed.bitmapIndex == 2);
        // After index 2 it wraps back to 0, so the preview loops.
        TestSupport.waitFor(() -> speed.bitmapIndex == 0);
        assertEquals(Color.RED, shownColor());

        // Pausing and resuming must leave the frame timer running; if index 1 never comes back,
        // waitFor fails the test after 30 s.
        speedScreen.pause().resume();
        TestSupport.waitFor(() -> speed.bitmapIndex == 1);
    }

    @Test
    public void tappingAThumbnailRemovesThatFrameButNeverTheLast() throws Exception {
        // Kept by identity: removing a frame must shift the later ones down, not copy or reload
        // them.
        Bitmap last = speed.listBitmaps.get(2);
        // The removal happens during the click itself, so the size is checked without waiting.
        thumbnail(1).findViewById(R.id.imageView).performClick();
        assertEquals(2, speed.listBitmaps.size());
        assertSame(last, speed.listBitmaps.get(1));

        // Waits for the RecyclerView to lay out again before position 0 is looked up.
        TestSupport.waitFor(() -> speed.recycleViewImage.getChildCount() == 2);
        thumbnail(0).findViewById(R.id.imageView).performClick();
        TestSupport.waitFor(() -> speed.recycleViewImage.getChildCount() == 1);
        // With one frame left the tap is ignored, so the list still holds only the last frame.
        thumbnail(0).findViewById(R.id.imageView).performClick();
        assertEquals(Arrays.asList(last), speed.listBitmaps);
    }

    @Test
    public void doneWritesTheFramesLeftAtThatSpeedAndOpensThePlayer() throws Exception {
        // Removes one of the three frames so that two are written, giving two delays.
        thumbnail(0).findViewById(R.id.imageView).performClick();
        // Progress 1 is speed X2.
        speed.seekBar.setProgress(1);
        speed.findViewById(R.id.imageDone).performClick();

        // Writing the GIF runs in the background; the player being started is the sign that it
        // finished.
        Intent player = TestSupport.waitForStart(speed);
        assertEquals(ActivityPlayerGif.class.getName(), player.getComponent().getClassName());
        assertTrue(player.getBooleanExtra("test", false));
        String path = player.getStringExtra("path");
        // The GIF is saved directly in Common.getDirSave(), not in a subfolder.
        assertEquals(Common.getDirSave(), new File(path).getParent());
        // 500 / (1 + 1) ms a frame, in hundredths of a second.
        assertEquals(Arrays.asList(25, 25), TestSupport.gifDelays(path));
    }

    /**
     * Registers a listener that appends both arguments of each callback to made or loaded, and
     * returns the same GifMaker so the call can chain.
     */
    private GifMaker listening(GifMaker gifMaker) {
        gifMaker.setOnGifListener(new GifMaker.OnGifListener() {
            @Override
            public void onMake(int current, int total) {
                made.add(current);
                made.add(total);
            }

            @Override
            public void onPreloadImage(long current, long total) {
                loaded.add(current);
                loaded.add(total);
            }
        });
        return gifMaker;
    }

    @Test
    public void gifMakerScalesEveryFrameToTheFirstOneDividedAndShowsEach500msByDefault() throws Exception {
        // The folders new/folder don't exist yet, so makeGif returning true and the file being
        // readable show it creates them.
        String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "new/folder/out.gif").getPath();
        List<Bitmap> bitmaps = Arrays.asList(TestSupport.bitmap(Color.RED, 40, 30), TestSupport.bitmap(Color.BLUE, 80, 10));

        assertTrue(listening(new GifMaker(2)).makeGif(bitmaps, path));
        // 50 hundredths is the default of 500 ms a frame.
        assertEquals(Arrays.asList(50, 50), TestSupport.gifDelays(path));
        // 40x30 divided by the 2 passed to the constructor gives 20x15, and the second frame,
        // 80x10, is brought to that same size rather than kept in proportion.
        assertEquals(Arrays.asList(20, 15, 20, 15), TestSupport.gifSizes(path));
        // onMake reports (0, 2) and then (1, 2): a zero-based frame index and the total, once per
        // frame.
        assertEquals(Arrays.asList(0, 2, 1, 2), made);
    }

    @Test
    public void gifMakerTakesAVideoFrameEveryStepAndFailsWithoutAny() throws Exception {
        Uri video = Uri.parse("content://media/external/video/media/3");
        // Frames at 1000, 1100 and 1200 ms, registered in microseconds as MediaMetadataRetriever
        // times are.
        for (long ms = 1000; ms <= 1200; ms += 100) {
            ShadowMediaMetadataRetriever.addFrame(RuntimeEnvironment.getApplication(), video, ms * 1000, TestSupport.bitmap(Color.GRAY, 20, 20));
        }
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "video.gif");
        // From 1000 to 1200 ms in 100 ms steps, end included, gives three frames, each shown 100
        // ms, that is 10 hundredths.
        listening(new GifMaker(2)).makeGifFromVideo(RuntimeEnvironment.getApplication(), video, 1000, 1200, 100, out.getPath());
        assertEquals(Arrays.asList(10, 10, 10), TestSupport.gifDelays(out.getPath()));
        // onPreloadImage counts from one: (1, 3), (2, 3), (3, 3).
        assertEquals(Arrays.asList(1L, 3L, 2L, 3L, 3L, 3L), loaded);

        File none = new File(RuntimeEnvironment.getApplication().getCacheDir(), "none.gif");
        try {
            // No frame is registered between 5000 and 6000 ms, so the call must throw IOException
            // and leave no file behind.
            new GifMaker(2).makeGifFromVideo(RuntimeEnvironment.getApplication(), video, 5000, 6000, 100, none.getPath());
            fail("no frame must throw");
        } catch (IOException expected) {
            assertFalse(none.exists());
        }
    }
}
