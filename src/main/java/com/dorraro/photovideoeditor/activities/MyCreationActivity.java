/*
 * Lists every file in the directory from AppUtils.getVideosDirectory as a two-column grid backed
 * by VideoAdapter, in the reverse of the order File.listFiles returns them. The list is rebuilt
 * when the views are set up and again in every onResume, so files added or deleted on another
 * screen show up on return. When the directory has no files or cannot be listed, an empty-state
 * view replaces the grid.
 */
package com.dorraro.photovideoeditor.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.magicvideomaker.photovideoeditor.R;
import com.dorraro.photovideoeditor.adapters.VideoAdapter;
import com.dorraro.photovideoeditor.utils.AppUtils;
import com.dorraro.photovideoeditor.utils.Logger;
import com.dorraro.photovideoeditor.utils.MyApplication;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MyCreationActivity extends AppCompatActivity {

    //Declare Views
    private TextView emptyView;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_my_creation);

        //Get Videos Directory
        AppUtils.getVideosDirectory(this);

        //show native ad
        MyApplication.showNativeAd(this, (FrameLayout) findViewById(R.id.mAdsNativeContain));

        setupBackButton();
        initViews();
    }

    //Init Views
    private void initViews() {

        //initialize views
        recyclerView = findViewById(R.id.main_recycler);
        emptyView = findViewById(R.id.empty_view);

        //Set layout manager for recyclerview
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);

        //Set item animator for recyclerview
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(false);

        // This is the first load; onResume, which follows onCreate, loads a second time.
        loadCreations();

    }

    // Load creations
    private void loadCreations() {

        final ArrayList<String> mList = getCreationPaths();
        // Reversed in place, so the adapter shows files in the opposite order to listFiles;
        // listFiles itself gives no ordering guarantee.
        Collections.reverse(mList);

        //Set Adapter
        VideoAdapter galleryAdapter = new VideoAdapter(this, mList);
        recyclerView.setAdapter(galleryAdapter);

        // The directory is listed a second time for this check, so the count comes from a fresh
        // listing rather than from mList.
        if (getCreationPaths().size() > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void setupBackButton() {
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the action bar's up button; it is treated like the on-screen back
        // arrow and then still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    //get the path of each file that is saved in directory
    private ArrayList<String> getCreationPaths() {
        ArrayList<String> mList = new ArrayList<>();

        //Get Creations Path
        File mFile = new File(AppUtils.getVideosDirectory(this));
        Logger.debug("getAbsolutePath", "In.." + mFile.getAbsolutePath() );

        //Get Files List
        File[] mFileList = mFile.listFiles();
        Logger.debug("files", "In.." + mFileList);

        // listFiles returns null when the path is not a directory or cannot be read. In that case
        // the list stays empty and the empty view is made visible directly.
        if (mFileList != null) {

            //Loop for getting file
            for (int iFile = 0; iFile < mFileList.length; iFile++) {
                // Entries are taken as they come, with no filter on type, so subdirectories or
                // non-video files are listed too.
                String FilePath = mFileList[iFile].getAbsolutePath();
                Logger.debug("getAbsolutePath", "In." + FilePath );
                mList.add(FilePath);
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        return mList;
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadCreations();
    }
}
