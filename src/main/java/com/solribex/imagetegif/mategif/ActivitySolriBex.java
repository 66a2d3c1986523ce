/*
 * Lets the user trim a video received as the intent's data URI and turn the chosen range into a
 * GIF. Once the player is prepared, a range seek bar is scaled to the video's duration in
 * milliseconds. Moving its thumbs updates the two time labels and seeks the player to the left
 * thumb. The play button toggles a preview of the range, and a Handler-based observer polls the
 * position every 50 ms so playback stops at the right thumb. The done button runs GifMaker on a
 * worker thread, sends progress through updateProcess to the UI thread, and opens
 * ActivityPlayerGif with the output path on success.
 */
package com.solribex.imagetegif.mategif;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.solribex.imagetegif.mategif.gifhelper.GifMaker;
import com.solribex.imagetegif.mategif.helper.Common;
import com.solribex.imagetegif.mategif.view.SeekBarRangerView;
import com.yqritc.scalablevideoview.ScalableVideoView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ActivitySolriBex extends AppCompatActivity {

    SeekBarRangerView videoSliceSeekBar;
    TextView textViewLeft;
    TextView textViewRight;
    RelativeLayout contrainProcess;


    TextView textViewProcess;

    ImageView imageViewPlay;
    DonutProgress donutProgress;

    TextView textViewTitle;

    ScalableVideoView videoView;

    /**
     * Filled by LoadImage.doInBackground, which appends one frame for each step of its loop.
     */
    List<Bitmap> listBitmap = new ArrayList<>();

    /**
     * Set to true in LoadImage.onPostExecute, after the loop has appended its frames.
     */
    boolean loadImageDone = false;
    /**
     * Created along with the activity on the main thread, so its messages and delayed runnables
     * run on the UI thread and may touch the views.
     */
    private StateObserver videoStateObserver = new StateObserver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_gif);
        // Views must be bound before initVideoView, whose prepare callback uses the seek bar, the
        // time labels and the play button.
        findViewById();
        initVideoView();
        // Runs the toggle once as the screen opens, so the preview starts from the left thumb
        // unless the player already reports playing.
        performVideoViewClick();
    }


    void findViewById() {
        contrainProcess = (RelativeLayout) findViewById(R.id.contrainProgressView);
        donutProgress = (DonutProgress) findViewById(R.id.progressView);
        textViewProcess = (TextView) findViewById(R.id.textViewProcess);
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        videoView = (ScalableVideoView) findViewById(R.id.solriBexView);
        videoSliceSeekBar = (SeekBarRangerView) findViewById(R.id.seek_bar);
        textViewLeft = (TextView) findViewById(R.id.textViewCurrentTime);
        textViewRight = (TextView) findViewById(R.id.textViewDuration);
        imageViewPlay = (ImageView) findViewById(R.id.imageViewPlay);


        findViewById(R.id.imageDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beginCreateGif();
            }
        });
        // The progress overlay stays hidden until beginCreateGif shows it.
        contrainProcess.setVisibility(View.GONE);
    }

    private void initVideoView() {
        try {
            // If setting the source or preparing throws, the catch below only shows a toast, and
            // the seek bar and play button are never set up.
            videoView.setDataSource(this, getIntent().getData());
            videoView.prepare(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {


                    videoSliceSeekBar.setSeekBarChangeListener(new SeekBarRangerView.SeekBarChangeListener() {
                        @Override
                        public void SeekBarValueChanged(int leftThumb, int rightThumb) {
                            textViewLeft.setText(getTimeForTrackFormat(leftThumb, true));
                            textViewRight.setText(getTimeForTrackFormat(rightThumb, true));
                            videoView.seekTo(videoSliceSeekBar.getLeftProgress());
                        }
                    });
                    // Thumb values are player positions in milliseconds, so the bar spans 0 to the
                    // full duration, for example 0 to 30000 for a 30-second clip.
                    videoSliceSeekBar.setMaxValue(mediaPlayer.getDuration());
                    videoSliceSeekBar.setLeftProgress(0);
                    videoSliceSeekBar.setRightProgress(mediaPlayer.getDuration());
                    // Passes a tenth of the duration as the minimum gap between the thumbs, which
                    // is 3000 ms for that 30-second clip.
                    videoSliceSeekBar.setProgressMinDiff(mediaPlayer.getDuration() / 10);
                    // Shows the frame at the start of the range before any playback.
                    videoView.seekTo(videoSliceSeekBar.getLeftProgress());

                    // The play button does nothing until preparation finishes, because its
                    // listener is only installed here.
                    imageViewPlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            performVideoViewClick();
                        }
                    });
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, "Can't play this video", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The overlay is shown first on the UI thread; all later progress goes through updateProcess
     * because the work runs on a new thread. On an exception the stack trace is printed, the
     * overlay is hidden with a message, and no player is opened.
     */
    void beginCreateGif() {
        contrainProcess.setVisibility(View.VISIBLE);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                // This runs on the worker thread, and updateProcess posts each change to the UI
                // thread.
                updateProcess(0f, "Load Image");
                // The GIF is written to this file, and its absolute path is later handed to the
                // player screen.
                File fileOut = new File(Common.getDirSave(), Common.getNewFileName());
                GifMaker gifMaker = new GifMaker(2);

                gifMaker.setOnGifListener(new GifMaker.OnGifListener() {
                    @Override
                    public void onMake(int curent, int total) {
                        // Float division keeps the fraction, so frame 3 of 12 gives 0.25 * 100 =
                        // 25. A total of zero yields NaN or infinity instead of an exception.
                        float t = ((float) curent / (float) total) * 100;
                        updateProcess(t, "Create Gif");
                    }

                    @Override
                    public void onPreloadImage(long curent, long total) {
                        float t = ((float) curent / (float) total) * 100;
                        updateProcess(t, "Load Image");
                    }
                });

                try {

                    // The range is read once, in milliseconds, when the worker reaches this point.
                    int startTime = videoSliceSeekBar.getLeftProgress();
                    int endTime = videoSliceSeekBar.getRightProgress();

                    // Success is reported and the player opened only if this call returns without
                    // throwing.
                    gifMaker.makeGifFromVideo(ActivitySolriBex.this,
                            getIntent().getData(),
                            startTime,
                            endTime,
                            200,
                            fileOut.getAbsolutePath());

                    updateProcess(100f, "Success");

                    Intent intent = new Intent(ActivitySolriBex.this, ActivityPlayerGif.class);
                    intent.putExtra("path", fileOut.getAbsolutePath());
                    intent.putExtra("test", true);
                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            contrainProcess.setVisibility(View.GONE);
                            Toast.makeText(ActivitySolriBex.this, "Can't create gif", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        thread.start();
    }


    /**
     * Splits milliseconds into whole minutes and whole leftover seconds, and drops the rest. For
     * 125000 that is 2 minutes and (125000 - 120000) / 1000 = 5 seconds, giving "02:05" with the
     * flag set and "2:05" without it. Seconds always get two digits, and minutes of 100 or more
     * print in full.
     */
    public static String getTimeForTrackFormat(int timeInMills, boolean display2DigitsInMinsSection) {

        int minutes = timeInMills / (1000 * 60);
        int seconds = (timeInMills - (minutes * 60 * 1000)) / 1000;

        String output = "";
        if (display2DigitsInMinsSection && (minutes < 10)) {
            output += "0";
        }
        output += minutes + ":";
        if (seconds < 10) {
            output += "0";
        }
        output += seconds;
        return output;
    }

    /**
     * Pausing frees the thumbs and removes the playing-position marker. Starting always seeks to
     * the left thumb first, so every preview plays the range from its start.
     */
    private void performVideoViewClick() {
        if (videoView.isPlaying()) {
            imageViewPlay.setImageResource(R.drawable.icon_play);
            videoView.pause();
            videoSliceSeekBar.setSliceBlocked(false);
            videoSliceSeekBar.removeVideoStatusThumb();
        } else {
            imageViewPlay.setImageResource(R.drawable.icon_pause);
            videoView.seekTo(videoSliceSeekBar.getLeftProgress());
            videoView.start();
            videoSliceSeekBar.setSliceBlocked(true);
            videoSliceSeekBar.videoPlayingProgress(videoSliceSeekBar.getLeftProgress());
            // The observer loop stops playback once the position reaches the right thumb.
            videoStateObserver.startVideoProgressObserving();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending poll, so the observer stops rescheduling itself after the activity
        // is gone.
        videoStateObserver.destroy();
    }

    /**
     * Can be called from the worker thread, because the view changes are posted to the UI thread.
     * The percent label truncates, so 99.9 shows as 99%.
     */
    void updateProcess(final float loadProcess, final String title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                donutProgress.setProgress(loadProcess);
                textViewProcess.setText(((int) loadProcess) + "%");
                textViewTitle.setText(title);
            }
        });

    }

    /**
     * Samples frames of the intent's video into listBitmap on a background thread, then sets
     * loadImageDone on the UI thread.
     */
    class LoadImage extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
            Log.d("AAAA", "AAAA Begin Load Image");
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Uri selectedVideoUri = getIntent().getData();
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(ActivitySolriBex.this, selectedVideoUri);

            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration metadata is in milliseconds, and multiplying it by 1000 gives the
            // microsecond scale that getFrameAtTime takes.
            long videoLength = Long.parseLong(duration);
            for (long i = 0; i < videoLength * 1000; i += 200) {
                Bitmap bitmap = retriever.getFrameAtTime(i, MediaMetadataRetriever.OPTION_CLOSEST);
                listBitmap.add(bitmap);
                Log.d("AAAA", "AAAA Load " + i);
            }
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            loadImageDone = true;
            Log.d("AAAA", "AAAA Load Image Done");
            super.onPostExecute(aVoid);
        }

    }

    /**
     * Polls playback on the UI thread during a range preview. It moves the seek bar's position
     * marker until playback stops or reaches the right thumb.
     */
    private class StateObserver extends Handler {
        /**
         * Keeps a second message from being queued while one is pending, so repeated toggles do
         * not start parallel polling loops.
         */
        private boolean alreadyStarted = false;
        private Runnable observerWork = new Runnable() {
            @Override
            public void run() {
                startVideoProgressObserving();
            }
        };

        private void startVideoProgressObserving() {
            if (!alreadyStarted) {
                alreadyStarted = true;
                sendEmptyMessage(0);
            }
        }


        @Override
        public void handleMessage(Message msg) {
            // Cleared first, so the delayed observerWork can queue the next message.
            alreadyStarted = false;
            videoSliceSeekBar.videoPlayingProgress(videoView.getCurrentPosition());
            // Polling continues only while playing and before the right thumb. With the right
            // thumb at 8000 ms, a poll at 7980 ms schedules another, and the first poll at or
            // after 8000 ms pauses.
            if (videoView.isPlaying() &&
                    videoView.getCurrentPosition() < videoSliceSeekBar.getRightProgress()) {
                postDelayed(observerWork, 50);
            } else {

                // The loop also ends here when the user has already paused, and then there is
                // nothing to pause.
                if (videoView.isPlaying()) {
                    videoView.pause();
                }

                videoSliceSeekBar.setSliceBlocked(false);
                videoSliceSeekBar.removeVideoStatusThumb();
            }
        }

        void destroy() {
            removeCallbacks(observerWork);
        }
    }


}
