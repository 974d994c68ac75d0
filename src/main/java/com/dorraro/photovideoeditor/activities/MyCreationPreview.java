/*
 * Plays one saved video in a looping full-screen view and offers share, delete and back buttons.
 * onCreate first hides the support action bar and sets the fullscreen flag through the static
 * helpers. It then starts the player: the prepared callback starts playback and the completion
 * callback restarts it. The player is paused in onPause and released and nulled in onDestroy. The
 * public static helpers unwrap a Context down to the activity behind it.
 */
package com.dorraro.photovideoeditor.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.magicvideomaker.photovideoeditor.R;
import com.dorraro.photovideoeditor.models.AdConfig;
import com.dorraro.photovideoeditor.player.ui.widget.VideoView;
import com.dorraro.photovideoeditor.utils.AppUtils;
import com.dorraro.photovideoeditor.utils.Constants;
import com.dorraro.photovideoeditor.utils.Logger;
import com.dorraro.photovideoeditor.utils.MyApplication;

import io.fabric.sdk.android.Fabric;

import java.io.File;

/**
 * Full-screen playback of one saved video with share and delete buttons. The file path arrives as
 * getEffectSample() of the AdConfig extra "mList".
 */
public class MyCreationPreview extends AppCompatActivity {
    private String videoPath;
    private VideoView videoView;
    private ImageView whatsappButton, facebookButton, deleteButton, moreButton;

    /**
     * Public static switches read by applyWindowFlags; since they are shared across the process,
     * changing one affects every later call.
     */
    public static boolean hideActionBarEnabled = true;
    public static boolean fullScreenEnabled = true;

