/*
 * Lists the .gif files saved in Common.getDirSave() in a two-column grid and opens
 * ActivityPlayerGif with the absolute path of the tapped one. loadAllGif must run before
 * findViewById, because the adapter it creates is the one the view code attaches and gives the
 * click listener. The directory is read once, in onCreate.
 */
package com.solribex.imagetegif.mategif;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.solribex.imagetegif.mategif.adapter.AdapterMyGif;
import com.solribex.imagetegif.mategif.helper.Common;
import com.solribex.imagetegif.mategif.objects.GifSave;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActivityMyGif extends AppCompatActivity {
    RecyclerView recyclerViewGif;
    AdapterMyGif adapterMyGif;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_gif);
        // The order matters: the adapter is created here and used in findViewById.
        loadAllGif();
        findViewById();
    }

    void findViewById() {
        recyclerViewGif = (RecyclerView) findViewById(R.id.recycleViewGif);
        recyclerViewGif.setHasFixedSize(true);
        recyclerViewGif.setAdapter(adapterMyGif);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerViewGif.setLayoutManager(layoutManager);
        adapterMyGif.setOnItemClickListener(new AdapterMyGif.OnItemClickListener() {
            @Override
            public void OnItemClick(GifSave gifSave) {
                Intent intent = new Intent(ActivityMyGif.this, ActivityPlayerGif.class);
                // The player receives the file's absolute path, which it reads back as the "path"
                // extra.
                intent.putExtra("path",gifSave.file.getAbsolutePath());
                startActivity(intent);
            }
        });

    }

    void loadAllGif() {
        List<GifSave> listSaveGif = getListGifFile(new File(Common.getDirSave()));
        // The first call creates the adapter, and a later call replaces its list instead.
        if (adapterMyGif == null) {
            adapterMyGif = new AdapterMyGif(this, listSaveGif);
        } else {
            adapterMyGif.setListGifSave(listSaveGif);
        }

    }

    /**
     * Scans only the top level of parentDir and keeps regular files whose names end in lowercase
     * ".gif", in the order listFiles returns them.
     */
    private List<GifSave> getListGifFile(File parentDir) {
        ArrayList<GifSave> inFiles = new ArrayList<>();
        File[] files = parentDir.listFiles();
        for (File file : files) {
            if (!file.isDirectory()) {
                if (file.getName().endsWith(".gif")) {
                    inFiles.add(new GifSave(file));
                }
            }
        }
        return inFiles;
    }

}
