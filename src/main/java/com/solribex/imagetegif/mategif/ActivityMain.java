/*
 * Home screen whose four buttons route the user into the GIF flows. A video picked through the
 * system chooser goes to ActivitySolriBex, and images picked in the album picker go to
 * ActivitySpeedGif. The other two buttons open ActivityCameraGif and ActivityMyGif directly. Picks
 * return through onActivityResult, which forwards the picked data in a new intent, and back
 * presses first give RateDialog a chance to consume them.
 */
package com.solribex.imagetegif.mategif;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.google.firebase.driver.Phoenix;
import com.google.firebase.driver.RateDialog;

import java.util.ArrayList;

public class ActivityMain extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code for the video chooser; 2000 is used for the album picker.
     */
    private static final int REQUEST_TAKE_GALLERY_VIDEO = 100;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById();
        Phoenix.Init(this);
    }

    void findViewById() {
        findViewById(R.id.imageVideo).setOnClickListener(this);
        findViewById(R.id.imageGallery).setOnClickListener(this);
        findViewById(R.id.imageCamera).setOnClickListener(this);
        findViewById(R.id.imageMyGif).setOnClickListener(this);

    }


    /**
     * One listener serves all four buttons, routed by view id; any other id does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageVideo:
                requestVideoFromGallery();
                break;
            case R.id.imageGallery:
                gotoPicker();
                break;
            case R.id.imageCamera:
                gotoCameraGif();
                break;
            case R.id.imageMyGif:
                gotoMyGif();
                break;
        }
    }

    void requestVideoFromGallery() {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Video"), REQUEST_TAKE_GALLERY_VIDEO);
    }

    void gotoPicker() {
        Intent intent = new Intent(this, AlbumSelectActivity.class);
        // Up to 10000 images may be picked; the result returns under request code 2000.
        intent.putExtra("limit", 10000);
        startActivityForResult(intent, 2000);
    }

    void gotoCameraGif() {
        Intent intent = new Intent(this, ActivityCameraGif.class);
        startActivity(intent);
    }

    void gotoMyGif() {
        Intent intent = new Intent(this, ActivityMyGif.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored for both requests.
        if (resultCode == RESULT_OK) {
            if (requestCode == 2000 && data != null) {

                // The list is forwarded under the same "images" key that ActivitySpeedGif reads.
                ArrayList<Image> images = data.getParcelableArrayListExtra("images");
                Intent intent = new Intent(this, ActivitySpeedGif.class);
                intent.putParcelableArrayListExtra("images", images);
                startActivity(intent);
            }
            if (requestCode == REQUEST_TAKE_GALLERY_VIDEO) {
                Intent intent = new Intent(this, ActivitySolriBex.class);
                // Only the picked content URI is passed on, as the intent's data.
                intent.setData(data.getData());
                startActivity(intent);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When showRate returns true the back press is consumed and the activity stays; otherwise
        // normal back handling runs.
        if(RateDialog.build(this).showRate()){
            return;
        }
        super.onBackPressed();
    }
}
