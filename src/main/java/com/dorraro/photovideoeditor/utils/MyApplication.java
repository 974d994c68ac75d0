/*
 * Application class that loads "native-lib", initialises Firebase, ImageDirInitializer and
 * PrefManager at startup, and hosts static Mobile Ads helpers for banner, interstitial and native
 * ads. Interstitial pacing lives in shared static state. After an ad is closed, launchNextActivity
 * clears interstitialEnabled and starts a countdown, and the timer's onFinish or cancelTimer sets
 * it back. showInterstitialAd either shows a loaded ad and leaves navigation to onAdClosed, or
 * starts loading a new ad and navigates at once. showBannerAd, preloadInterstitialAd,
 * showInterstitialThenStart and showNativeAd only forward to their matching methods.
 */
package com.dorraro.photovideoeditor.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.multidex.MultiDex;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.firebase.FirebaseApp;
import com.magicvideomaker.photovideoeditor.R;
import com.dorraro.photovideoeditor.activities.FullScreenActivity;
import com.dorraro.photovideoeditor.activities.ImageSelectActivity;
import com.dorraro.photovideoeditor.models.BaseModel;

import java.util.HashMap;
import java.util.Locale;

public class MyApplication extends Application {

    /**
     * The pacing timer; startCountDownTimer replaces it only while adReady is true, and
     * cancelTimer stops it.
     */
    public static CountDownTimer countDownTimer;
    /**
     * Shared interstitial; every loadInterstitialAd call replaces it, and showInterstitialAd
     * checks it with isLoaded.
     */
    public static InterstitialAd interstitialAd;
    private MyApplication instance;
    public static int adCounter = 0;
    /**
     * False while a countdown is ticking, because each tick sets it, and true again on finish or
     * cancel. startCountDownTimer builds a new timer only when it is true.
     */
    public static boolean adReady = true;
    public static long bannerDelayMillis = 20000;
    /**
     * Cooldown given to startCountDownTimer after each closed interstitial: 20000 ms with a 1000
     * ms interval ticks about once a second for 20 seconds.
     */
    public static long interstitialDelayMillis = 20000;
    /**
     * Gate read by showInterstitialAd; false during the cooldown that follows a closed ad, so
     * navigation then happens with no ad.
     */
    public static boolean interstitialEnabled = true;
    public Context context;
    public HashMap<Object, Object> extras = new HashMap<>();

    static {
        // Runs once when this class is initialised, which happens as the process creates the
        // Application, before any activity starts.
        System.loadLibrary("native-lib");
    }

