/*
 * Plays a video file in a loop and offers share buttons for it, with a banner ad. The path arrives
 * as getEffectSample() of the AdConfig extra "mList", and the same path feeds the player and every
 * share. The back and home buttons and system back all end the task and reopen MainActivity as its
 * only activity.
 */
package com.dorraro.photovideoeditor.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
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

public class ShareActivity extends AppCompatActivity {
    private String videoPath;
    private VideoView videoView;
    private ImageView whatsappButton, facebookButton, instagramButton, moreButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_share);
        //show ads
        MyApplication.showBannerAd(this, (RelativeLayout) findViewById(R.id.bannerAds));

        setupNavigation();
        // Navigation is wired first; setupPlayer needs the "mList" extra on the intent.
        setupPlayer();
    }

    private void setupNavigation()
    {
        ImageView imgBack= (ImageView) findViewById(R.id.imgBack);
        ImageView imgHome=(ImageView) findViewById(R.id.imgHome) ;

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Home takes the same route as back, and onBackPressed below already returns to
        // MainActivity.
        imgHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    //Setup Player
    private void setupPlayer() {

        //Get Video Path
        AdConfig mData = (AdConfig) getIntent().getSerializableExtra("mList");
        videoPath = mData.getEffectSample();

        //Find View By Ids
        whatsappButton = (ImageView) findViewById(R.id.imgWhatsapp);
        facebookButton = (ImageView) findViewById(R.id.imgFb);
        instagramButton = (ImageView) findViewById(R.id.imgInsta);
        moreButton = (ImageView) findViewById(R.id.imgMore);

        //Player Init
        videoView = (VideoView) findViewById(R.id.mVideoView);

        //Initilaize Player
        videoView.initPlayer();

        //Set Video Path
        videoView.setVideoURI(Uri.parse(videoPath));
        Logger.debug("mVideoUrl","In.."+ videoPath);
        // Starts on prepare and restarts on completion, so playback loops until onPause.
        videoView.setOnPreparedListener(() -> videoView.start());
        videoView.setOnCompletionListener(() -> videoView.restart());

        //Setup Share Btns
        setupShareButtons();

    }

    //Setup Share Listener
    private void setupShareButtons() {

        //Whatsapp
        whatsappButton.setOnClickListener(view -> {
            // Each named share button checks its package from Constants and calls
            // AppUtils.shareVideo only when that app is installed; otherwise a toast names the
            // missing app.
            if (AppUtils.isPackageInstalled(ShareActivity.this, Constants.whatsappPackage)) {
                AppUtils.shareVideo(ShareActivity.this, Constants.whatsappPackage, videoPath);
            } else {
                Toast.makeText(ShareActivity.this, "WhatsApp is not installed", Toast.LENGTH_SHORT).show();
            }
        });

        //Facebook
        facebookButton.setOnClickListener(view -> {
            if (AppUtils.isPackageInstalled(ShareActivity.this, Constants.facebookPackage)) {
                AppUtils.shareVideo(ShareActivity.this, Constants.facebookPackage, videoPath);
            } else {
                Toast.makeText(ShareActivity.this, "Facebook is not installed", Toast.LENGTH_SHORT).show();
            }
        });

        instagramButton.setOnClickListener(view -> {
            if (AppUtils.isPackageInstalled(ShareActivity.this, Constants.instagramPackage)) {
                AppUtils.shareVideo(ShareActivity.this, Constants.instagramPackage, videoPath);
            } else {
                Toast.makeText(ShareActivity.this, "Instagram is not installed", Toast.LENGTH_SHORT).show();
            }
        });


        // Passes null as the package, so unlike the buttons above no installed check is made.
        moreButton.setOnClickListener(view -> {
            //Share it in all app
            AppUtils.shareVideo(ShareActivity.this, null, videoPath);
        });


    }


    //Release Player
    private void releasePlayer() {
        Logger.debug("ExoMediaPlayer","Release Player");
        // After the first call videoView is null, so a repeat call does nothing.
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
        // onPause precedes onDestroy, so videoView is still set; playback only pauses here and is
        // released in onDestroy.
        videoView.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes this screen. The new intent's FLAG_ACTIVITY_NEW_TASK
        // with FLAG_ACTIVITY_CLEAR_TASK then removes every other activity in the task, leaving a
        // fresh MainActivity as its root.
        super.onBackPressed();
        Intent intent=new Intent(ShareActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
