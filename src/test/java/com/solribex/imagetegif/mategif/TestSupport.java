/*
 * Helpers the UI tests share. launch reads the launcher intent from the package manager, so the
 * tests start whichever activity the manifest names, and follow then builds whatever screen was
 * started last. waitFor steps the Robolectric main looper in 10 ms clock steps while the app's
 * background threads run on real time. readGif reads a written GIF back with the JDK's ImageIO
 * rather than Android, so a test checks what the file holds, not what the app's own decoder makes
 * of it.
 */
package com.solribex.imagetegif.mategif;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

/**
 * What the tests share: the app started as the launcher starts it, image files, waiting for the
 * app's own threads, and a GIF read back from its file.
 */
final class TestSupport {

    /**
     * Starts the launcher activity that the manifest names, as the launcher does.
     */
    static Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is loaded by the manifest's name so no launcher is hard-coded; asSubclass
        // throws ClassCastException if that class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start, resume and visible, as a real launch
        // does.
        return Robolectric.buildActivity(launcher, launch).setup().get();
    }

    static ActivityMain startApp() throws ClassNotFoundException {
        // Throws ClassCastException if the manifest's launcher is not ActivityMain.
        return (ActivityMain) launch();
    }

    /**
     * Opens the screen that the given screen started last, with that intent.
     */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each start can be
        // followed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A missing start, or a start of a different screen, fails the test and shows the intent
        // found.
        if (intent == null || !intent.getComponent().getClassName().equals(screen.getName())) {
            fail("expected " + screen.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(screen, intent).setup();
    }

    static Bitmap bitmap(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // eraseColor fills every pixel, so any pixel read back gives this colour.
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * A PNG of one colour in the device's Pictures folder.
     */
    static String image(String name, int color) throws IOException {
        // Pictures on Robolectric's external storage, which is also where the picker stub looks.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name + ".png");
        // The folder may not exist in a fresh test environment; the result of mkdirs is not
        // checked.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Always 40x30; PNG is lossless, so the quality of 100 has no effect.
            bitmap(color, 40, 30).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * Runs the main looper, with its clock, until the app's threads have brought the condition about.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A 30 s wall-clock limit, with 5 ms sleeps between steps that give the background threads
        // time to run.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            // Advances the looper's clock 10 ms and runs whatever falls due, so posted delays such
            // as a frame timer fire without waiting in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // Checked only after a step, so even a condition that is already true costs one 10 ms
            // step.
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("timed out");
    }

    /**
     * Waits until the screen starts another one and returns its intent.
     */
    static Intent waitForStart(Activity from) throws InterruptedException {
        final Intent[] started = new Intent[1];
        // The intent is kept inside the condition itself, because getNextStartedActivity consumes
        // it and a second call would not return it again.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * Each frame's delay in hundredths of a second, as the GIF file holds them.
     */
    static List<Integer> gifDelays(String path) throws IOException {
        // Passing null for sizes means only the delays are collected.
        return readGif(path, null);
    }

    /**
     * Each frame's width and height.
     */
    static List<Integer> gifSizes(String path) throws IOException {
        List<Integer> sizes = new ArrayList<>();
        readGif(path, sizes);
        return sizes;
    }

    private static List<Integer> readGif(String path, List<Integer> sizes) throws IOException {
        List<Integer> delays = new ArrayList<>();
        // The first GIF reader ImageIO offers; the JDK ships one.
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(new File(path))) {
            reader.setInput(in);
            // getNumImages(true) scans the whole stream to count the frames.
            for (int i = 0; i < reader.getNumImages(true); i++) {
                // In the JDK's native GIF image metadata, each frame's GraphicControlExtension
                // holds delayTime in hundredths of a second.
                IIOMetadataNode root = (IIOMetadataNode) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
                // A frame without a graphic control extension makes control null, so the next line
                // throws NullPointerException.
                IIOMetadataNode control = (IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0);
                delays.add(Integer.parseInt(control.getAttribute("delayTime")));
                if (sizes != null) {
                    // Width then height for each frame, appended as pairs.
                    sizes.add(reader.getWidth(i));
                    sizes.add(reader.getHeight(i));
                }
            }
        }
        return delays;
    }
}
