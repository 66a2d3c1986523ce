/*
 * Tests the video-to-GIF screen reached from the main screen's video button, then
 * SeekBarRangerView on its own. Setup registers a 10 s clip with ShadowMediaPlayer so the screen's
 * player can prepare it, answers the video pick with its content Uri and runs what the screen
 * posted. Drags are touch events sent straight to the range view at positions that x() maps from
 * milliseconds, so these tests fix the view's 20 px track insets. The ranger tests then call the
 * setters directly and check the clamped values it reports.
 */
package com.solribex.imagetegif.mategif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.solribex.imagetegif.mategif.helper.Common;
import com.solribex.imagetegif.mategif.view.SeekBarRangerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Jobs 7-8: the video screen opened from the main screen's video pick, then SeekBarRangerView's rules.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoGifTest {
    /**
     * The key under which both the player's media info and the retriever's frames are registered.
     */
    private static final Uri VIDEO = Uri.parse("content://media/external/video/media/5");
    private ActivitySolriBex video;
    private SeekBarRangerView range;

    @Before
    public void openFromThePick() throws Exception {
        // The device's decoder: a 10 s video.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), VIDEO),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        ActivityMain main = TestSupport.startApp();
        main.findViewById(R.id.imageVideo).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(VIDEO));
        video = TestSupport.follow(main, ActivitySolriBex.class).get();
        // Runs the work the screen posted while starting, so the range holds its values before the
        // tests read them.
        shadowOf(Looper.getMainLooper()).idle();
        range = video.videoSliceSeekBar;
    }

    private float x(int ms) {
        // Maps a time to a touch x on a track that starts 20 px in and ends 20 px before the right
        // edge; on a 440 px view, 4000 ms gives 20 + 400 * 4000 / 10000 = 180.
        return 20 + (range.getWidth() - 40f) * ms / 10000;
    }

    /**
     * Down, move and up in one go; which thumb moves depends on where the down lands, so fromMs is
     * given at a thumb's place.
     */
    private void drag(int fromMs, int toMs) {
        long now = SystemClock.uptimeMillis();
        range.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x(fromMs), 10, 0));
        range.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x(toMs), 10, 0));
        range.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x(toMs), 10, 0));
    }

    private void play() {
        // The same button both plays and pauses.
        video.findViewById(R.id.imageViewPlay).performClick();
    }

    @Test
    public void theRangeSpansTheVideoAndItsThumbsFollowDrags() {
        assertEquals("00:00", video.textViewLeft.getText().toString());
        assertEquals("00:10", video.textViewRight.getText().toString());
        // The screen plays at once; play again pauses and frees the thumbs.
        assertTrue(video.videoView.isPlaying());
        play();
        assertFalse(video.videoView.isPlaying());

        drag(0, 4000);
        // Within 50 ms, because touch positions are whole pixels that each span many milliseconds.
        assertEquals(4000, range.getLeftProgress(), 50);
        assertEquals(ActivitySolriBex.getTimeForTrackFormat(range.getLeftProgress(), true), video.textViewLeft.getText().toString());
        // Idles first so that any seek the drag posted has run before the position is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(range.getLeftProgress(), video.videoView.getCurrentPosition());

        // A tenth of the video is the least range.
        drag(10000, 0);
        // Dragging the right thumb all the way to 0 stops it 1000 ms, a tenth of 10 s, past the
        // left thumb at about 4000.
        assertEquals(range.getLeftProgress() + 1000, range.getRightProgress());
        assertEquals(ActivitySolriBex.getTimeForTrackFormat(range.getRightProgress(), true), video.textViewRight.getText().toString());
    }

    @Test
    public void playLocksTheThumbsAndStopsAtTheRightThumb() {
        // Pauses first, because the screen starts playing on its own.
        play();
        // Sets the right thumb to about 6000 ms.
        drag(10000, 6000);
        int right = range.getRightProgress();
        // Playing again locks the thumbs, so the next drag leaves the left one at 0.
        play();
        assertTrue(video.videoView.isPlaying());
        drag(0, 3000);
        assertEquals(0, range.getLeftProgress());

        // Advances the looper's clock past the right thumb's time plus a margin; the screen must
        // pause playback at or after right within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(right + 500));
        assertFalse(video.videoView.isPlaying());
        assertTrue(video.videoView.getCurrentPosition() >= right);
        drag(0, 3000);
        // Once playback has stopped, the thumbs move again.
        assertTrue(range.getLeftProgress() > 0);
    }

    @Test
    public void doneMakesAGifOfTheRangeAndOpensThePlayer() throws Exception {
        play();
        drag(0, 3000);
        // With the left thumb near 3000, this leaves a range of about 3000 to 4000 ms.
        drag(10000, 4000);
        int left = range.getLeftProgress();
        int right = range.getRightProgress();
        List<Integer> expected = new ArrayList<>();
        // The screen is expected to take one frame every 200 ms from left to right inclusive, each
        // with a delay of 20 hundredths; since left and right are read back, the expected count
        // follows the exact thumb values.
        for (int ms = left; ms <= right; ms += 200) {
            // Registered in microseconds, as a long, which is what the retriever's times take.
            ShadowMediaMetadataRetriever.addFrame(video, VIDEO, ms * 1000L, TestSupport.bitmap(Color.CYAN, 40, 40));
            expected.add(20);
        }
        video.findViewById(R.id.imageDone).performClick();
        // The progress overlay shows during the click itself, before the work finishes.
        assertEquals(View.VISIBLE, video.contrainProcess.getVisibility());

        Intent player = TestSupport.waitForStart(video);
        assertEquals(ActivityPlayerGif.class.getName(), player.getComponent().getClassName());
        assertTrue(player.getBooleanExtra("test", false));
        String path = player.getStringExtra("path");
        assertEquals(Common.getDirSave(), new File(path).getParent());
        assertEquals(expected, TestSupport.gifDelays(path));
    }

    @Test
    public void rangerKeepsThumbsInBoundsAndApartAndTellsEveryChange() {
        // Built outside any layout, so it has no size; the setters tested here need none.
        SeekBarRangerView view = new SeekBarRangerView(video, null);
        List<Integer> told = new ArrayList<>();
        view.setSeekBarChangeListener((left, right) -> told.addAll(Arrays.asList(left, right)));
        view.setMaxValue(1000);
        view.setRightProgress(2000);
        view.setProgressMinDiff(100);
        view.setLeftProgress(-5);
        view.setLeftProgress(950);
        view.setRightProgress(0);
        // Four reports, one per progress setter: 2000 capped at max 1000, -5 raised to 0, 950 held
        // 100 below right as 900, right 0 pushed up to left + 100 and capped at 1000. A value that
        // was clamped or unchanged is still reported, while setMaxValue and setProgressMinDiff
        // report nothing.
        assertEquals(Arrays.asList(0, 1000, 0, 1000, 900, 1000, 900, 1000), told);
    }

    @Test
    public void rangerMarksThePlayingPositionUntilRemoved() {
        SeekBarRangerView view = new SeekBarRangerView(video, null);
        view.setMaxValue(1000);
        view.setRightProgress(1000);
        // Laid out by hand to 440 px, since the view has no parent.
        view.layout(0, 0, 440, 60);
        // 250 of 1000 on a 440 px view with 20 px insets gives 20 + 400 * 0.25 = 120, the column
        // checked next.
        view.videoPlayingProgress(250);
        assertTrue(markerColumns(view).contains(120));
        view.removeVideoStatusThumb();
        assertTrue(markerColumns(view).isEmpty());
    }

    private static List<Integer> markerColumns(View view) {
        // Draws the view into a bitmap of its own size and collects the columns whose top-row
        // pixel is exactly the marker colour, so partly covered edge pixels don't count.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        List<Integer> columns = new ArrayList<>();
        for (int x = 0; x < bitmap.getWidth(); x++) {
            if (bitmap.getPixel(x, 0) == 0xFFD32F2F) {
                columns.add(x);
            }
        }
        return columns;
    }
}
