/*
 * Static helpers giving the GifMaker save folder under public Pictures, created when absent, and a
 * time-stamped GIF file name.
 */
package com.solribex.imagetegif.mategif.helper;

import android.os.Environment;

import java.io.File;
import java.util.Date;

public class Common {

    public static String getDirSave() {
        String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        File file = new File(dir + "/GifMaker");
        if (!file.exists()) {
            file.mkdir();
        }

        return file.getAbsolutePath();
    }

    public static String getNewFileName() {
        // Uses milliseconds since the epoch, so a time of 1000 gives gif_1000.gif.
        return "gif_" + (new Date()).getTime() + ".gif";
    }
}
