/*
 * Keeps the camera preview on the SurfaceView, writes each shot's JPEG bytes to a temp file in the
 * cache directory, and collects the paths in shooting order. The camera field is shared by every
 * step. surfaceCreated opens the camera and starts the preview. onPause and surfaceDestroyed both
 * release it, so focusing and shooting first check for null. A tap turns the view point into a
 * camera focus area and starts autofocus. Done passes the collected list under the "images" extra.
 */
package com.solribex.imagetegif.mategif;

import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.darsh.multipleimageselect.models.Image;
import com.solribex.imagetegif.mategif.util.DrawingView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Camera preview that takes a shot on each shutter press. A tap focuses there and DrawingView
 * marks the spot. Done hands the shots to ActivitySpeedGif.
 */
public class ActivityCameraGif extends AppCompatActivity implements SurfaceHolder.Callback {
    SurfaceView surfaceView;
    DrawingView drawingView;
    Camera camera;
    /**
     * Shots in the order they were taken. Starting the next screen does not clear this list, so a
     * later Done passes the earlier shots again along with any new ones.
     */
    ArrayList<Image> listImages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_gif);
        // Must run after setContentView, or the view lookups here return null.
        findViewById();
    }

    void findViewById() {
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        drawingView = (DrawingView) findViewById(R.id.drawingView);
        // The camera is opened only once this callback reports surfaceCreated.
        surfaceView.getHolder().addCallback(this);
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the press starts focusing. Returning true for every event keeps the rest of
                // the gesture here without refocusing.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    focusAt((int) event.getX(), (int) event.getY());
                }
                return true;
            }
        });
        findViewById(R.id.imageCapture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        findViewById(R.id.imageDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoSpeedGif();
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() with no id opens the first back-facing camera. If open itself throws,
            // camera stays null, and taps and shots then do nothing.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // releaseCamera sets the field to null, so whichever of onPause and surfaceDestroyed comes
        // second does nothing.
        releaseCamera();
    }

    void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * The camera's focus area runs from -1000 to 1000 across the preview; the spot is marked until
     * focusing ends.
     */
    void focusAt(int x, int y) {
        if (camera == null) {
            return;
        }
        // Maps view pixels to -1000..1000. On a 1000-pixel-wide view, x = 100 gives 100 * 2000 /
        // 1000 - 1000 = -800. Multiplying before dividing keeps integer precision.
        int focusX = x * 2000 / surfaceView.getWidth() - 1000;
        int focusY = y * 2000 / surfaceView.getHeight() - 1000;
        // A 200-unit square centred on the spot and clipped to the camera range. For -800 it spans
        // -900..-700; at the edge value 1000 it shrinks to 900..1000.
        Rect focusRect = new Rect(Math.max(-1000, focusX - 100), Math.max(-1000, focusY - 100),
                Math.min(1000, focusX + 100), Math.min(1000, focusY + 100));
        Camera.Parameters parameters = camera.getParameters();
        // Devices that report no focus areas keep their own area, but autofocus below still runs.
        if (parameters.getMaxNumFocusAreas() > 0) {
            parameters.setFocusAreas(Collections.singletonList(new Camera.Area(focusRect, 1000)));
            camera.setParameters(parameters);
        }
        // A zero-size rect at the touch point, in view pixels rather than camera units.
        drawingView.setHaveTouch(true, new Rect(x, y, x, y));
        drawingView.invalidate();
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                // Runs whether focusing succeeded or not, so the mark is always removed.
                drawingView.setHaveTouch(false, null);
                drawingView.invalidate();
            }
        });
    }

    void takePicture() {
        if (camera == null) {
            return;
        }
        // Only the JPEG callback is given, so the data received is JPEG bytes.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                try {
                    // createTempFile picks a new unique name each time, so shots never overwrite
                    // each other.
                    File file = File.createTempFile("shot_", ".jpg", getCacheDir());
                    FileOutputStream outputStream = new FileOutputStream(file);
                    outputStream.write(data);
                    outputStream.close();
                    // The path is added only after the bytes are written, so a failed write leaves
                    // the list unchanged.
                    listImages.add(new Image(file.getAbsolutePath()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Taking a picture stops the preview; it goes on for the next shot.
                camera.startPreview();
            }
        });
    }

    void gotoSpeedGif() {
        // With no shot, Done is ignored and the next screen never gets an empty list.
        if (listImages.isEmpty()) {
            return;
        }
        Intent intent = new Intent(this, ActivitySpeedGif.class);
        intent.putParcelableArrayListExtra("images", listImages);
        startActivity(intent);
    }
}
