/*
 * Home screen of the app: it starts the ad timer and banner, wires four buttons, and shows an
 * update notice unless the launch came from a notification. The buttons lead to the editor, the
 * saved-videos list, a rate dialog and a plain-text share. Back handling depends on the stored
 * "IS_RATING" flag. Until the user has opened the store page from the rate dialog, back shows that
 * dialog with an Exit button; after that, back must be pressed twice within two seconds. The timer
 * started in onCreate is cancelled in onDestroy, so those two calls stay paired.
 */
package com.dorraro.photovideoeditor.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.magicvideomaker.photovideoeditor.R;
import com.dorraro.photovideoeditor.customViews.OwnTextView;
import com.dorraro.photovideoeditor.models.AdConfig;
import com.dorraro.photovideoeditor.utils.MyApplication;
import com.dorraro.photovideoeditor.utils.PrefManager;

import io.fabric.sdk.android.Fabric;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    // for exit
    private boolean backPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);
        // The timer built from MyApplication.bannerDelayMillis is started here and stopped by
        // MyApplication.cancelTimer in onDestroy.
        MyApplication.startCountDownTimer(MyApplication.bannerDelayMillis).start();
        // The interstitial is loaded here, before the Start or My Creation button can be tapped in
        // onClick.
        MyApplication.loadInterstitialAd(this);
        //show banner ad
        MyApplication.showBannerAd(this, (RelativeLayout) findViewById(R.id.bannerAds));

        setupViews();
    }

    private void setupViews() {

        ((ImageView) findViewById(R.id.iv_start)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.iv_rate_us)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.iv_my_creation)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.iv_share)).setOnClickListener(this);

    /* Check For Fcm Notification */
        boolean isFcm = getIntent().getBooleanExtra("isFcm", false);
        // The update notice is skipped only when the launch intent carries "isFcm" set to true. A
        // missing extra counts as false, so a normal launch goes on to the version check.
        if (!isFcm) {
            showUpdateDialog(this);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both navigation buttons go through MyApplication.showInterstitialThenStart with a
            // fresh AdConfig rather than calling startActivity directly.
            case R.id.iv_start:
                //show interstitial ad
                MyApplication.showInterstitialThenStart(this, HomeActivity.class, true, new AdConfig());
                break;
            case R.id.iv_my_creation:
                //show interstitial ad
                MyApplication.showInterstitialThenStart(this, MyCreationActivity.class, true, new AdConfig());
                break;
            // Passing true gives the dialog its reminder button, which only dismisses it; the
            // back-press path passes false instead.
            case R.id.iv_rate_us:
                showRateDialog(MainActivity.this, true);
                break;
            case R.id.iv_share:
                final String appName = getString(R.string.app_name);
                final String appUrl = "https://play.google.com/store/apps/details?id=" + getPackageName();
                // The app name and the store link built from this package name are passed, in that
                // order, as the two arguments of the R.string.share_msg format string.
                String shareMsg = String.format(getString(R.string.share_msg), appName, appUrl);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
                // The chooser lists every app that accepts ACTION_SEND with text/plain.
                startActivity(Intent.createChooser(shareIntent, "Share.."));
                break;
        }
    }

    /**
     * The second button reads R.string.reminder when isReminderShow is true and then only
     * dismisses. When it is false, the button reads "Exit" and finishes ctx and ends the process.
     * Only the rate button can set "IS_RATING".
     */
    private void showRateDialog(final android.app.Activity ctx, final boolean isReminderShow) {
        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rate);
        Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Not cancelable, so back or an outside tap cannot dismiss it; one of its two buttons must
        // be pressed.
        dialog.setCancelable(false);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(window.getAttributes());
        // setLayout above asked for full width, but these copied attributes replace width and
        // height with WRAP_CONTENT. Once setAttributes runs, the applied size is the content size.
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        window.setAttributes(layoutParams);
        TextView imgRate = (TextView) dialog.findViewById(R.id.imgRate);
        TextView imgReminder = (TextView) dialog.findViewById(R.id.txtRemindLater);
        if (isReminderShow) {
            imgReminder.setText(getString(R.string.reminder));
        } else {
            imgReminder.setText("Exit");
        }
        imgRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + ctx.getPackageName())));
                    // Saved only after startActivity returns. If opening the store page throws,
                    // the flag stays false and back keeps showing this dialog.
                    PrefManager.getInstance().saveValue("IS_RATING", true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        imgReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (!isReminderShow) {
                    ctx.finish();
                    // System.exit ends the whole process, not just this activity.
                    System.exit(0);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Defaults to false, so on a fresh install back shows the rate dialog in its Exit form.
        boolean ISRATING = PrefManager.getInstance().getValueOrDefault("IS_RATING", false);
        if (ISRATING) {
            exitOnDoubleBack();
        } else {
            showRateDialog(MainActivity.this, false);
        }
    }

    /**
     * Example: a press at t=0 sets the flag and shows the toast. A press at t=1.5s finds it true
     * and exits. A press at t=2.5s finds it cleared by the delayed task and starts the cycle
     * again.
     */
    private void exitOnDoubleBack() {
        if (backPressedOnce) {
            super.onBackPressed();
            finish();
            System.exit(0);
            return;
        }
        this.backPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
        // new Handler() binds to the calling thread's looper, so the reset runs on the main thread
        // that also reads the flag in onBackPressed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Shows a non-cancelable update notice only when the stored "PREF_VERSION_CODE" differs from
     * this build's code, using the stored title and description as its text. Update opens this
     * package's store page; Cancel only dismisses.
     */
    private void showUpdateDialog(final android.app.Activity context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_update);
        Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(false);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        //Version code of this build, compared with the stored one
        String updateCode = String.valueOf(8);
        String prefCode = (String) PrefManager.getInstance().getValue("PREF_VERSION_CODE");
        String prefTitle = (String) PrefManager.getInstance().getValue("PREF_VERSION_TITLE");
        String prefDescription = (String) PrefManager.getInstance().getValue("PREF_VERSION_DESC");
        // equalsIgnoreCase returns false for null, so with no stored code the dialog shows.
        // Example: a stored "8" matches and nothing appears; a stored "7", or nothing stored,
        // shows the notice.
        if (!updateCode.equalsIgnoreCase(prefCode)) {
            dialog.show();
        }
        TextView txtUpdateTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        TextView txtDesc = (TextView) dialog.findViewById(R.id.txtDescription);
        OwnTextView imgCancel = (OwnTextView) dialog.findViewById(R.id.imgCancel);
        OwnTextView imgUpdate = (OwnTextView) dialog.findViewById(R.id.imgUpdate);

        // The text is set after show(); the views are already attached and update in place. A null
        // stored title or description leaves that view empty.
        txtUpdateTitle.setText(prefTitle);
        txtDesc.setText(prefDescription);

        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        imgUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + MainActivity.this.getPackageName())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer started in onCreate so it does not keep running after this screen is
        // gone.
        MyApplication.cancelTimer();
    }

}
