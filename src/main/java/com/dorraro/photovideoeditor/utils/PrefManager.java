package com.dorraro.photovideoeditor.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide preferences; the instance made by MyApplication.onCreate is the one getInstance returns.
 */
public class PrefManager {
    private static PrefManager instance;
    private final SharedPreferences preferences;

    public PrefManager(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
        instance = this;
    }

    public static PrefManager getInstance() {
        return instance;
    }

    public void saveValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void saveValue(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void saveValue(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /** The stored String, Integer or Boolean, or null when the key was never saved. */
    public Object getValue(String key) {
        return preferences.getAll().get(key);
    }

    public boolean getValueOrDefault(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }
}
