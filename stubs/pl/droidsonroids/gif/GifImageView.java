/*
 * A plain ImageView; unlike the library's view, it doesn't decode GIFs set through layout
 * attributes.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the GIF drawable library's view: an ImageView that layouts can hold.
 */
public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
