/*
 * Lets the user fill the image slots of a video template and renders the result with ffmpeg,
 * offering an ad in exchange for dropping the watermark. onCreate reads the template's encrypted
 * json.txt from the folder named in the incoming AdConfig. Its "image" entries become slots, and
 * its "static" file names are rewritten to absolute paths inside the ffmpeg command while the
 * sample video loops. Each slot goes through the gallery (request 1) and then the cropper (request
 * 100), and the cropped path is stored in selectedPaths at the slot's index. Once every slot is
 * filled, a plain render runs two ffmpeg passes, the second overlaying a watermark; after a
 * rewarded video or interstitial, showWatermark is false and one pass writes the final file. Both
 * paths delete the images directory and open ShareActivity with the finished video.
 */
package com.dorraro.photovideoeditor.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.magicvideomaker.photovideoeditor.R;
import com.dorraro.photovideoeditor.adapters.ImageSelectAdapter;
import com.dorraro.photovideoeditor.models.AdConfig;
import com.dorraro.photovideoeditor.models.MediaItem;
import com.dorraro.photovideoeditor.crop.CropActivity;
import com.dorraro.photovideoeditor.player.ui.widget.VideoView;
import com.dorraro.photovideoeditor.utils.AppUtils;
import com.dorraro.photovideoeditor.utils.FileUtils;
import com.dorraro.photovideoeditor.utils.Logger;
import com.dorraro.photovideoeditor.utils.MyApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import io.fabric.sdk.android.Fabric;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageSelectActivity extends AppCompatActivity implements RewardedVideoAdListener {
    // Admob Reward Video Ads
    private RewardedVideoAd rewardedVideoAd;
    // FB InterstitialAds
    private InterstitialAd fbInterstitial;
    // Admob InterstitialAds
    private com.google.android.gms.ads.InterstitialAd admobInterstitial;

    /**
     * Set only by onRewarded and read in onRewardedVideoAdClosed, so a render starts only when the
     * user actually earned the reward before closing the ad.
     */
    private boolean rewardPending = false;

    private VideoView videoView;
    private RecyclerView imageRecycler;
    /**
     * Static, so it is shared by every instance of this activity; it holds the slot index being
     * filled between openGalleryForImage and the crop result.
     */
    public static int selectedPosition;
    /**
     * One item per "image" entry of the template; its title is the placeholder text replaced in
     * the command by the user's cropped path.
     */
    private ArrayList<MediaItem> imageItems = new ArrayList<>();
    /**
     * Holds the "static" template files with their absolute paths inside folderPath.
     */
    private ArrayList<MediaItem> staticItems = new ArrayList<>();
    /**
     * Index i holds the cropped path for slot i; gaps are padded with null until filled.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();

    private MediaItem selectedItem;

    private LinearLayout progressLayout;
    private TextView progressTitle, progressSubTitle;
    private ProgressBar progressBar;
    /**
     * Duration of the template's first static file, used as the denominator of every progress
     * percentage.
     */
    private long videoLengthMs;
    private int renderProgress;
    private FFmpeg ffmpegInstance;
    private String folderPath;
    private String videoPath;
    private String outputPath;
    /**
     * Template command after static names are resolved; kept unchanged so each render dialog can
     * substitute images afresh into renderCommand.
     */
    private String ffmpegCommand;
    private String renderCommand;

    /**
     * Output of the first ffmpeg pass: a cache file when a watermark pass follows, otherwise the
     * final video path.
     */
    private String outputFile = null;
    /**
     * True means a second ffmpeg pass overlays the watermark; the ad callbacks set it to false
     * before rendering.
     */
    private boolean showWatermark = true;


    /**
     * Cancels the dialog only while it is showing, and does nothing for null.
     */
    public static void dismissDialog(Dialog mDialog) {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.cancel();
        }
    }

    /**
     * Seconds part of a duration in milliseconds, without the whole minutes
     */
    public static int getSecondsWithinMinute(long millis) {
        // Total seconds minus the seconds in the whole minutes; for 125000 ms that is 125 - 120 =
        // 5.
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis));
        // Results that are zero or negative are returned as 0.
        return seconds > 0 ? (int) seconds : 0;
    }

    /**
     * Gets the ffmpeg instance once, then loads the binary; any load failure shows a dialog that
     * closes the activity, since rendering cannot work without it.
     */
    private void initFfmpeg() {
        try {
            if (ffmpegInstance == null) {
                Logger.debug("Jordan_Video => ", "ffmpeg : " + "error");
                ffmpegInstance = FFmpeg.getInstance(this);
            }
            // Loading is asynchronous; the result arrives in onFailure or onSuccess below.
            ffmpegInstance.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    showUnsupportedDialog();
                }

                @Override
                public void onSuccess() {
                    Logger.debug("Jordan_Video => ", "ffmpeg : " + "correct Loaded");
                }
            });

        } catch (FFmpegNotSupportedException e) {
            showUnsupportedDialog();
        } catch (Exception e) {
            Logger.debug("Jordan_Video => ", "Exception no controlada : " + e);
        }
    }

    private void showUnsupportedDialog() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Not Supported")
                .setMessage("Device Not Supported")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i1) {
                        // Only the OK button leaves the dialog, because it is not cancelable, and
                        // it finishes the activity.
                        finish();
                    }
                })
                .create()
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_image_select);
        MyApplication.showBannerAd(this, findViewById(R.id.bannerAds));

        // Started first so the binary can load while the template is read and ads are requested.
        initFfmpeg();

        // The launching intent must carry an AdConfig under "mList"; without it the next line
        // fails.
        AdConfig mJsonModel = (AdConfig) getIntent().getSerializableExtra("mList");

        folderPath = mJsonModel.getFolderPath();
        // The text is decrypted before parsing; if the read fails it is an empty string and the
        // JSON parse below fails.
        String mFileText = readFileText(folderPath + File.separator + "json.txt");
        String jsonFile = AppUtils.decryptJson(mFileText);
        Logger.info("jsonFile", "In.." + jsonFile);
        String mVideoUrl = mJsonModel.getEffectSample();

        // The rewarded video is requested at once, so it can be ready by the time the user picks
        // images.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardAd();

        fbInterstitial = new InterstitialAd(ImageSelectActivity.this, getString(R.string.fbAdsInter));
        Logger.info("ADS", "Local_Inter_Local");
        fbInterstitial.loadAd();

        // Only configured here; loadAdmobInterstitial requests an ad when the render dialog opens
        // or the rewarded ad fails to load.
        admobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        admobInterstitial.setAdUnitId(getString(R.string.admob_inter_ads));

        progressLayout = findViewById(R.id.layoutProgress);
        progressTitle = findViewById(R.id.txtProgressMainTitle);
        progressSubTitle = findViewById(R.id.txtProgressSubTitle);
        progressBar = findViewById(R.id.progressBar);

        MyApplication.showNativeAd(ImageSelectActivity.this, findViewById(R.id.mAdsNativeContain));

        ImageView mClose = findViewById(R.id.imgBack);
        TextView btnPreview = findViewById(R.id.imgDone);

        mClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
        videoView = findViewById(R.id.mVideoView);

        RelativeLayout mRelativeLayout = findViewById(R.id.layoutRelative);

        videoView.initPlayer();
        // Plays the template's sample video as a preview; the two listeners below start it when
        // ready and restart it at the end, so it loops.
        videoView.setVideoURI(Uri.parse(mVideoUrl));
        Logger.info("mVideoUrl", "In.." + mVideoUrl);

        videoView.setOnPreparedListener(() -> videoView.start());

        videoView.setOnCompletionListener(() -> videoView.restart());


        // The listener only logs, but it makes the progress overlay clickable, so taps on it are
        // consumed instead of reaching the views beneath it during a render.
        progressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.info("layoutProgress", "Click");
            }
        });


        // A missing key or bad JSON stops parsing at that point; the lists keep the entries
        // already added and ffmpegCommand may stay null.
        try {
            JSONObject mObject = new JSONObject(jsonFile);
            JSONArray mStatic = mObject.getJSONArray("static");
            JSONArray mImage = mObject.getJSONArray("image");
            ffmpegCommand = mObject.getString("cmd");

            for (int i = 0; i < mImage.length(); i++) {
                JSONObject mImageModel = mImage.getJSONObject(i);
                MediaItem model = new MediaItem();
                // Sort order is one-based, so the first slot has order 1.
                model.setSortOrder(i + 1);
                model.setTitle(mImageModel.getString("name"));
                // Width and height are stored as the strings found in the JSON.
                model.setWidth(mImageModel.getString("width"));
                model.setHeight(mImageModel.getString("height"));
                imageItems.add(model);
            }

            for (int i = 0; i < mStatic.length(); i++) {
                JSONObject mImageModel = mStatic.getJSONObject(i);
                MediaItem model = new MediaItem();

                String getStatic_name = folderPath + File.separator + mImageModel.getString("name");
                // Always the first static entry, reassigned on each pass; that file's duration
                // later drives the progress percentages.
                videoPath = folderPath + File.separator + mStatic.getJSONObject(0).getString("name");

                model.setFilePath(getStatic_name);
                Logger.info("getStatic_name", "Size.." + model.getFilePath());
                staticItems.add(model);

                // Replaces every occurrence of the bare name, for example "bg.mp4" becomes
                // folderPath/bg.mp4, so the command can find the file.
                ffmpegCommand = ffmpegCommand.replace(mImageModel.getString("name"), getStatic_name);
            }

            Logger.info("videoPath", "path.." + videoPath);
            Logger.info("finalCmd", "Size.." + ffmpegCommand);

            Logger.info("imageLists", "Size.." + imageItems.size());
            Logger.info("statusLists", "Size.." + staticItems.size());

        } catch (JSONException e) {
            Logger.info("JSONException", "In.." + e.getMessage());
        }

        Logger.info("selectionResult", "In.." + selectedPaths.size() + " <===> " + imageItems.size());

        btnPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rendering requires one path per slot and no unfilled gaps; for 3 slots, [a,
                // null, c] or [a, b] show the error dialog instead.
                if (selectedPaths.size() < imageItems.size() || selectedPaths.contains(null)) {
                    showImageErrorDialog();
                } else {
                    showRenderDialog();
                }
            }
        });


        imageRecycler = findViewById(R.id.rv_image_count);
        // Slots scroll in one horizontal row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ImageSelectActivity.this, LinearLayoutManager.HORIZONTAL, false);
        imageRecycler.setLayoutManager(linearLayoutManager);
        imageRecycler.setNestedScrollingEnabled(false);

        // Binds imageItems to a new adapter; it is called again after every crop so the slots
        // redraw.
        setupImageList();


    }


    private void loadRewardAd() {
        // Called at start and after each ad closes, so a fresh rewarded video is ready for the
        // next render.
        rewardedVideoAd.loadAd(getString(R.string.reward_video),
                new AdRequest.Builder().addTestDevice("6E95F848EC1A20814A5CC4BFDDB95AC2").build());
    }

    private void showRewardOrInterstitial() {
        // The rewarded video is preferred; without it the interstitial fallback runs.
        if (rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.show();
        } else {
            showInterstitialAd();
        }
    }

    private void showInterstitialAd() {
        progressLayout.setVisibility(View.VISIBLE);
        // Tries the Facebook interstitial, then AdMob; when neither is loaded the video renders at
        // once without a watermark, so the user is never left waiting on an ad.
        if (fbInterstitial.isAdLoaded()) {
            fbInterstitial.show();
        } else if (admobInterstitial.isLoaded()) {
            admobInterstitial.show();
        } else {
            progressLayout.setVisibility(View.VISIBLE);
            showWatermark = false;
            startVideoRender();
        }
        // The listener is attached on each call; its dismiss callback starts the render without a
        // watermark.
        fbInterstitial.setAdListener(new AbstractAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                Logger.info("AdvertiseLog", "REWARD_FB_INTER_onAdLoaded");
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                super.onInterstitialDisplayed(ad);
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                progressLayout.setVisibility(View.VISIBLE);
                showWatermark = false;
                startVideoRender();
            }

            @Override
            public void onError(Ad ad, AdError error) {
                // A Facebook ad error is only logged and starts nothing.
                Logger.info("AdvertiseLog", "REWARD_FB_INTER_FAILED" + error.getErrorMessage());
            }
        });
    }

    private void showImageErrorDialog() {
        // Tells the user that slots are still empty; it changes no state.
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_image_err);

        Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Not cancelable, so only the text button inside closes it.
        dialog.setCancelable(false);

        // The width and height in these attributes replace the MATCH_PARENT width set above, so
        // the dialog wraps its content.
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
        TextView txtSelectImage = dialog.findViewById(R.id.txt_SelectImage);

        txtSelectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showRenderDialog() {
        // The preview is paused while the user chooses how to render.
        videoView.pause();
        // Requests an AdMob interstitial now, so one may be ready if the user picks the ad option.
        loadAdmobInterstitial();
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_render);

        Window window1 = dialog.getWindow();
        window1.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        window1.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window1.setGravity(Gravity.CENTER);
        window1.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Cancelable; backing out starts nothing and keeps the selections.
        dialog.setCancelable(true);

        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window1.getAttributes());
        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();

        // These attributes are applied after show, replacing the layout size set earlier.
        window1.setAttributes(wlp);

        TextView imgRender = dialog.findViewById(R.id.imgRender);
        TextView imgWatch = dialog.findViewById(R.id.imgWatch);

        // Put the selected image paths in place of the template's image names
        renderCommand = ffmpegCommand;
        // Slot i's title is replaced by selectedPaths[i]; the preview check ensures a path exists
        // for each index. For example, a title "img1.jpg" becomes the cropped cache path for slot
        // 0.
        for (int i = 0; i < imageItems.size(); i++) {
            renderCommand = renderCommand.replace(imageItems.get(i).getTitle(), selectedPaths.get(i));
        }

        Logger.info("finalCmd", "In.." + "" + renderCommand);
        Logger.info("getWaterMarkDirPath", "In.." + "" + FileUtils.getTempPath(this, false));

        imgRender.setOnClickListener(view -> {
            // Renders at once in two passes, ending with the watermark overlay.
            showWatermark = true;
            progressLayout.setVisibility(View.VISIBLE);
            dismissDialog(dialog);
            startVideoRender();
        });

        imgWatch.setOnClickListener(view -> {
            // Clears the watermark flag and shows an ad; the render starts from that ad's close
            // callback, or at once if no ad is loaded.
            dismissDialog(dialog);
            showWatermark = false;
            showRewardOrInterstitial();
        });

    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Logger.info("RewardVideo", "onRewardedVideoAdLoaded()");
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Logger.info("RewardVideo", "onRewardedVideoAdOpened()");
    }

    @Override
    public void onRewardedVideoStarted() {
        Logger.info("RewardVideo", "onRewardedVideoStarted()");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Logger.info("RewardVideo", "onRewardedVideoAdClosed()");
        // Reloads first, so a new rewarded video is ready whatever happens next.
        loadRewardAd();
        // Renders only if onRewarded fired before close; closing early just hides the overlay and
        // renders nothing.
        if (rewardPending) {
            progressLayout.setVisibility(View.VISIBLE);
            rewardPending = false;
            startVideoRender();
        } else {
            progressLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        Logger.info("RewardVideo", "onRewarded()");
        // Both flags are set here, but the render waits for the ad to close.
        showWatermark = false;
        rewardPending = true;
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Logger.info("RewardVideo", "onRewardedVideoAdLeftApplication()");
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // Each known AdMob error code is logged under its own label; no error stops the flow.
        if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
            Logger.info("RewardVideo", "REWARD_ERROR_CODE_NO_FILL");
        } else if (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
            Logger.info("RewardVideo", "REWARD_ERROR_CODE_INTERNAL_ERROR");
        } else if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) {
            Logger.info("RewardVideo", "REWARD_ERROR_CODE_INVALID_REQUEST");
        } else if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
            Logger.info("RewardVideo", "REWARD_ERROR_CODE_NETWORK_ERROR");
        } else {
            Logger.info("RewardVideo", "onAdFailedToLoad:" + errorCode);
        }

        // A failed rewarded video triggers an AdMob interstitial request as the fallback ad.
        loadAdmobInterstitial();
    }

    private void loadAdmobInterstitial() {
        // A new listener replaces the previous one on each call; closing this ad reloads the
        // rewarded video and renders without a watermark.
        admobInterstitial.loadAd(new AdRequest.Builder().addTestDevice("C219720EFC0EEF220A2F09CFEBA983E9").build());
        admobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Logger.info("RewardVideo_Inter", "onAdLoaded");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadRewardAd();
                showWatermark = false;
                startVideoRender();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Load failures are only logged; showInterstitialAd then finds no ad loaded and
                // renders directly.
                if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                    Logger.info("RewardVideo_Inter", "ADMOB_INTER_ERROR_CODE_NO_FILL");
                } else if (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                    Logger.info("RewardVideo_Inter", "ADMOB_INTER_ERROR_CODE_INTERNAL_ERROR");
                } else if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                    Logger.info("RewardVideo_Inter", "ADMOB_ERROR_CODE_INVALID_REQUEST");
                } else if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                    Logger.info("RewardVideo_Inter", "ADMOB_INTER_ERROR_CODE_NETWORK_ERROR");
                } else {
                    Logger.info("RewardVideo_Inter", "ADMOB_onAdFailedToLoad:" + errorCode);
                }
            }
        });
    }

    @Override
    public void onRewardedVideoCompleted() {
        Logger.info("RewardVideo", "onRewardedVideoCompleted()");
    }

    private void setupImageList() {
        // A new adapter receives the same list and the template folder each time, so crop results
        // already stored on the items show up.
        ImageSelectAdapter mImageAdapter = new ImageSelectAdapter(ImageSelectActivity.this, imageItems, folderPath);
        imageRecycler.setAdapter(mImageAdapter);
    }

    /**
     * Reads the file line by line and adds '\n' after every line, including the last.
     */
    private String readFileText(String path) {
        File file = new File(path);
        Logger.info("yourFilePath", "In." + path);
        StringBuilder text = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        } catch (IOException e) {
            Logger.info("IOException", "In.." + e.getMessage());
        }
        return text.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled gallery or crop screens are ignored, leaving selections unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1 && data != null) {
                ArrayList<String> mResult = data.getStringArrayListExtra("result");
                Logger.info("result..", "" + mResult);
                String mode = data.getStringExtra("mode");
                // The gallery must return a "mode" extra; each URI returned in image mode opens
                // the cropper for the current slot.
                if (mode.equals("Images")) {
                    for (int i = 0; i < mResult.size(); i++) {
                        Uri mUri = Uri.parse(mResult.get(i));
                        launchCropper(mUri);
                    }
                }

            } else if ((requestCode == 100 && data != null)) {
                String mUri = data.getStringExtra("cropUrl");
                Logger.info("result", "In.." + mUri);
                // selectedItem is the slot stored by openGalleryForImage before the gallery
                // opened.
                selectedItem.setCroppedPath(mUri);
                selectedItem.setSelected(true);

                setupImageList();
                // Pads the list so the slot index exists; with selectedPosition 2 and an empty
                // list this gives [null, null, uri], which still fails the preview check until
                // slots 0 and 1 are filled.
                while (selectedPaths.size() <= selectedPosition) {
                    selectedPaths.add(null);
                }
                selectedPaths.set(selectedPosition, mUri);
                Logger.info("selectionResult", "In..2 " + selectedPaths);

                Logger.info("selectionResult", "In.." + selectedPaths.size());
                Logger.info("selectionResult", "In.." + selectedPaths);
            }
        }
    }

    private void launchCropper(Uri mUri) {
        String cacheDirectoryPath = FileUtils.getRootCacheDirectory(this);
        Logger.info("getCacheDirectoryPath", "In..=> " + FileUtils.getRootCacheDirectory(this));
        String destinationFilePath = cacheDirectoryPath + "image_" + selectedPosition + ".jpg";
        Logger.info("stringBuilder", "In..=> " + destinationFilePath);

        // The cropper gets the picked image and the slot's item; its result returns under request
        // code 100.
        Intent mIntent = new Intent(this, CropActivity.class);
        mIntent.putExtra("mUrl", mUri);
        mIntent.putExtra("mList", selectedItem);
        startActivityForResult(mIntent, 100);
    }

    private void startVideoRender() {
        // runOnUiThread runs this block at once only when called on the UI thread; the command
        // below reads outputFile, so it relies on the block having run first.
        runOnUiThread(() -> {
            renderProgress = 0;
            if (showWatermark) {
                outputFile = FileUtils.getNewVideoPathInCache(ImageSelectActivity.this);
                // Watermarked renders show step 1 of 2; plain renders show step 1 of 1.
                progressTitle.setText(String.format(getString(R.string.progress_title), 1, 2));
                progressSubTitle.setText(String.format(getString(R.string.progress_title1), renderProgress + "%"));
            } else {
                outputFile = FileUtils.getNewVideoPath(ImageSelectActivity.this);
                progressTitle.setText(String.format(getString(R.string.progress_title), 1, 1));
                progressSubTitle.setText(String.format(getString(R.string.progress_title2), renderProgress + "%"));
            }
        });

        StringBuilder mFinalCommand = new StringBuilder();
        // Encodes H.264 with CRF 25 and the superfast preset in yuv420p and copies audio
        // unchanged; the output path ends the command.
        mFinalCommand.append(renderCommand).append(" -pix_fmt yuv420p -c:a copy -c:v libx264 -crf 25").append(" -preset superfast ").append(outputFile);

        // Refreshes the progress denominator from the template video before ffmpeg starts
        // reporting.
        readVideoLength(videoPath);

        Logger.info("CreateMyVideoActivity", "Command : " + mFinalCommand.toString() + "\n createdVideo :" + outputFile);

        // Arguments are split on single spaces, so any path or filter containing a space would
        // break into separate arguments.
        String[] mSplit = mFinalCommand.toString().split(" ");
        Logger.info("listComae", "In.." + Arrays.toString(mSplit));
        runRenderCommand(mSplit);
    }

    private void runRenderCommand(final String[] command) {
        try {
            // The library runs one command at a time; a second call throws and is only logged
            // here.
            ffmpegInstance.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    runOnUiThread(() -> {
                        // The first pass is done, and the watermark pass reads its output as input
                        // 0.
                        if (showWatermark) {
                            // Second pass: overlay the watermark on the rendered video
                            progressTitle.setText(String.format(getString(R.string.progress_title), 2, 2));
                            File renderedFile = new File(outputFile);
                            outputPath = FileUtils.getNewVideoPath(ImageSelectActivity.this);
                            // The watermark image is halved and placed at the bottom right, with a
                            // margin of one twentieth of the video width. For a 1280x720 video and
                            // a 400x200 image scaled to 200x100, x = 1280 - 200 - 64 = 1016 and y
                            // = 720 - 100 - 64 = 556.
                            String command = "-i " + renderedFile.getAbsolutePath() + " -i " + FileUtils.getTempPath(ImageSelectActivity.this, false)
                                    + " -filter_complex [1:v]scale=w=iw/2:h=ih/2[watermark_scaled];[0:v][watermark_scaled]overlay=x=main_w-overlay_w-main_w/20:y=main_h-overlay_h-main_w/20 " + outputPath;

                            String[] mSplit = command.split(" ");
                            Logger.info("listComae", "In.." + Arrays.toString(mSplit));
                            runWatermarkCommand(mSplit);
                        } else {

                            // Without a watermark the first pass is the final video.
                            progressLayout.setVisibility(View.GONE);

                            // Removes the working images before leaving for the share screen.
                            FileUtils.deleteRecursively(new File(FileUtils.getImagesDirectory(ImageSelectActivity.this)));

                            File renderedFile = new File(outputFile);
                            AdConfig mBundle = new AdConfig();
                            mBundle.setEffectSample(renderedFile.getAbsolutePath());
                            MyApplication.showInterstitialThenStart(ImageSelectActivity.this, ShareActivity.class, true, mBundle);
                            renderProgress = 0;
                        }

                    });
                    Logger.info("CreateMyVideoActivity", "SUCCESS with output()   ==> " + s);
                }

                @Override
                public void onProgress(String s) {
                    runOnUiThread(() -> {
                        // Only values from 0 to 100 update the bar; lines without a time give 0,
                        // and overshoots are logged as warnings.
                        if (0 <= parseProgressPercent(s) && parseProgressPercent(s) <= 100) {
                            Logger.info("CreateMyVideoActivity", "onProgress()   ==> " + parseProgressPercent(s) + "%");
                            progressBar.setProgress((int) parseProgressPercent(s));
                            if (showWatermark) {
                                progressSubTitle.setText(String.format(getString(R.string.progress_title1), new DecimalFormat("##.##").format(parseProgressPercent(s)) + "%"));
                            } else {
                                progressSubTitle.setText(String.format(getString(R.string.progress_title2), new DecimalFormat("##.##").format(parseProgressPercent(s)) + "%"));
                            }
                        } else {
                            Logger.warn("CreateMyVideoActivity", "onProgress() ********************" + (parseProgressPercent(s) + "%") + "********************");
                        }
                    });
                    Logger.info("Jordan_Video => ", "progress : " + s);
                }

                @Override
                public void onFailure(String s) {
                    // A failure only hides the overlay; no retry or cleanup follows, and the user
                    // can start again from the preview button.
                    runOnUiThread(() -> progressLayout.setVisibility(View.GONE));
                    Logger.info("CreateMyVideoActivity", "FAILED with output ()   ==> ");
                }

                @Override
                public void onStart() {
                    Logger.info("Jordan_Video => ", "Started command : ffmpeg " + command);
                }

                @Override
                public void onFinish() {
                    Logger.info("Jordan_Video => ", "Finished command : ffmpeg " + Arrays.toString(command));
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
            Logger.info("FFmpegCommandException", "In.." + e.getMessage());
        }
    }

    private void runWatermarkCommand(final String[] command) {
        try {
            ffmpegInstance.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    runOnUiThread(() -> {
                        progressLayout.setVisibility(View.GONE);
                        File videoFile = new File(outputFile);
                        // The intermediate first-pass file is deleted once the watermarked copy
                        // exists.
                        videoFile.delete();
                        FileUtils.deleteRecursively(new File(FileUtils.getImagesDirectory(ImageSelectActivity.this)));
                        File renderedFile = new File(outputPath);
                        AdConfig mBundle = new AdConfig();
                        mBundle.setEffectSample(renderedFile.getAbsolutePath());
                        MyApplication.showInterstitialThenStart(ImageSelectActivity.this, ShareActivity.class, true, mBundle);
                        renderProgress = 0;

                    });
                    Logger.info("CreateMyVideoActivity", "SUCCESS with output()   ==> " + s);
                }

                @Override
                public void onProgress(String s) {
                    runOnUiThread(() -> {
                        if (0 <= parseProgressPercent(s) && parseProgressPercent(s) <= 100) {
                            Logger.info("CreateMyVideoActivity", "onProgress()   ==> " + parseProgressPercent(s) + "%");
                            progressBar.setProgress((int) parseProgressPercent(s));
                            // The percentage uses the template's duration, as the watermark pass
                            // keeps the same length.
                            progressSubTitle.setText(String.format(getString(R.string.progress_title2), new DecimalFormat("##.##").format(parseProgressPercent(s)) + "%"));
                        } else {
                            Logger.warn("CreateMyVideoActivity", "onProgress() ********************" + (parseProgressPercent(s) + "%") + "********************");
                        }
                    });
                    Logger.info("Jordan_Video => ", "progress : " + s);
                }

                @Override
                public void onFailure(String s) {
                    runOnUiThread(() -> progressLayout.setVisibility(View.GONE));
                    Logger.info("CreateMyVideoActivity", "FAILED with output ()   ==> ");
                }

                @Override
                public void onStart() {
                    Logger.info("Jordan_Video => ", "Started command : ffmpeg " + command);
                }

                @Override
                public void onFinish() {
                    Logger.info("Jordan_Video => ", "Finished command : ffmpeg " + Arrays.toString(command));
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
            Logger.info("FFmpegCommandException", "In.." + e.getMessage());
        }
    }

    // Reads the "time=" value of an ffmpeg progress line and turns it into a percentage of the video length
    private float parseProgressPercent(String s) {
        // Defaults to 0 when the line lacks "time=" or " bitrate" or the time cannot be parsed.
        float percent = 0;
        final String prefixTime = "time=";
        final String postfixTime = " bitrate";
        // The time is the text between these two markers in an ffmpeg status line.
        final int indexTimeStart = s.indexOf(prefixTime);
        final int indexTimeEnd = s.indexOf(postfixTime);

        if (indexTimeStart != -1 && indexTimeEnd != -1) {
            final String substringTime = s.substring(indexTimeStart + prefixTime.length(), indexTimeEnd);
            if (substringTime != "") {
                String dateStart = "1970-01-01 ";
                // Parsing the time as a UTC moment on 1970-01-01 makes getTime() equal to the
                // elapsed milliseconds.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    int ms = (int) simpleDateFormat.parse(dateStart + substringTime).getTime();
                    Logger.info("SimpleDateFormat", "" + ms);

                    int lengthMs = (int) simpleDateFormat.parse(dateStart + substringTime).getTime();
                    // For time=00:00:05.00 and a 20000 ms video, 5000 * 100 / 20000 gives 25%.
                    percent = lengthMs * 100f / videoLengthMs;
                    Logger.info("SimpleDateFormat", "percent" + percent + "%");

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        return percent;
    }

    private void readVideoLength(String path) {
        // Reads the duration metadata of the file at the given path, in milliseconds, and releases
        // the retriever afterwards.
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(path);
        // Fails if the file has no duration metadata.
        videoLengthMs = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        try { mediaMetadataRetriever.release(); } catch (IOException e) { e.printStackTrace(); }
        Logger.debug("Jordan_Video => ", "onStart: " + "VideoLeng -> " + videoLengthMs);
    }

    public void openGalleryForImage(int position, MediaItem mList) {
        // Stores the slot and its item for onActivityResult, as the crop result carries neither.
        selectedPosition = position;
        selectedItem = mList;

        Logger.debug("ChatActivity", "services permission granted");
        Intent intent = new Intent(ImageSelectActivity.this, GalleryActivity.class);
        intent.putExtra("title", "Gallery");
        // The gallery is opened in mode 2 with a limit of one image per slot.
        intent.putExtra("mode", 2);
        intent.putExtra("maxSelection", 1);
        startActivityForResult(intent, 1);
    }


    private void releasePlayer() {
        Logger.info("ExoMediaPlayer", "Release Player");
        // Guarded and nulled, so a second call does nothing.
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.release();
            videoView = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.warn("ExoMediaPlayer", "onDestroy");
        // The player is released when the activity is destroyed.
        releasePlayer();
    }

    @Override
    protected void onPause() {
        Logger.warn("ExoMediaPlayer", "onPause");
        super.onPause();
        // Pauses the preview while the activity is in the background.
        videoView.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
