/*
 * Wraps a single Bitmap that can be read and replaced through its getter and setter.
 */
package com.solribex.imagetegif.mategif.objects;

import android.graphics.Bitmap;

import java.io.Serializable;

public class Thumbnail implements Serializable {
    private Bitmap bitmap;

    public Thumbnail(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void set_bitmap(Bitmap bt) {
        bitmap = bt;
    }

    public Bitmap get_bitmap() {
        return bitmap;
    }
}
