/*
 * Each test starts the app through TestSupport and checks the main screen's four entries and the
 * results they receive. click presses a view, drops the next entry from the started-activity
 * queue, and returns the next entry from the for-result queue. The tests check that entry's intent
 * and request code.
 */
package com.solribex.imagetegif.mategif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Jobs 1-6: the main screen as the launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private ActivityMain main;

    @Before
    public void start() throws Exception {
        main = TestSupport.startApp();
    }

    private ShadowActivity.IntentForResult click(int id) {
        main.findViewById(id).performClick();
        shadowOf(main).getNextStartedActivity();
        return shadowOf(main).getNextStartedActivityForResult();
    }

    @Test
    public void eachEntryStartsItsScreen() {
        ShadowActivity.IntentForResult video = click(R.id.imageVideo);
        // Video picking goes through a chooser with request code 100 that wraps a GET_CONTENT for
        // any video type.
        assertEquals(100, video.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, video.intent.getAction());
        Intent pick = video.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("video/*", pick.getType());

        ShadowActivity.IntentForResult picker = click(R.id.imageGallery);
        // The gallery uses the multiple-image picker under request code 2000, with a limit of
        // 10000 images.
        assertEquals(2000, picker.requestCode);
        assertEquals(AlbumSelectActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(10000, picker.intent.getIntExtra("limit", 0));

        assertEquals(ActivityCameraGif.class.getName(), click(R.id.imageCamera).intent.getComponent().getClassName());
        assertEquals(ActivityMyGif.class.getName(), click(R.id.imageMyGif).intent.getComponent().getClassName());
    }

    @Test
    public void pickedImagesOpenTheSpeedScreen() {
        Intent picker = click(R.id.imageGallery).intent;
        ArrayList<Image> images = new ArrayList<>(Arrays.asList(new Image("/a.png"), new Image("/b.png")));
        // Returns two paths as the picker would. The main screen forwards them unchanged and in
        // order to ActivitySpeedGif.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("images", images));

        Intent speed = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivitySpeedGif.class.getName(), speed.getComponent().getClassName());
        ArrayList<Image> passed = speed.getParcelableArrayListExtra("images");
        assertEquals(2, passed.size());
        assertEquals("/a.png", passed.get(0).path);
        assertEquals("/b.png", passed.get(1).path);
    }

    @Test
    public void pickedVideoOpensTheVideoScreen() {
        Uri uri = Uri.parse("content://media/external/video/media/7");
        // A result carrying only a data URI; the video screen receives that same URI as its data.
        shadowOf(main).receiveResult(click(R.id.imageVideo).intent, Activity.RESULT_OK, new Intent().setData(uri));

        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivitySolriBex.class.getName(), video.getComponent().getClassName());
        assertEquals(uri, video.getData());
    }

    @Test
    public void cancelledPicksStartNothing() {
        // Cancelled results with null data; neither one starts a screen.
        shadowOf(main).receiveResult(click(R.id.imageVideo).intent, Activity.RESULT_CANCELED, null);
        shadowOf(main).receiveResult(click(R.id.imageGallery).intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void backClosesTheScreen() {
        // Back on the main screen finishes it and opens nothing.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
