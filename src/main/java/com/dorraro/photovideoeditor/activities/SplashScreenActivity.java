/*
 * Shows the splash screen, requires read and write storage permissions, then registers the device
 * with the server and acts on its reply. onCreate calls setupViews at once if both permissions are
 * held; otherwise onRequestPermissionsResult calls it after they are granted. setupViews binds the
 * views, saves the FCM token when it arrives and runs loadCategories 3 seconds later.
 * loadCategories posts device data, plus any referral code caught by referralReceiver. On success
 * it stores the configuration and categories in PrefManager, starts the watermark download and
 * opens MainActivity; other replies show a close-app panel, only log, or show a toast.
 */
package com.dorraro.photovideoeditor.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.downloader.Status;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.magicvideomaker.photovideoeditor.R;
import com.dorraro.photovideoeditor.models.AdConfig;
import com.dorraro.photovideoeditor.utils.AppUtils;
import com.dorraro.photovideoeditor.utils.Constants;
import com.dorraro.photovideoeditor.utils.FileUtils;
import com.dorraro.photovideoeditor.utils.Logger;
import com.dorraro.photovideoeditor.utils.NetworkUtils;
import com.dorraro.photovideoeditor.utils.PrefManager;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Id of the watermark download. It is 0 until downloadLogo starts one, and its onError sets it
     * back to 0 so that the next call starts a fresh download.
     */
    private int downloadId;
    /**
     * True when the launching intent carried isFcm; in that case notificationData is read from
     * mData, and both are forwarded to MainActivity on success.
     */
    private boolean fromFcm;
    private AdConfig notificationData;
    private LinearLayout closeAppLayout, splashLayout;
    private TextView mainTitleView, titleView, descriptionView, versionView;
    private Button goButton;
    /**
     * Holds "NA" until referralReceiver delivers a code. loadCategories compares it
     * case-insensitively with "NA" to decide whether to send the referral field.
     */
    private String referralCode = "NA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_splash_screen);
        // Without both storage permissions no views are bound and nothing is loaded until
        // onRequestPermissionsResult reports a grant.
        if (hasStoragePermissions()) {
            setupViews();
        } else {
            requestStoragePermissions();
        }
        // The receiver is registered whether or not permissions are granted, and onDestroy
        // unregisters it, so these two calls must stay paired.
        registerReceiver(referralReceiver, new IntentFilter("referral"));
    }

    private void setupViews() {
        fromFcm = getIntent().getBooleanExtra("isFcm", false);

        if (fromFcm) {
            notificationData = (AdConfig) getIntent().getSerializableExtra("mData");
        }

        closeAppLayout = findViewById(R.id.ll_close_app);
        splashLayout = findViewById(R.id.ll_splash);
        mainTitleView = findViewById(R.id.tv_maintitle);
        titleView = findViewById(R.id.tv_title);
        descriptionView = findViewById(R.id.tv_description);
        goButton = findViewById(R.id.btn_go_to_app);
        versionView = findViewById(R.id.tv_version);

        // A versionName such as "1.0" is shown as "Version 1.0"; if the package lookup fails, the
        // label keeps its layout text.
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionView.setText(String.format("Version %s", version));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Logger.info("GetAndroidId", "In.." + AppUtils.getDeviceInfo(SplashScreenActivity.this));
        Logger.info("GetAndroidId", "In.." + Build.BRAND + " MODEL:->" + Build.MODEL);
        // The token arrives asynchronously and is stored under PREF_REGISTRATION_ID.
        // loadCategories reads it only from there, so whatever is stored at that moment is what
        // gets sent.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(SplashScreenActivity.this, instanceIdResult -> {
            String registrationId = instanceIdResult.getToken();
            PrefManager.getInstance().saveValue("PREF_REGISTRATION_ID", registrationId);
            Logger.info("FCMToken", registrationId);
        });

        // The 3000 ms delay also gives the token listener and referralReceiver time to update
        // their values before the request body is built.
        new Handler().postDelayed(this::loadCategories, 3000);
    }

    // Registers the device with the server and stores the returned configuration
    public void loadCategories() {
        // Without a network the method only shows a toast. In this class it is scheduled only
        // once, from setupViews, so nothing retries the call.
        if (NetworkUtils.isNetworkAvailable(this)) {
            Logger.info("GetVideoCategory", "In.");
            // BODY level logs the full request and response bodies; the connect, write and read
            // timeouts are each 30 seconds.
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30L, TimeUnit.SECONDS)
                    .writeTimeout(30L, TimeUnit.SECONDS)
                    .readTimeout(30L, TimeUnit.SECONDS)
                    .addInterceptor(logging)
                    .build();
            String registrationId = (String) PrefManager.getInstance().getValue("PREF_REGISTRATION_ID");
            Logger.info("FirebaseInstanceId", ">>" + registrationId + "<<");
            FormBody formBody;
            // Four body variants come from two independent choices: the referral field is added
            // only when referralCode is not "NA" in any case, and FCM is added only when the
            // stored token is non-null and non-empty. Every value goes through
            // AppUtils.encryptString.
            if (referralCode.equalsIgnoreCase("NA")) {
                if (registrationId != null && !registrationId.equalsIgnoreCase("")) {
                    formBody = new FormBody.Builder()
                            .add("Unique_ID", AppUtils.encryptString(AppUtils.getDeviceInfo(SplashScreenActivity.this)))
                            .add("FCM", AppUtils.encryptString(registrationId))
                            .add("ModelName", AppUtils.encryptString(Build.MODEL))
                            .add("BrandName", AppUtils.encryptString(Build.BRAND))
                            .build();
                } else {
                    formBody = new FormBody.Builder()
                            .add("Unique_ID", AppUtils.encryptString(AppUtils.getDeviceInfo(SplashScreenActivity.this)))
                            .add("ModelName", AppUtils.encryptString(Build.MODEL))
                            .add("BrandName", AppUtils.encryptString(Build.BRAND))
                            .build();
                }

            } else {
                if (registrationId != null && !registrationId.equalsIgnoreCase("")) {
                    formBody = new FormBody.Builder()
                            .add("Unique_ID", AppUtils.encryptString(AppUtils.getDeviceInfo(SplashScreenActivity.this)))
                            .add("FCM", AppUtils.encryptString(registrationId))
                            .add("ModelName", AppUtils.encryptString(Build.MODEL))
                            .add("BrandName", AppUtils.encryptString(Build.BRAND))
                            .add("referral", AppUtils.encryptString(referralCode))
                            .build();
                } else {
                    formBody = new FormBody.Builder()
                            .add("Unique_ID", AppUtils.encryptString(AppUtils.getDeviceInfo(SplashScreenActivity.this)))
                            .add("ModelName", AppUtils.encryptString(Build.MODEL))
                            .add("BrandName", AppUtils.encryptString(Build.BRAND))
                            .add("referral", AppUtils.encryptString(referralCode))
                            .build();
                }

            }
            // The form is POSTed to the FirstCall endpoint under Constants.serverUrl. OkHttp runs
            // the callbacks off the main thread, so toasts and navigation below are posted with
            // runOnUiThread.
            Request request = new Request.Builder()
                    .url(Constants.serverUrl + "app/APIV2/FirstCall.php?")
                    .post(formBody)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure only shows a toast; the splash screen stays up and does
                    // not navigate anywhere.
                    Logger.info("GetVideoCategory", "onFailure." + e.getMessage());
                    runOnUiThread(() -> Toast.makeText(SplashScreenActivity.this, getString(R.string.msg_something_went_wrong), Toast.LENGTH_SHORT).show());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body can be read only once. The raw text goes through
                    // AppUtils.decryptKey before JSON parsing, and any exception from decryption,
                    // parsing or a missing Success field falls to the outer catch and its toast.
                    String res = response.body().string();
                    Logger.info("responseCallback", "" + res);
                    try {
                        res = AppUtils.decryptKey(res);
                        Logger.info("res", "" + res);
                        JSONObject json = new JSONObject(res);
                        Logger.info("GetVideoCategory", "onResponse." + res);
                        int success = json.getInt("Success");
                        // Success selects the outcome: 101 stores the configuration and opens
                        // MainActivity, 102 only logs Msg, 103 shows the close-app panel, and any
                        // other value shows a toast.
                        switch (success) {
                            case 101:
                                closeAppLayout.setVisibility(View.GONE);
                                splashLayout.setVisibility(View.VISIBLE);
                                versionView.setVisibility(View.VISIBLE);
                                runOnUiThread(() -> {
                                    try {
                                        // Each getString throws JSONException when its key is
                                        // absent. That skips every later save, the download and
                                        // the navigation, leaving the user on the splash screen
                                        // with a toast.
                                        String currentDate = json.getString("Date");
                                        PrefManager.getInstance().saveValue("cuntDate", currentDate);
                                        String token = json.getString("Tkn");
                                        PrefManager.getInstance().saveValue("pref_token", token);
                                        String versionCode = json.getString("VCode");
                                        PrefManager.getInstance().saveValue("PREF_VERSION_CODE", versionCode);
                                        String versionTitle = json.getString("VTitle");
                                        PrefManager.getInstance().saveValue("PREF_VERSION_TITLE", versionTitle);
                                        String versionDesc = json.getString("VDesc");
                                        PrefManager.getInstance().saveValue("PREF_VERSION_DESC", versionDesc);

                                        String image = json.getString("Logo");
                                        PrefManager.getInstance().saveValue("PREF_GET_LOGO", image);
                                        Logger.info("WaterMark", "WaterMark:" + image);

                                        // The watermark download starts before the categories are
                                        // parsed and does not hold up navigation; its completion
                                        // is only logged.
                                        downloadLogo(image);

                                        JSONArray jsonArray = json.getJSONArray("Category");
                                        // The count is saved first, and each category is saved
                                        // under keys suffixed with its index. For example, two
                                        // entries give KEY_CAT_ID0 and KEY_CAT_ID1, so the count
                                        // and the indexed keys together describe the list.
                                        PrefManager.getInstance().saveValue("PREF_CATEGORY_ARRAY", jsonArray.length());
                                        for (int i = 0; i < jsonArray.length(); i++) {

                                            JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);

                                            String id = jsonObject1.getString("catid");
                                            String name = jsonObject1.getString("catname");
                                            String img = jsonObject1.getString("catimg");
                                            Logger.info("jsonArray...", id + " <> " + name);

                                            PrefManager.getInstance().saveValue("KEY_CAT_ID" + i, id);
                                            PrefManager.getInstance().saveValue("KEY_CAT_NAME" + i, name);
                                            PrefManager.getInstance().saveValue("KEY_CAT_IMAGE" + i, img);
                                        }
                                        // The notification payload is forwarded only for FCM
                                        // launches, and whichFor is 0 on this path.
                                        Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                                        if (fromFcm) {
                                            intent.putExtra("isFcm", fromFcm);
                                            intent.putExtra("mData", notificationData);
                                        }
                                        intent.putExtra("whichFor", 0);
                                        startActivity(intent);
                                        // finish removes the splash screen from the back stack, so
                                        // Back from MainActivity does not return here.
                                        finish();
                                    } catch (JSONException e) {
                                        Logger.info("GetVideoCategory", "JSONException." + e);
                                        Toast.makeText(SplashScreenActivity.this, getString(R.string.msg_something_went_wrong), Toast.LENGTH_SHORT).show();
                                    }
                                });
                                break;
                            case 102:
                                closeAppLayout.setVisibility(View.GONE);
                                splashLayout.setVisibility(View.VISIBLE);
                                versionView.setVisibility(View.VISIBLE);
                                runOnUiThread(() -> {
                                    try {
                                        // Code 102 navigates nowhere: the splash stays visible and
                                        // Msg is only logged.
                                        Logger.info("msg", "In.." + json.getString("Msg"));
                                    } catch (JSONException e) {
                                        Logger.info("JSONException", "In.." + e.getMessage());
                                    }
                                });

                                break;
                            case 103:
                                // Code 103 replaces the splash with the close-app panel, filled
                                // from Title, Description, MainTitle and Btn. Its button opens the
                                // App value with ACTION_VIEW. A missing key stops the remaining
                                // setup at that point, and the exception is only logged.
                                runOnUiThread(() -> {
                                    try {
                                        closeAppLayout.setVisibility(View.VISIBLE);
                                        splashLayout.setVisibility(View.GONE);
                                        versionView.setVisibility(View.GONE);
                                        titleView.setText(json.getString("Title"));
                                        descriptionView.setText(json.getString("Description"));
                                        mainTitleView.setText(json.getString("MainTitle"));
                                        goButton.setText(json.getString("Btn"));
                                        final String app = json.getString("App");
                                        goButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                startActivity(new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse(app + "")));
                                            }
                                        });

                                    } catch (JSONException e) {
                                        Logger.info("JSONException", "In.." + e.getMessage());
                                    }
                                });

                                break;
                            default:
                                // Any unlisted Success value only shows the generic error toast
                                // and leaves the splash screen in place.
                                runOnUiThread(() -> {
                                    Logger.info("msg", "103 In..");
                                    Toast.makeText(SplashScreenActivity.this, getString(R.string.msg_something_went_wrong), Toast.LENGTH_SHORT).show();
                                });
                                break;
                        }


                    } catch (Exception ex) {
                        ex.printStackTrace();
                        runOnUiThread(() -> Toast.makeText(SplashScreenActivity.this, getString(R.string.msg_something_went_wrong), Toast.LENGTH_SHORT).show());
                    }
                }
            });
        } else {
            Toast.makeText(this, getString(R.string.msg_error_internet), Toast.LENGTH_SHORT).show();
        }
    }

    // Resumes a paused download, otherwise starts downloading the watermark image
    private void downloadLogo(String url) {
        // A running download is left alone and a paused one is resumed. In any other state, a new
        // download of url into water1.png in the root cache directory replaces downloadId.
        if (Status.RUNNING != PRDownloader.getStatus(downloadId)) {
            if (Status.PAUSED == PRDownloader.getStatus(downloadId)) {
                PRDownloader.resume(downloadId);
            } else {
                downloadId = PRDownloader.download(url,
                        FileUtils.getRootCacheDirectory(this), "water1.png")
                        .build()
                        .setOnStartOrResumeListener(() -> {
                        })
                        .setOnPauseListener(() -> {
                        })
                        .setOnCancelListener(new SplashActivityHolder(this))
                        .setOnProgressListener(progress -> Logger.error("Progress", "Progress Image:" + progress.currentBytes * 100L / progress.totalBytes))
                        .start(new OnDownloadListener() {
                            @Override
                            public void onDownloadComplete() {
                                Logger.info("DownloadVideo", "Download Complete Successfully");
                            }

                            @Override
                            public void onError(com.downloader.Error error) {
                                Logger.error("DownloadVideo", "Download Video Error : " + error.toString());
                                // The id is reset so that a later call downloads again, and the
                                // splash activity is finished.
                                downloadId = 0;
                                finish();
                            }
                        });
            }
        }
    }

    private boolean hasStoragePermissions() {
        // Both checks must return PERMISSION_GRANTED; a single missing permission sends onCreate
        // to requestStoragePermissions.
        int readPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

        return readPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED;
    }

    private void requestStoragePermissions() {
        // Request code 107 must match the case in onRequestPermissionsResult. The read-then-write
        // order fixes which grantResults index belongs to which permission.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                107);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 107:
                // An empty result array is ignored, which leaves the screen without bound views or
                // a server call.
                if (grantResults.length > 0) {
                    boolean readPermissionAccepted = grantResults[0]
                            == PackageManager.PERMISSION_GRANTED;

                    // Index 1 is the write permission because of the order used in
                    // requestStoragePermissions.
                    boolean writePermissionAccepted = grantResults[1]
                            == PackageManager.PERMISSION_GRANTED;

                    if (!(readPermissionAccepted && writePermissionAccepted)) {
                        Logger.info("Permission", "Permission Denied, You cannot access Read State Permission Data.");
                        // When a rationale should be shown, OK re-requests both permissions with
                        // code 107 and leads back here, while Cancel only closes the dialog.
                        // Without a rationale, the app shows a toast and finishes.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                showPermissionDialog("You need to allow access to the permissions", (dialog, which) -> {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                107);
                                    }
                                });
                            } else {
                                Toast.makeText(this, "You need to allow access to the permissions", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }
                    } else {
                        Logger.info("Permission", "Permission Granted, Now you can access Read State Permission Data.");
                        // setupViews runs only after a grant, so on this path the server call and
                        // its 3 second delay start from here.
                        setupViews();
                    }
                }
                break;
        }
    }

    /**
     * The positive button runs okListener; the negative button has no listener and only dismisses
     * the dialog.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e("PlayReferral", "onStart----");
        // Analytics start and stop reports are paired across onStart and onStop for this activity.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("PlayReferral", "onStop----");
        GoogleAnalytics.getInstance(this).reportActivityStop(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate, which runs on every creation.
        unregisterReceiver(referralReceiver);
    }

    /**
     * Listens for the "referral" action. A bundle without a referral string keeps the current
     * value, because that value is passed as the getString default.
     */
    BroadcastReceiver referralReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("PlayReferral", "broadcastReceiver_In----");
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                referralCode = bundle.getString("referral", referralCode);
            }
            Log.e("PlayReferral", "broadcastReceiver_codea------------" + referralCode);
        }
    };
}
