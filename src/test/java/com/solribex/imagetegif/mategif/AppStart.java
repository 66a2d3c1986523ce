/*
 * Draws the activity returned by TestSupport.launch into an ARGB bitmap the size of its decor
 * view, writes it out as PNG, and prints where the file went.
 */
package com.solribex.imagetegif.mategif;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): launches, under Robolectric, the launcher activity that the manifest names and
 * draws what it shows into target/start.png. Not one of the tests: its name leaves it out of them.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity launcher = TestSupport.launch();
        View screen = launcher.getWindow().getDecorView();
        // The decor view must already be laid out, since createBitmap throws for a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory of the test run.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(launcher.getClass().getSimpleName() + " started; its screen is drawn in " + png.getAbsolutePath());
    }
}