    /**
     * Builds the timer but does not start it; the caller calls start() on the return value. When
     * adReady is false, no timer is built and the existing countDownTimer is returned instead.
     */
    public static CountDownTimer startCountDownTimer(long millis) {
        if (adReady) {
            countDownTimer = new CountDownTimer(millis, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // adReady is cleared from the first tick on, not when the timer is built.
                    adReady = false;
                    Logger.log("AdvertiseLog", "seconds remaining: " + millisUntilFinished / 1000);
                }

                @Override
                public void onFinish() {
                    // Finishing reopens both gates, so the next showInterstitialAd call may show
                    // an ad again.
                    adReady = true;
                    interstitialEnabled = true;
                    Log.e("AdvertiseLog", "Show Ads Now................");
                }
            };
        }
        return countDownTimer;
    }


    /**
     * Stops the countdown early and reopens both gates. Does nothing if no timer has ever been
     * built.
     */
    public static void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            adReady = true;
            interstitialEnabled = true;
            Log.e("AdvertiseLog", "cancelTimer**********************");
        }
    }

    public static void showBannerAd(final Activity activity, final RelativeLayout adLayout) {
        MyApplication.loadBannerAd(activity,adLayout);
    }

    public static void loadBannerAd(final Activity activity, final RelativeLayout adLayout) {
        // Each call adds a new AdView to adLayout, so calling twice for one layout stacks two
        // banners.
        final AdView adView = new AdView(activity);
        adLayout.addView(adView);
        // Size and unit id are set before loadAd, as the ads SDK requires both before a load.
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(activity.getString(R.string.admob_banner_ads));
        adView.loadAd(new AdRequest.Builder().addTestDevice("6E708031C2D147C8D65D5CB2FFBA4A3A").build());
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // The error codes only choose the log text; any failure hides the whole banner
                // container.
                if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                    Log.w("AdvertiseLog", "ADMOB_BANNER_ERROR_CODE_NO_FILL");
                } else if (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                    Log.w("AdvertiseLog", "ADMOB_BANNER_ERROR_CODE_INTERNAL_ERROR");
                } else if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                    Log.w("AdvertiseLog", "ADMOB_BANNER_ERROR_CODE_INVALID_REQUEST");
                } else if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                    Log.w("AdvertiseLog", "ADMOB_BANNER_ERROR_CODE_NETWORK_ERROR");
                } else {
                    Log.w("AdvertiseLog", "ADMOB_BANNERonAdFailedToLoad:" + errorCode);
                }
                adLayout.setVisibility(View.GONE);

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.w("AdvertiseLog", "Load Admob Banner");
                // Visibility follows the latest result, so the container only shows once a banner
                // has actually loaded.
                adLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    public static void preloadInterstitialAd(Activity activity) {
        MyApplication.loadInterstitialAd(activity);
    }

    public static void loadInterstitialAd(final Activity activity) {
        // Replaces the shared instance, so an ad loaded earlier but never shown is dropped.
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(activity.getString(R.string.admob_inter_ads));
        interstitialAd.loadAd(new AdRequest.Builder().addTestDevice("6E708031C2D147C8D65D5CB2FFBA4A3A").build());
        // This listener only logs; showInterstitialAd later replaces it with one that also handles
        // onAdClosed.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                    Log.w("AdvertiseLog", "INTER_ADMOB_INTER_ERROR_CODE_NO_FILL");
                } else if (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                    Log.w("AdvertiseLog", "INTER_ADMOB_INTER_ERROR_CODE_INTERNAL_ERROR");
                } else if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                    Log.w("AdvertiseLog", "INTER_ADMOB_ERROR_CODE_INVALID_REQUEST");
                } else if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                    Log.w("AdvertiseLog", "INTER_ADMOB_INTER_ERROR_CODE_NETWORK_ERROR");
                } else {
                    Log.w("AdvertiseLog", "INTER_ADMOB_onAdFailedToLoad:" + errorCode);
                }
            }
        });
    }

    public static void showInterstitialThenStart(Activity activity, Class<?> cls, boolean launch, BaseModel model) {
        MyApplication.showInterstitialAd(activity, cls, launch, model);
    }

    /**
     * Three outcomes. If enabled and loaded, the ad is shown and the next activity starts only
     * from onAdClosed, with a cooldown. If enabled but not loaded, a new ad starts loading and
     * navigation is immediate with no cooldown. If disabled, navigation is immediate. Example:
     * close an ad at 0 s and call again at 5 s; the gate is still closed, so the screen opens at
     * once. At 21 s the timer has finished and a loaded ad shows.
     */
    public static void showInterstitialAd(final Activity activity, final Class<?> cls, final boolean launch, final BaseModel model) {
        if (interstitialEnabled) {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
                Log.w("AdvertiseLog", "INTERS_Show Admob Inters ");
            } else {
                MyApplication.preloadInterstitialAd(activity);
                MyApplication.launchNextActivity(activity, cls, launch, model, false);
            }
        } else {
            MyApplication.launchNextActivity(activity, cls, launch, model, false);
        }

        // The listener is set after the branch because loadInterstitialAd in the else branch
        // replaces interstitialAd; this way onAdClosed attaches to whichever instance is current.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                    Log.w("AdvertiseLog", "INTER_ADMOB_INTER_ERROR_CODE_NO_FILL");
                } else if (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                    Log.w("AdvertiseLog", "INTER_ADMOB_INTER_ERROR_CODE_INTERNAL_ERROR");
                } else if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                    Log.w("AdvertiseLog", "INTER_ADMOB_ERROR_CODE_INVALID_REQUEST");
                } else if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                    Log.w("AdvertiseLog", "INTER_ADMOB_INTER_ERROR_CODE_NETWORK_ERROR");
                } else {
                    Log.w("AdvertiseLog", "INTER_ADMOB_onAdFailedToLoad:" + errorCode);
                }
            }

            @Override
            public void onAdClosed() {
                Log.w("AdvertiseLog", "INTER_ADMOB onAdClosed");
                // A shown interstitial cannot be shown again, so a fresh one starts loading before
                // the next screen opens.
                MyApplication.preloadInterstitialAd(activity);
                // Passing true is what starts the post-ad cooldown; the immediate-navigation paths
                // pass false.
                MyApplication.launchNextActivity(activity, cls, launch, model, true);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.w("AdvertiseLog", "INTER_AdMob onAdLoaded");
            }
        });
    }

    /**
     * With launch false no activity starts, but the cooldown still runs when startCooldown is
     * true. The model travels to the target under the "mList" extra.
     */
    private static void launchNextActivity(final Activity activity, Class<?> cls, boolean launch, BaseModel model, boolean startCooldown) {
        if (launch) {
            Intent intent = new Intent(activity, cls);
            intent.putExtra("mList", model);
            activity.startActivity(intent);
            // Only these two screens are finished after starting the next one, which takes them
            // off the back stack; any other caller stays beneath it.
            if (activity instanceof FullScreenActivity) {
                activity.finish();
            } else if (activity instanceof ImageSelectActivity) {
                activity.finish();
            }
        }
        // after an interstitial was closed, pause further interstitials until the timer ends or is cancelled
        if (startCooldown) {
            interstitialEnabled = false;
            // The timer returned by startCountDownTimer is started here.
            MyApplication.startCountDownTimer(MyApplication.interstitialDelayMillis).start();
        }
    }

    public static void showNativeAd(Activity activity, final FrameLayout frameLayout) {
        MyApplication.loadNativeAd(activity, frameLayout);
    }

    /**
     * A loaded ad is inflated into R.layout.ad_unified and replaces everything inside frameLayout.
     * On failure only a log line is written and frameLayout keeps whatever it held.
     */
    public static void loadNativeAd(final Activity activity, final FrameLayout frameLayout) {
        AdLoader.Builder loaderBuilder = new AdLoader.Builder(activity,
                activity.getString(R.string.ad_native_unit_id));
        loaderBuilder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                Log.w("AdvertiseLog", "NativeAds onUnifiedNativeAdLoaded()**********************");
                CardView cardView = (CardView) activity.getLayoutInflater().inflate(R.layout.ad_unified, null);
                MyApplication.populateNativeAdView(nativeAd, (UnifiedNativeAdView) cardView.findViewById(R.id.ad_view));
                frameLayout.removeAllViews();
                frameLayout.addView(cardView);
            }
        });
        // Video native ads start playing with sound on.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(false).build();
        loaderBuilder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(videoOptions).build());
        loaderBuilder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                    Log.w("AdvertiseLog", "NativeAds_ERROR_CODE_NO_FILL");
                } else if (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                    Log.w("AdvertiseLog", "NativeAds_ERROR_CODE_INTERNAL_ERROR");
                } else if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                    Log.w("AdvertiseLog", "NativeAds_ERROR_CODE_INVALID_REQUEST");
                } else if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                    Log.w("AdvertiseLog", "NativeAds_ERROR_CODE_NETWORK_ERROR");
                } else {
                    Log.w("AdvertiseLog", "NativeAds_onAdFailedToLoad:" + errorCode);
                }
            }
        }).build().loadAd(new AdRequest.Builder().addTestDevice("6E708031C2D147C8D65D5CB2FFBA4A3A").build());
    }

    /**
     * First registers each asset view with the UnifiedNativeAdView, then fills them. Missing
     * optional assets are hidden in two ways: body, call-to-action, stars and advertiser become
     * INVISIBLE and keep their space, while icon, price and store become GONE and collapse.
     */
    private static void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView unifiedNativeAdView) {
        unifiedNativeAdView.setMediaView((MediaView) unifiedNativeAdView.findViewById(R.id.ad_media));
        unifiedNativeAdView.setHeadlineView(unifiedNativeAdView.findViewById(R.id.ad_headline));
        unifiedNativeAdView.setBodyView(unifiedNativeAdView.findViewById(R.id.ad_body));
        unifiedNativeAdView.setCallToActionView(unifiedNativeAdView.findViewById(R.id.ad_call_to_action));
        unifiedNativeAdView.setIconView(unifiedNativeAdView.findViewById(R.id.ad_app_icon));
        unifiedNativeAdView.setPriceView(unifiedNativeAdView.findViewById(R.id.ad_price));
        unifiedNativeAdView.setStarRatingView(unifiedNativeAdView.findViewById(R.id.ad_stars));
        unifiedNativeAdView.setStoreView(unifiedNativeAdView.findViewById(R.id.ad_store));
        unifiedNativeAdView.setAdvertiserView(unifiedNativeAdView.findViewById(R.id.ad_advertiser));
        ((TextView) unifiedNativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
        if (nativeAd.getBody() == null) {
            unifiedNativeAdView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            unifiedNativeAdView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) unifiedNativeAdView.getBodyView()).setText(nativeAd.getBody());
        }
        if (nativeAd.getCallToAction() == null) {
            unifiedNativeAdView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            unifiedNativeAdView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) unifiedNativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        if (nativeAd.getIcon() == null) {
            unifiedNativeAdView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) unifiedNativeAdView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            unifiedNativeAdView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getPrice() == null) {
            unifiedNativeAdView.getPriceView().setVisibility(View.GONE);
        } else {
            unifiedNativeAdView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) unifiedNativeAdView.getPriceView()).setText(nativeAd.getPrice());
        }
        if (nativeAd.getStore() == null) {
            unifiedNativeAdView.getStoreView().setVisibility(View.GONE);
        } else {
            unifiedNativeAdView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) unifiedNativeAdView.getStoreView()).setText(nativeAd.getStore());
        }
        if (nativeAd.getStarRating() == null) {
            unifiedNativeAdView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) unifiedNativeAdView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            unifiedNativeAdView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getAdvertiser() == null) {
            unifiedNativeAdView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) unifiedNativeAdView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            unifiedNativeAdView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        // setNativeAd comes after all asset views are registered and filled, so the SDK tracks
        // clicks on the finished views.
        unifiedNativeAdView.setNativeAd(nativeAd);
        VideoController videoController = nativeAd.getVideoController();
        if (videoController.hasVideoContent()) {
            // Formatted with the default locale: an aspect ratio of 1.7778 logs as "1.78:1", or
            // "1,78:1" where a comma is the decimal mark.
            Log.w("AdvertiseLog_NativeAds", String.format(Locale.getDefault(), "Video status: Ad contains a %.2f:1 video asset.", videoController.getAspectRatio()));
            videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    Log.w("AdvertiseLog_NativeAds", "Video status: Video playback has ended.");
                    super.onVideoEnd();
                }
            });
        } else {
            Log.w("AdvertiseLog_NativeAds", "Video status: Ad does not contain a video asset.");
        }
    }


    /**
     * Firebase is initialised first, then ImageDirInitializer and PrefManager are constructed once
     * at process start, before any activity; AppUtils.reportEffectAction later reads through
     * PrefManager.getInstance(). Logger is switched off here, but the Log.w and Log.e calls in
     * this class write to logcat directly.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        this.instance = this;
        this.context = this;
        FirebaseApp.initializeApp(this);
        new ImageDirInitializer(this);
        new PrefManager(this);
        Logger.setEnabled(false);
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        MultiDex.install(this);
    }

}
