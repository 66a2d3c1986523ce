/*
 * Only wraps the platform drawable and starts it once; the library's GifDrawable is itself
 * Animatable.
 */
package pl.droidsonroids.gif;

import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the GIF drawable library, whose decoder is native: the GIF at a path, decoded by the
 * platform's ImageDecoder and playing. A missing or broken file throws IOException.
 */
public class GifDrawable extends DrawableWrapper {

    public GifDrawable(String filePath) throws IOException {
        super(decode(filePath));
    }

    private static Drawable decode(String filePath) throws IOException {
        Drawable drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(new File(filePath)));
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
        return drawable;
    }
}
