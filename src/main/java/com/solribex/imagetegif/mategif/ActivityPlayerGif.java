/*
 * Plays one GIF whose absolute path comes in the "path" extra and offers to share that file. The
 * file is opened as a GifDrawable from android-gif-drawable and shown in a GifImageView. Share and
 * back both read the launching intent. Share sends the same path as a file URI, and back returns
 * to ActivityMain when the intent carries "test", as after creating a GIF, or simply finishes
 * otherwise.
 */
package com.solribex.imagetegif.mategif;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.solribex.imagetegif.mategif.objects.GifSave;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ActivityPlayerGif extends AppCompatActivity {
    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_gif);
        findViewById();
    }

    void findViewById() {
        imageView = (ImageView) findViewById(R.id.imageView);
        String path = getIntent().getStringExtra("path");
        try {
            GifImageView gifImageView = (GifImageView) findViewById(R.id.gifImageView);
            // An IOException from opening the file is caught below, so the screen still opens,
            // just without an animation.
            GifDrawable gifFromPath = new GifDrawable(path);
            gifImageView.setImageDrawable(gifFromPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        GifSave gifSave = new GifSave(new File(path));
        ArrayList<GifSave> listSaveGif = new ArrayList<>();
        listSaveGif.add(gifSave);
        findViewById(R.id.imageShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beginShare();
            }
        });
    }

    /**
     * The path is read again from the intent rather than kept from findViewById.
     */
    void beginShare() {
        String path = getIntent().getStringExtra("path");
        shareGif(path);
    }

    private void shareGif(String path) {
        File file = new File(path);
        // ACTION_SEND with type image/gif carries the file in EXTRA_STREAM, and the chooser lets
        // the user pick the target app.
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("image/gif");
        Uri photoURI = Uri.fromFile(file);
        shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
        startActivity(Intent.createChooser(shareIntent, "Share Gif"));
    }

    @Override
    public void onBackPressed() {
        // ActivitySpeedGif sets "test" after creating a GIF; CLEAR_TOP brings back the
        // ActivityMain already in the task and finishes the activities above it, so back skips the
        // speed screen.
        if (getIntent().hasExtra("test")) {
            Intent intent = new Intent(this, ActivityMain.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        else

        {
            finish();
        }
    }
}
