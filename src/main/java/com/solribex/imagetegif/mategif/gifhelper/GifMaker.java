/*
 * makeGif takes the first bitmap's size, divides it by divisor, scales every bitmap to that size,
 * and writes them through squareup's GifEncoder with the current delay. It calls onMake after each
 * frame. makeGifFromVideo first fills a list from a video with MediaMetadataRetriever, calling
 * onPreloadImage for each sample. It then sets delayMs to the step and hands the list to makeGif.
 * The listener is optional and runs on whichever thread calls these methods.
 */
package com.solribex.imagetegif.mategif.gifhelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Encodes bitmaps, or frames taken from a video, into an animated GIF that loops forever. Each
 * frame is scaled to the first frame's size divided by the given number.
 */
public class GifMaker {
    /**
     * Integer divisor of the first frame's size: 1920 x 1080 with 2 gives 960 x 540. A divisor of
     * 0 throws ArithmeticException.
     */
    private int divisor;
    /**
     * How long each frame shows, in milliseconds; 500 is the preview's X1.
     */
    private long delayMs = 500;
    private OnGifListener onGifListener;

    public GifMaker(int divisor) {
        this.divisor = divisor;
    }

    public GifMaker(int divisor, int delayMs) {
        this.divisor = divisor;
        this.delayMs = delayMs;
    }

    public void setOnGifListener(OnGifListener onGifListener) {
        this.onGifListener = onGifListener;
    }

    /**
     * Writes one frame per bitmap, in order, and reports each with a zero-based index. With no
     * bitmap, also when no frame of a video could be taken, it throws and writes no file.
     */
    public boolean makeGif(List<Bitmap> listBitmap, String path) throws IOException {
        if (listBitmap.isEmpty()) {
            throw new IOException("No frame to write to " + path);
        }
        // Every later bitmap is stretched to this size, whatever its own size or aspect.
        int width = listBitmap.get(0).getWidth() / divisor;
        int height = listBitmap.get(0).getHeight() / divisor;
        File file = new File(path);
        file.getParentFile().mkdirs();
        ImageOptions options = new ImageOptions().setDelay(delayMs, TimeUnit.MILLISECONDS);
        // One buffer serves every frame, and each getPixels call overwrites it completely.
        int[] pixels = new int[width * height];
        // Try-with-resources closes the file even when encoding fails part way, which can leave a
        // partial file behind.
        try (OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file))) {
            GifEncoder gifEncoder = new GifEncoder(outputStream, width, height, 0);
            for (int i = 0; i < listBitmap.size(); i++) {
                Bitmap bitmap = Bitmap.createScaledBitmap(listBitmap.get(i), width, height, true);
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                gifEncoder.addImage(pixels, width, options);
                if (onGifListener != null) {
                    onGifListener.onMake(i, listBitmap.size());
                }
            }
            // Writes the GIF trailer; the file is not complete until this runs.
            gifEncoder.finishEncoding();
        }
        // The method returns only true; every failure surfaces as an IOException.
        return true;
    }

    /**
     * Takes a frame every stepMs from startMs to endMs, both included, and shows each for stepMs.
     */
    public void makeGifFromVideo(Context context, Uri uri, int startMs, int endMs, long stepMs, String path) throws IOException {
        List<Bitmap> listBitmap = new ArrayList<>();
        // Number of sample times. Start 0, end 1000 and step 250 give 1000 / 250 + 1 = 5 samples,
        // at 0, 250, 500, 750 and 1000. A step of 0 throws ArithmeticException. An end before the
        // start gives no samples, and makeGif then throws.
        long total = (endMs - startMs) / stepMs + 1;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            for (long time = startMs, loaded = 1; time <= endMs; time += stepMs, loaded++) {
                // The retriever counts in microseconds.
                Bitmap bitmap = retriever.getFrameAtTime(time * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
                // A time that cannot be decoded is skipped. The GIF can then hold fewer frames
                // than total, while progress still counts every sample.
                if (bitmap != null) {
                    listBitmap.add(bitmap);
                }
                if (onGifListener != null) {
                    onGifListener.onPreloadImage(loaded, total);
                }
            }
        } finally {
            retriever.release();
        }
        // This also changes the delay for any later makeGif call on this maker.
        delayMs = stepMs;
        makeGif(listBitmap, path);
    }

    public interface OnGifListener {
        void onMake(int current, int total);

        void onPreloadImage(long current, long total);
    }
}
