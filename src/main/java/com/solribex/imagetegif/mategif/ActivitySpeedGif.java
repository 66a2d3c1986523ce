/*
 * Loads picked images into bitmaps one at a time, previews them as an animation whose speed the
 * seek bar sets, lets the user drop frames and encodes the rest into a GIF. Loading chains
 * LoadImageAsync tasks, each starting the next from its callback, while the overlay shows the
 * percentage done. After the last image the first frame is shown, a Timer drives the preview and
 * the overlay hides after 100 ms. The overlay's visibility is shared state: Done works only while
 * it is gone, and onResume restarts the preview only then. createGif stops the timer, shows the
 * overlay and encodes on a worker thread, opening ActivityPlayerGif on success.
 */
package com.solribex.imagetegif.mategif;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.darsh.multipleimageselect.models.Image;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.solribex.imagetegif.mategif.adapter.AdapterSpeed;
import com.solribex.imagetegif.mategif.gifhelper.GifMaker;
import com.solribex.imagetegif.mategif.helper.Common;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ActivitySpeedGif extends AppCompatActivity {
    DonutProgress donutProgress;
    TextView textViewProcess;
    List<Bitmap> listBitmaps;
    ArrayList<Image> listImages;
    SeekBar seekBar;
    TextView textViewTimeSpeed;
    ImageView imageView;
    Timer timer;
    RelativeLayout contrainProcess;
    /**
     * Milliseconds gathered since the last frame change, in steps of timeCountDelta.
     */
    int timeCount = 0;
    /**
     * Timer period in ms; each tick adds this to timeCount.
     */
    int timeCountDelta = 50;
    /**
     * Index of the frame on screen, wrapped back to 0 past the end.
     */
    int bitmapIndex = 0;
    RecyclerView recycleViewImage;
    AdapterSpeed adapterSpeed;
    ImageView imageViewDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_gif);
        listImages = getIntent().getParcelableArrayListExtra("images");
        listBitmaps = new ArrayList<>();
        adapterSpeed = new AdapterSpeed(this);
        findViewById();
        loadImage(0);
    }

    void findViewById() {
        contrainProcess = (RelativeLayout) findViewById(R.id.contrainProgressView);
        donutProgress = (DonutProgress) findViewById(R.id.progressView);
        textViewProcess = (TextView) findViewById(R.id.textViewProcess);
        imageView = (ImageView) findViewById(R.id.imageView);
        seekBar = (SeekBar) findViewById(R.id.seekBarTime);
        textViewTimeSpeed = (TextView) findViewById(R.id.textViewTimeSpeed);
        recycleViewImage = (RecyclerView) findViewById(R.id.recycleViewImage);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress i is shown as the multiplier X(i+1), so progress 0 reads X1.
                textViewTimeSpeed.setText("X" + (i + 1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        imageViewDone = (ImageView) findViewById(R.id.imageDone);
        imageViewDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible overlay means loading or encoding is under way, so taps are ignored
                // then.
                if (contrainProcess.getVisibility() == View.GONE)
                    createGif();
            }
        });
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
        recycleViewImage.setLayoutManager(gridLayoutManager);
        recycleViewImage.setAdapter(adapterSpeed);
        adapterSpeed.setOnItemClickListener(new AdapterSpeed.OnItemClickListener() {
            @Override
            public void OnItemClick(int position) {
                // One frame always stays, so a tap on a list of one does nothing; incBitmap wraps
                // the index at the next tick if the list shrank below it.
                if (listBitmaps.size() > 1) {
                    listBitmaps.remove(position);
                    adapterSpeed.setListBitmap(listBitmaps);
                    adapterSpeed.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * Each call loads listImages[index], and its callback calls loadImage(index + 1), so loads run
     * one after another and listBitmaps keeps the picked order. The progress is the share already
     * done: with 4 images, index 1 shows 25%.
     */
    void loadImage(final int index) {
        float process = ((float) index / listImages.size()) * 100;
        updateProcess(process);
        LoadImageAsync loadImageAsync = new LoadImageAsync(index, listImages.get(index).path, new LoadImageAsync.LoadImageDone() {
            @Override
            public void loadImageDone(Bitmap bitmap, int index) {
                // A file that is gone or can't be decoded gives null and is left out.
                if (bitmap != null)
                    listBitmaps.add(bitmap);
                // After the last image newIndex equals the size, so the progress reads 100%.
                int newIndex = index + 1;
                if (newIndex < listImages.size()) {
                    loadImage(newIndex);
                } else {
                    float process = ((float) newIndex / listImages.size()) * 100;
                    updateProcess(process);
                    // Shows frame 0 and starts the preview timer; the overlay then hides after 100
                    // ms.
                    loadImageComplete();
                    hideProcess(100);
                }
                // The adapter is refreshed after every load, so thumbnails appear as they decode.
                adapterSpeed.setListBitmap(listBitmaps);
                adapterSpeed.notifyDataSetChanged();
            }
        });
        loadImageAsync.execute();

    }

    void updateProcess(float process) {
        donutProgress.setProgress(process);
        // The label truncates the float, so 66.6 reads 66%.
        textViewProcess.setText((int) process + "%");
    }

    void loadImageComplete() {
        Bitmap bitmap = listBitmaps.get(0);
        imageView.setImageBitmap(bitmap);
        startTime();
    }

    void hideProcess(int time) {
        // This runs from onPostExecute on the UI thread, so the Handler posts to the main looper.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                contrainProcess.setVisibility(View.GONE);
            }
        }, time);
    }

    /**
     * Static, so the task holds no implicit activity reference. It decodes one file off the UI
     * thread and hands the bitmap and its index back on the UI thread.
     */
    static class LoadImageAsync extends AsyncTask<Void, Integer, Bitmap> {
        String link;
        int index;
        LoadImageDone loadImageDone;

        public LoadImageAsync(int index, String link, LoadImageDone loadImageDone) {
            this.index = index;
            this.link = link;
            this.loadImageDone = loadImageDone;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            // A file that can't be decoded gives null, which is passed on to the callback
            // unchanged.
            return BitmapFactory.decodeFile(link);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (loadImageDone != null) {
                loadImageDone.loadImageDone(bitmap, index);
            }
        }

        interface LoadImageDone {
            void loadImageDone(Bitmap bitmap, int index);
        }
    }

    /**
     * Each call makes a new Timer, whose own thread ticks every 50 ms after a first 50 ms delay;
     * callers cancel the previous one first.
     */
    void startTime() {
        timer = new Timer();

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                runTime();
            }
        };
        timer.schedule(timerTask, timeCountDelta, timeCountDelta);
    }

    /**
     * Runs on the Timer thread; only the frame change is posted to the UI thread.
     */
    public void runTime() {
        timeCount += timeCountDelta;
        // frame interval shrinks as the speed multiplier grows
        float timeChange = 500 / (seekBar.getProgress() + 1);
        // The interval is integer division: progress 0 gives 500 ms and progress 3 gives 125.
        // Since timeCount grows by 50 and must exceed it, at 500 the frame changes on the 11th
        // tick, about every 550 ms.
        if (timeCount > timeChange) {
            timeCount = 0;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    incBitmap();
                }
            });
        }
    }

    void incBitmap() {
        bitmapIndex++;
        if (bitmapIndex >= listBitmaps.size())
            bitmapIndex = 0;
        Bitmap bitmap = listBitmaps.get(bitmapIndex);
        imageView.setImageBitmap(bitmap);
        // The adapter is given the index of the frame now shown.
        adapterSpeed.setIndex(bitmapIndex);
    }

    void createGif() {
        // A cancelled Timer can't be scheduled again, which is why the failure path below calls
        // startTime for a new one.
        timer.purge();
        timer.cancel();
        contrainProcess.setVisibility(View.VISIBLE);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateProcess(0);
                    }
                });
                // The new file goes in the same save directory that ActivityMyGif lists.
                File desFile = new File(Common.getDirSave(), Common.getNewFileName());
                // Uses the same interval formula as runTime, in whole milliseconds, as GifMaker's
                // second argument.
                int timeChange = 500 / (seekBar.getProgress() + 1);
                GifMaker gifHelper = new GifMaker(2, timeChange);
                gifHelper.setOnGifListener(new GifMaker.OnGifListener() {
                    @Override
                    public void onMake(final int current, int max) {
                        // current counts from 0, hence the +1: with 4 frames, frame 0 reports 25%
                        // and the last reports 100%.
                        final float processValue = (((float) (current + 1)) / max) * 100;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateProcess(processValue);
                            }
                        });
                    }

                    @Override
                    public void onPreloadImage(long c, long max) {

                    }
                });
                try {
                    gifHelper.makeGif(listBitmaps, desFile.getAbsolutePath());
                    Intent intent = new Intent(ActivitySpeedGif.this, ActivityPlayerGif.class);
                    intent.putExtra("path", desFile.getAbsolutePath());
                    // With "test" set, back in the player returns to ActivityMain instead of this
                    // screen.
                    intent.putExtra("test", true);
                    startActivity(intent);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Back to the preview, so Done can be pressed again.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            contrainProcess.setVisibility(View.GONE);
                            startTime();
                            Toast.makeText(ActivitySpeedGif.this, "Can't create gif", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        thread.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // the timer only exists once all images have been loaded
        if (timer != null) {
            timer.purge();
            timer.cancel();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preview that onPause stopped starts again, unless the screen is loading or encoding.
        // A timer started while paused, when loading ended, is replaced so only one runs.
        if (timer != null && contrainProcess.getVisibility() == View.GONE) {
            timer.cancel();
            startTime();
        }
    }
}
