/*
 * Static helpers shared by the app: AES decryption of hex strings through DecriptScript and
 * DecriptJsonScript, hex encryption through EncryptScript, storage paths, a persistent device id,
 * a loading dialog, share intents and toolbar styling. reportEffectAction brings several of these
 * together. It reads the saved token from PrefManager, encrypts each form field with
 * encryptString, and posts them through the one shared OkHttpClient. It then decrypts the reply
 * with decryptKey, but only to write a log line. The device id fallback is kept in the
 * "device_info" preferences file.
 */
package com.dorraro.photovideoeditor.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.magicvideomaker.photovideoeditor.R;

import java.io.File;
import java.io.IOException;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AppUtils {


    private static final NavigableMap<Long, String> UNIT_SUFFIXES = new TreeMap<>();
    static {
        UNIT_SUFFIXES.put(1_000L, "k");
        UNIT_SUFFIXES.put(1_000_000L, "M");
        UNIT_SUFFIXES.put(1_000_000_000L, "G");
        UNIT_SUFFIXES.put(1_000_000_000_000L, "T");
        UNIT_SUFFIXES.put(1_000_000_000_000_000L, "P");
        UNIT_SUFFIXES.put(1_000_000_000_000_000_000L, "E");
    }


    /**
     * Returns null both for null input and when decryption throws, including the "Empty string"
     * exception DecriptScript raises for "", so callers cannot tell a failure from absent input. A
     * new DecriptScript, and with it a new Cipher, is built on every call.
     */
    public static String decryptKey(String key) {
        String keyFinal = null;
        if (key != null) {
            DecriptScript s = new DecriptScript();
            try {
                // new String(byte[]) decodes with the platform default charset.
                keyFinal = new String(s.decrypt(key));

            } catch (Exception e) {
                e.printStackTrace();
                keyFinal = null;
            }
        }
        return keyFinal;
    }

    /**
     * Same contract as decryptKey, but uses the key material of DecriptJsonScript, where one
     * native string serves as both IV and key.
     */
    public static String decryptJson(String json) {
        String jsonFinal = null;
        if (json != null) {
            DecriptJsonScript s = new DecriptJsonScript();
            try {
                jsonFinal = new String(s.decrypt(json));

            } catch (Exception e) {
                e.printStackTrace();
                jsonFinal = null;
            }
        }
        return jsonFinal;
    }

    public static String encryptString(String string) {
        EncryptScript encryptScript = new EncryptScript();
        String encryptedString = null;
        try {
            // On any exception the stack trace is printed and null is returned; unlike the two
            // decrypt helpers there is no null check on the input here.
            encryptedString = EncryptScript.bytesToHex(encryptScript.encrypt(string));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedString;
    }

    /**
     * Finds the title by scanning only the toolbar's direct children for the first TextView whose
     * text equals toolbar.getTitle(), then gives it the asset font and white colour. If no child
     * matches, nothing changes.
     */
    public static void applyToolbarFont(Toolbar toolbar, Activity context) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                if (tv.getText().equals(toolbar.getTitle()))  {
                    // The typeface is loaded from assets again on every call; nothing caches it.
                    Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/BebasNeue.otf");
                    tv.setTypeface(font);
                    tv.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    break;
                }
            }
        }
    }

    /**
     * Multiplies by the display density scale, not rounded: 16 dp on a screen with density 2.0
     * gives 32.0 px, and on 1.5 gives 24.0 px.
     */
    public static float dpToPx(Activity context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * One client serves every reportEffectAction call, so requests share its connection pool and
     * dispatcher threads.
     */
    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient();

    /** A stable device id: ANDROID_ID, or a UUID made once and kept in the preferences. */
    public static String getDeviceInfo(Context context) {
        // ANDROID_ID is tried first; the preference fallback only runs when it is null or empty.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.isEmpty()) {
            SharedPreferences prefs = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
            id = prefs.getString("device_id", null);
            // The UUID is generated only when none is stored, so later calls return the same value
            // until app data is cleared; apply() writes it asynchronously.
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("device_id", id).apply();
            }
        }
        return id;
    }

    /** Where templates are downloaded and unzipped; created when missing. */
    public static String getThemesDirectory(Context context) {
        File dir = new File(context.getFilesDir(), "themes");
        // The result of mkdirs is ignored; it returns false when the folder already exists, which
        // is the usual case.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Where rendered videos are saved and My creations lists them; created when missing. */
    public static String getVideosDirectory(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** The last path segment without its extension. */
    public static String getFileNameWithoutExtension(String pathOrUrl) {
        if (pathOrUrl == null) {
            return null;
        }
        // lastIndexOf returns -1 when there is no slash, so +1 starts at 0 and the whole string is
        // kept.
        String name = pathOrUrl.substring(pathOrUrl.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a leading-dot name whole: "dir/theme1.zip" gives "theme1", "a.b.c" gives
        // "a.b", and "dir/.nomedia" stays ".nomedia".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * Back presses and outside taps cannot dismiss it, so the caller must keep the returned Dialog
     * and close it with hideDialog. The transparent window background lets only the layout's own
     * drawing show.
     */
    public static Dialog showLoadingDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loading);
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        return dialog;
    }

    /**
     * Safe to call with null or with a dialog that is already closed; dismiss runs only while it
     * is showing.
     */
    public static void hideDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** Shares the video to the given app, or through the chooser when packageName is null. */
    public static void shareVideo(Activity activity, String packageName, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        if (packageName != null) {
            // With a package set, startActivity throws ActivityNotFoundException when that app is
            // missing; callers can check isPackageInstalled first.
            intent.setPackage(packageName);
            activity.startActivity(intent);
        } else {
            activity.startActivity(Intent.createChooser(intent, "Share video"));
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 only test for presence; NameNotFoundException is the not-installed answer.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Reports an action ("view", "used", "share") on an effect to the server; the answer is only logged. */
    public static void reportEffectAction(Context context, String effectId, String action) {
        String token = (String) PrefManager.getInstance().getValue("pref_token");
        // Each field value goes through encryptString, so the server receives hex ciphertext for
        // the id, the action and the token.
        RequestBody body = new FormBody.Builder()
                .add("ID", encryptString(effectId))
                .add("Act", encryptString(action))
                .add("Tkn", encryptString(token))
                .build();
        Request request = new Request.Builder()
                .url(Constants.serverUrl + "videoapp/APIV2/Action.php?")
                .post(body)
                .build();
        // enqueue returns at once; both callbacks run on an OkHttp background thread, which is why
        // they only log and touch no views.
        HTTP_CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.error("reportEffectAction", "onFailure." + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the body fully and closes it. The reply goes through decryptKey
                // only for the log line, and a failed decryption shows up as "null" in the
                // message.
                String res = response.body() != null ? response.body().string() : null;
                Logger.info("reportEffectAction", action + " " + effectId + " => " + decryptKey(res));
            }
        });
    }
}
