package com.dorraro.photovideoeditor.PowerMenu;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences class to set the SharedPreferences of PowerMenu instance.
 */
public class PowerMenuPreferences {

    /**
     * static object of PowerMenuPreferences.
     */
    private static PowerMenuPreferences instance;

    /**
     * shared preferences of PowerMenu.
     */
    private SharedPreferences preferences;

    /**
     * Constructor of PowerMenuPreferences.
     * @param context context to set preferences.
     */
    private PowerMenuPreferences(final Context context) {
        // Fixed file name with private mode, so every instance reads and writes the same store.
        preferences = context.getSharedPreferences("com.skydoves.powermenu", Context.MODE_PRIVATE);
    }

    /**
     * A method to set PowerMenuPreferences's instance.
     */
    protected static void init(final Context context) {
        // Each call replaces the shared instance; it must run before getInstance is used.
        instance = new PowerMenuPreferences(context);
    }

    /**
     * A method to get PowerMenuPreferences's instance.
     * @return PowerMenuPreferences's object.
     */
    protected static PowerMenuPreferences getInstance() {
        // Returns null until init has been called.
        return instance;
    }

    /**
     * Reads an int value from the preferences.
     * @param key int value key attribute.
     * @param defaultValue value returned when the key is not stored.
     * @return integer value from preferences.
     */
    protected int getInt(final String key, final int defaultValue) { return preferences.getInt(key, defaultValue); }

    /**
     * Stores an int value in the preferences.
     * @param key int value key attribute.
     * @param value integer value.
     */
    protected void putInt(final String key, final int value) { preferences.edit().putInt(key, value).apply(); }
}
