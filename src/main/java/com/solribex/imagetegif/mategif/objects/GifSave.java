/*
 * Pairs a saved GIF file with a thumbnail bitmap, which the constructor leaves null.
 */
package com.solribex.imagetegif.mategif.objects;

import android.graphics.Bitmap;

import java.io.File;

public class GifSave {

    public File file;
    public Bitmap thumb;

    public GifSave(File file) {
        this.file = file;
    }
}
