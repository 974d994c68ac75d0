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

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.i;
import com.google.android.gms.ads.j;
import com.google.firebase.FirebaseApp;
import com.magicvideomaker.photovideoeditor.R;
import com.dorraro.photovideoeditor.activities.FullScreenActivity;
import com.dorraro.photovideoeditor.activities.ImageSelectActivity;
import com.dorraro.photovideoeditor.models.BaseModel;

import java.util.HashMap;
import java.util.Locale;

public class MyApplication extends Application {

    public static CountDownTimer countDownTimer;
    public static com.google.android.gms.ads.f interstitialAd;
    private MyApplication instance;
    public static int adCounter = 0;
    public static boolean adReady = true;
    public static long bannerDelayMillis = 20000;
    public static long interstitialDelayMillis = 20000;
    public static boolean interstitialEnabled = true;
    public Context context;
    public HashMap<Object, Object> extras = new HashMap<>();

    static {
        System.loadLibrary("native-lib");
    }

    public static CountDownTimer startCountDownTimer(long millis) {
        if (adReady) {
            countDownTimer = new CountDownTimer(millis, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    adReady = false;
                    Logger.log("AdvertiseLog", "seconds remaining: " + millisUntilFinished / 1000);
                }

                @Override
                public void onFinish() {
                    adReady = true;
                    interstitialEnabled = true;
                    Log.e("AdvertiseLog", "Show Ads Now................");
                }
            };
        }
        return countDownTimer;
    }


    public static void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            adReady = true;
            Log.e("AdvertiseLog", "cancelTimer**********************");
        }
    }

    public static void showBannerAd(final Activity activity, final RelativeLayout adLayout) {
        MyApplication.loadBannerAd(activity,adLayout);
    }

    public static void loadBannerAd(final Activity activity, final RelativeLayout adLayout) {
        final AdView adView = new AdView(activity);
        adLayout.addView(adView);
        adView.setAdSize(com.google.android.gms.ads.d.g);
        adView.setAdUnitId(activity.getString(R.string.admob_banner_ads));
        adView.a(new com.google.android.gms.ads.c.a_2().b("6E1A0AD588BB1AB0AE0DD24EA82ADE21").a());
        adView.setAdListener(new com.google.android.gms.ads.a_2() {

            @Override
            public void a(int errorCode) {
                super.a(errorCode);
                if (errorCode == 3) {
                    Log.w("AdvertiseLog", "ADMOB_BANNER_ERROR_CODE_NO_FILL");
                } else if (errorCode == 0) {
                    Log.w("AdvertiseLog", "ADMOB_BANNER_ERROR_CODE_INTERNAL_ERROR");
                } else if (errorCode == 1) {
                    Log.w("AdvertiseLog", "ADMOB_BANNER_ERROR_CODE_INVALID_REQUEST");
                } else if (errorCode == 2) {
                    Log.w("AdvertiseLog", "ADMOB_BANNER_ERROR_CODE_NETWORK_ERROR");
                } else {
                    Log.w("AdvertiseLog", "ADMOB_BANNERonAdFailedToLoad:" + errorCode);
                }
                adLayout.setVisibility(View.GONE);

            }

            @Override
            public void a() {
                super.a();
                Log.w("AdvertiseLog", "Load Admob Banner");
                adLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    public static void preloadInterstitialAd(Activity activity) {
        MyApplication.loadInterstitialAd(activity);
    }

    public static void loadInterstitialAd(final Activity activity) {
        interstitialAd = new com.google.android.gms.ads.f(activity);
        interstitialAd.a(activity.getString(R.string.admob_inter_ads));
        interstitialAd.a(new com.google.android.gms.ads.c.a_2().b("6E1A0AD588BB1AB0AE0DD24EA82ADE21").a());
        interstitialAd.a(new com.google.android.gms.ads.a_2() {
            @Override
            public void a() {
                super.a();
            }

            @Override
            public void a(int errorCode) {
                super.a(errorCode);
                if (errorCode == 3) {
                    Log.w("AdvertiseLog", "INTER_ADMOB_INTER_ERROR_CODE_NO_FILL");
                } else if (errorCode == 0) {
                    Log.w("AdvertiseLog", "INTER_ADMOB_INTER_ERROR_CODE_INTERNAL_ERROR");
                } else if (errorCode == 1) {
                    Log.w("AdvertiseLog", "INTER_ADMOB_ERROR_CODE_INVALID_REQUEST");
                } else if (errorCode == 2) {
                    Log.w("AdvertiseLog", "INTER_ADMOB_INTER_ERROR_CODE_NETWORK_ERROR");
                } else {
                    Log.w("AdvertiseLog", "INTER_ADMOB_onAdFailedToLoad:" + errorCode);
                }
            }
        });
    }

    public static void showInterstitialThenStart(Activity activity, Class<?> cls, boolean launch, BaseModel BaseModel) {
        MyApplication.showInterstitialAd(activity, cls, launch, BaseModel);
    }

    public static void showInterstitialAd(final Activity activity, final Class<?> cls, final boolean launch, final BaseModel BaseModel) {
        if (interstitialEnabled) {
            if (interstitialAd != null && interstitialAd.a()) {
                interstitialAd.b();
                Log.w("AdvertiseLog", "INTERS_Show Admob Inters ");
            } else {
                MyApplication.preloadInterstitialAd(activity);
                MyApplication.launchNextActivity(activity, cls, launch, BaseModel, false);
            }
        } else {
            MyApplication.launchNextActivity(activity, cls, launch, BaseModel, false);
        }

        interstitialAd.a(new com.google.android.gms.ads.a_2() {
            @Override
            public void a(int errorCode) {
                super.a(errorCode);
                if (errorCode == 3) {
                    Log.w("AdvertiseLog", "INTER_ADMOB_INTER_ERROR_CODE_NO_FILL");
                } else if (errorCode == 0) {
                    Log.w("AdvertiseLog", "INTER_ADMOB_INTER_ERROR_CODE_INTERNAL_ERROR");
                } else if (errorCode == 1) {
                    Log.w("AdvertiseLog", "INTER_ADMOB_ERROR_CODE_INVALID_REQUEST");
                } else if (errorCode == 2) {
                    Log.w("AdvertiseLog", "INTER_ADMOB_INTER_ERROR_CODE_NETWORK_ERROR");
                } else {
                    Log.w("AdvertiseLog", "INTER_ADMOB_onAdFailedToLoad:" + errorCode);
                }
            }

            @Override
            public void c() {
                Log.w("AdvertiseLog", "INTER_ADMOB onAdClosed");
                MyApplication.preloadInterstitialAd(activity);
                MyApplication.launchNextActivity(activity, cls, launch, BaseModel, true);
            }

            @Override
            public void a() {
                super.a();
                Log.w("AdvertiseLog", "INTER_AdMob onAdLoaded");
            }
        });
    }

    private static void launchNextActivity(final Activity activity, Class<?> cls, boolean launch, BaseModel BaseModel, boolean startCooldown) {
        if (launch) {
            Intent intent = new Intent(activity, cls);
            intent.putExtra("mList", BaseModel);
            activity.startActivity(intent);
            if (activity instanceof FullScreenActivity) {
                activity.finish();
            } else if (activity instanceof ImageSelectActivity) {
                activity.finish();
            }
        }
        // after an interstitial was closed, pause further interstitials until the timer ends
        if (startCooldown) {
            interstitialEnabled = false;
            MyApplication.startCountDownTimer(MyApplication.interstitialDelayMillis).start();
        }
    }

    public static void showNativeAd(Activity activity, final FrameLayout frameLayout) {
        MyApplication.loadNativeAd(activity, frameLayout);
    }

    public static void loadNativeAd(final Activity activity, final FrameLayout frameLayout) {
        com.google.android.gms.ads.b_2.a_2 loaderBuilder = new com.google.android.gms.ads.b_2.a_2(activity,
                activity.getString(R.string.ad_native_unit_id));
        loaderBuilder.a(new com.google.android.gms.ads.formats.g.a_2() {
            @Override
            public void a(com.google.android.gms.ads.formats.g nativeAd) {
                Log.w("AdvertiseLog", "NativeAds onUnifiedNativeAdLoaded()**********************");
                CardView cardView = (CardView) activity.getLayoutInflater().inflate(R.layout.ad_unified, null);
                MyApplication.populateNativeAdView(nativeAd, (UnifiedNativeAdView) cardView.findViewById(R.id.ad_view));
                frameLayout.removeAllViews();
                frameLayout.addView(cardView);
            }
        });
        j videoOptions = new j.a_2().a(false).a();
        loaderBuilder.a(new com.google.android.gms.ads.formats.b_2.a_2().a(videoOptions).a());
        loaderBuilder.a(new com.google.android.gms.ads.a_2() {
            @Override
            public void a(int errorCode) {
                if (errorCode == 3) {
                    Log.w("AdvertiseLog", "NativeAds_ERROR_CODE_NO_FILL");
                } else if (errorCode == 0) {
                    Log.w("AdvertiseLog", "NativeAds_ERROR_CODE_INTERNAL_ERROR");
                } else if (errorCode == 1) {
                    Log.w("AdvertiseLog", "NativeAds_ERROR_CODE_INVALID_REQUEST");
                } else if (errorCode == 2) {
                    Log.w("AdvertiseLog", "NativeAds_ERROR_CODE_NETWORK_ERROR");
                } else {
                    Log.w("AdvertiseLog", "NativeAds_onAdFailedToLoad:" + errorCode);
                }
            }
        }).a().a(new com.google.android.gms.ads.c.a_2().b("6E1A0AD588BB1AB0AE0DD24EA82ADE21").a());
    }

    private static void populateNativeAdView(com.google.android.gms.ads.formats.g nativeAd, UnifiedNativeAdView unifiedNativeAdView) {
        unifiedNativeAdView.setMediaView((MediaView) unifiedNativeAdView.findViewById(R.id.ad_media));
        unifiedNativeAdView.setHeadlineView(unifiedNativeAdView.findViewById(R.id.ad_headline));
        unifiedNativeAdView.setBodyView(unifiedNativeAdView.findViewById(R.id.ad_body));
        unifiedNativeAdView.setCallToActionView(unifiedNativeAdView.findViewById(R.id.ad_call_to_action));
        unifiedNativeAdView.setIconView(unifiedNativeAdView.findViewById(R.id.ad_app_icon));
        unifiedNativeAdView.setPriceView(unifiedNativeAdView.findViewById(R.id.ad_price));
        unifiedNativeAdView.setStarRatingView(unifiedNativeAdView.findViewById(R.id.ad_stars));
        unifiedNativeAdView.setStoreView(unifiedNativeAdView.findViewById(R.id.ad_store));
        unifiedNativeAdView.setAdvertiserView(unifiedNativeAdView.findViewById(R.id.ad_advertiser));
        ((TextView) unifiedNativeAdView.getHeadlineView()).setText(nativeAd.a());
        if (nativeAd.c() == null) {
            unifiedNativeAdView.getBodyView().setVisibility(4);
        } else {
            unifiedNativeAdView.getBodyView().setVisibility(0);
            ((TextView) unifiedNativeAdView.getBodyView()).setText(nativeAd.c());
        }
        if (nativeAd.e() == null) {
            unifiedNativeAdView.getCallToActionView().setVisibility(4);
        } else {
            unifiedNativeAdView.getCallToActionView().setVisibility(0);
            ((Button) unifiedNativeAdView.getCallToActionView()).setText(nativeAd.e());
        }
        if (nativeAd.d() == null) {
            unifiedNativeAdView.getIconView().setVisibility(8);
        } else {
            ((ImageView) unifiedNativeAdView.getIconView()).setImageDrawable(nativeAd.d().a());
            unifiedNativeAdView.getIconView().setVisibility(0);
        }
        if (nativeAd.i() == null) {
            unifiedNativeAdView.getPriceView().setVisibility(8);
        } else {
            unifiedNativeAdView.getPriceView().setVisibility(0);
            ((TextView) unifiedNativeAdView.getPriceView()).setText(nativeAd.i());
        }
        if (nativeAd.h() == null) {
            unifiedNativeAdView.getStoreView().setVisibility(8);
        } else {
            unifiedNativeAdView.getStoreView().setVisibility(0);
            ((TextView) unifiedNativeAdView.getStoreView()).setText(nativeAd.h());
        }
        if (nativeAd.g() == null) {
            unifiedNativeAdView.getStarRatingView().setVisibility(4);
        } else {
            ((RatingBar) unifiedNativeAdView.getStarRatingView()).setRating(nativeAd.g().floatValue());
            unifiedNativeAdView.getStarRatingView().setVisibility(0);
        }
        if (nativeAd.f() == null) {
            unifiedNativeAdView.getAdvertiserView().setVisibility(4);
        } else {
            ((TextView) unifiedNativeAdView.getAdvertiserView()).setText(nativeAd.f());
            unifiedNativeAdView.getAdvertiserView().setVisibility(0);
        }
        unifiedNativeAdView.setNativeAd(nativeAd);
        i videoController = nativeAd.j();
        if (videoController.b()) {
            Log.w("AdvertiseLog_NativeAds", String.format(Locale.getDefault(), "Video status: Ad contains a %.2f:1 video asset.", videoController.c()));
            videoController.a(new i.a_2() {
                @Override
                public void d() {
                    Log.w("AdvertiseLog_NativeAds", "Video status: Video playback has ended.");
                    super.d();
                }
            });
        } else {
            Log.w("AdvertiseLog_NativeAds", "Video status: Ad does not contain a video asset.");
        }
    }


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
