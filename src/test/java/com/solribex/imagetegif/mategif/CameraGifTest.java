/*
 * The ShootingCamera shadow replaces Camera in every test here. Each shutter press synchronously
 * delivers a 64 x 48 JPEG through the activity's picture callback. Setup walks from the main
 * screen to the camera screen, then fires surfaceCreated by hand, which opens the shadowed camera
 * and starts its preview. The tests drive the activity's buttons and touch handling, and read its
 * camera, drawingView and list through fields and reflection.
 */
package com.solribex.imagetegif.mategif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.darsh.multipleimageselect.models.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Jobs 4 and 20: the camera screen opened from the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraGifTest.ShootingCamera.class)
public class CameraGifTest {
    private ActivityController<ActivityCameraGif> controller;
    private ActivityCameraGif camera;

    /**
     * The device's part: a shot is a real JPEG, where ShadowCamera hands over no bytes.
     */
    @Implements(Camera.class)
    public static class ShootingCamera extends ShadowCamera {
        @RealObject
        private Camera device;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            TestSupport.bitmap(Color.MAGENTA, 64, 48).compress(Bitmap.CompressFormat.JPEG, 90, bytes);
            jpeg.onPictureTaken(bytes.toByteArray(), device);
        }
    }

    @Before
    public void openFromTheMainScreen() throws Exception {
        ActivityMain main = TestSupport.startApp();
        main.findViewById(R.id.imageCamera).performClick();
        // Follows the intent the main screen started and builds the camera activity from it.
        controller = TestSupport.follow(main, ActivityCameraGif.class);
        camera = controller.get();
        // The device makes the preview's surface.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(camera.surfaceView).getFakeSurfaceHolder();
        // Calls every registered callback, the activity among them, as the device would once the
        // surface exists.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    @Test
    public void shotsGoToTheSpeedScreen() {
        assertTrue(shadowOf(camera.camera).isPreviewing());
        camera.findViewById(R.id.imageCapture).performClick();
        camera.findViewById(R.id.imageCapture).performClick();
        // Still previewing after two shots, because the picture callback restarts the preview each
        // time.
        assertTrue(shadowOf(camera.camera).isPreviewing());
        camera.findViewById(R.id.imageDone).performClick();

        ArrayList<Image> images = TestSupport.follow(camera, ActivitySpeedGif.class).get().listImages;
        assertEquals(2, images.size());
        // Temp files give each shot its own path.
        assertNotEquals(images.get(0).path, images.get(1).path);
        for (Image image : images) {
            // A width of 64 shows that the saved file holds the JPEG bytes the shadow produced.
            assertEquals(64, BitmapFactory.decodeFile(image.path).getWidth());
        }
    }

    @Test
    public void doneWithoutAShotStartsNothing() {
        camera.findViewById(R.id.imageDone).performClick();
        assertNull(shadowOf(camera).getNextStartedActivity());
    }

    @Test
    public void aTapMarksTheFocusSpotUntilFocusingEndsAndLeavingReleasesTheCamera() {
        long now = SystemClock.uptimeMillis();
        // A press at (100, 120) in the surface view's coordinates. The mark keeps these view
        // pixels, not camera units.
        camera.surfaceView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 120, 0));
        assertTrue(ReflectionHelpers.<Boolean>getField(camera.drawingView, "haveTouch"));
        Rect spot = ReflectionHelpers.getField(camera.drawingView, "touchArea");
        assertEquals(100, spot.left);
        assertEquals(120, spot.top);

        Camera device = camera.camera;
        assertTrue(shadowOf(device).hasRequestedAutoFocus());
        // Ending autofocus, successfully here, clears the mark.
        shadowOf(device).invokeAutoFocusCallback(true, device);
        assertFalse(ReflectionHelpers.<Boolean>getField(camera.drawingView, "haveTouch"));

        // Pausing alone releases the camera and clears the field. The held reference is what shows
        // the device was released.
        controller.pause();
        assertNull(camera.camera);
        assertTrue(shadowOf(device).isReleased());
    }
}