    @SuppressLint("RestrictedApi")
    public static void applyWindowFlags(Context content) {
        // findAppCompatActivity is walked twice, once for the check and once to fetch the
        // activity; both walks give the same result for the same context.
        if (hideActionBarEnabled && findAppCompatActivity(content) != null) {
            ActionBar actionBar = findAppCompatActivity(content).getSupportActionBar();
            if (actionBar != null) {
                // Disabling the show/hide animation first makes hide() take effect at once instead
                // of animating out.
                actionBar.setShowHideAnimationEnabled(false);
                actionBar.hide();
            }
        }
        if (fullScreenEnabled) {
            Window window = resolveWindow(content);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static Window resolveWindow(Context context) {
        // Prefers the AppCompatActivity found by unwrapping theme wrappers, otherwise falls back
        // to the broader ContextWrapper walk in findActivity.
        return findAppCompatActivity(context) != null ? findAppCompatActivity(context).getWindow() : findActivity(context).getWindow();
    }

    /**
     * Walks down only through android.support.v7.view.ContextThemeWrapper layers. A context
     * wrapped in any other ContextWrapper type yields null here, and resolveWindow then turns to
     * findActivity.
     */
    public static AppCompatActivity findAppCompatActivity(Context context) {
        if (context == null)
            return null;
        else if (context instanceof AppCompatActivity)
            return (AppCompatActivity) context;
        else if (context instanceof ContextThemeWrapper)
            return findAppCompatActivity(((ContextThemeWrapper) context).getBaseContext());
        return null;
    }

    /**
     * Unwraps any ContextWrapper recursively until an Activity turns up. A chain ending in a
     * non-Activity base, such as an application context, returns null.
     */
    public static Activity findActivity(Context context) {
        if (context == null)
            return null;
        else if (context instanceof Activity)
            return (Activity) context;
        else if (context instanceof ContextWrapper)
            return findActivity(((ContextWrapper) context).getBaseContext());
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_video_full);

        // This activity is an AppCompatActivity, so the first lookup matches directly and both the
        // action bar and the window come from it.
        applyWindowFlags(this);
        //Get Video Path
        AdConfig mData = (AdConfig) getIntent().getSerializableExtra("mList");
        // The intent must carry the "mList" extra; this one path drives playback, sharing and
        // deletion.
        videoPath = mData.getEffectSample();
        //show ads
        MyApplication.showBannerAd(this, (RelativeLayout) findViewById(R.id.bannerAds));
        ImageView imgBack= (ImageView) findViewById(R.id.imgBack);
        ImageView imgWhatsapp= (ImageView) findViewById(R.id.imgWhatsappp);
        ImageView imgShare= (ImageView) findViewById(R.id.imgShare);
        ImageView imgcreate= (ImageView) findViewById(R.id.imgCreate);
        LinearLayout ll_icon= (LinearLayout) findViewById(R.id.ll_icon);
        // The header's back arrow and the ll_icon row are shown, while R.id.imgWhatsappp, imgShare
        // and imgCreate are hidden. The share buttons used below are separate ids looked up
        // afterwards.
        imgBack.setVisibility(View.VISIBLE);
        imgWhatsapp.setVisibility(View.GONE);
        imgShare.setVisibility(View.GONE);
        imgcreate.setVisibility(View.GONE);
        ll_icon.setVisibility(View.VISIBLE);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //Find Views
        whatsappButton = (ImageView) findViewById(R.id.imgWhatsapp);
        facebookButton = (ImageView) findViewById(R.id.imgFb);
        moreButton = (ImageView) findViewById(R.id.imgMore);
        deleteButton = (ImageView) findViewById(R.id.imgDelete);
        videoView = (VideoView) findViewById(R.id.mVideoView);


        //Initialize Player
        videoView.initPlayer();
        //Set Video With Url
        videoView.setVideoURI(Uri.parse(videoPath));
        Logger.debug("mVideoUrl","In.."+ videoPath);
        // Playback starts as soon as the source is prepared, and each completion calls restart, so
        // the video loops until the screen is paused or left.
        videoView.setOnPreparedListener(() -> videoView.start());
        videoView.setOnCompletionListener(() -> videoView.restart());

        setupButtons();
    }

    //Setup share and delete buttons
    private void setupButtons() {
        // Each app-specific button checks its package from Constants first and shows a toast if it
        // is absent, so AppUtils.shareVideo is only called for an installed target.
        whatsappButton.setOnClickListener(view -> {
            if (AppUtils.isPackageInstalled(MyCreationPreview.this, Constants.whatsappPackage)) {
                AppUtils.shareVideo(MyCreationPreview.this, Constants.whatsappPackage, videoPath);
            } else {
                Toast.makeText(MyCreationPreview.this, "WhatsApp is not installed", Toast.LENGTH_SHORT).show();
            }
        });
        facebookButton.setOnClickListener(view -> {
            if (AppUtils.isPackageInstalled(MyCreationPreview.this, Constants.facebookPackage)) {
                AppUtils.shareVideo(MyCreationPreview.this, Constants.facebookPackage, videoPath);
            } else {
                Toast.makeText(MyCreationPreview.this, "Facebook is not installed", Toast.LENGTH_SHORT).show();
            }
        });

        deleteButton.setOnClickListener(view -> {
            File f = new File(videoPath);
            // Nothing happens if the file is already gone or delete() returns false. Only a
            // successful delete shows the toast and closes the screen; a list that reloads on
            // resume, like MyCreationActivity, then no longer shows the file.
            if (f.exists()) {
                if (f.delete()) {
                    Toast.makeText(this, "Successfully Delete", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

        });
        moreButton.setOnClickListener(view -> {
            AppUtils.shareVideo(MyCreationPreview.this, null, videoPath);
        });


    }

    //Release Player
    private void releasePlayer() {
        Logger.debug("ExoMediaPlayer","Release Player");
        // After the first call videoView is null, so repeat calls do nothing.
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.release();
            videoView = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.info("ExoMediaPlayer","onDestroy");
        releasePlayer();
    }

    @Override
    protected void onPause() {
        Logger.info("ExoMediaPlayer","onPause");
        super.onPause();
        // onPause runs before onDestroy, so videoView is still set here; playback is only paused,
        // and release waits for onDestroy.
        videoView.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
