package com.dorraro.photovideoeditor.utils;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.magicvideomaker.photovideoeditor.R;

import java.util.NavigableMap;
import java.util.TreeMap;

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


    public static String decryptKey(String key) {
        String keyFinal = null;
        if (key != null) {
            DecriptScript s = new DecriptScript();
            try {
                keyFinal = new String(s.decrypt(key));

            } catch (Exception e) {
                e.printStackTrace();
                keyFinal = null;
            }
        }
        return keyFinal;
    }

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
            encryptedString = EncryptScript.bytesToHex(encryptScript.encrypt(string));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedString;
    }

    public static void applyToolbarFont(Toolbar toolbar, Activity context) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                if (tv.getText().equals(toolbar.getTitle()))  {
                    Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/BebasNeue.otf");
                    tv.setTypeface(font);
                    tv.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    break;
                }
            }
        }
    }

    public static float dpToPx(Activity context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
