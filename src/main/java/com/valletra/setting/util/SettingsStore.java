// The audio settings that AudioSettingActivity saves and reloads, in private SharedPreferences.
package com.valletra.setting.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * There is one shared store: init creates it over a private preferences file, and getInstance
 * hands it out.
 */
public class SettingsStore {

    private static final String PREFS_NAME = "audio_settings";
    /**
     * The field is volatile so that a thread calling getInstance sees the store set by init. Each
     * call to init replaces the store.
     */
    private static volatile SettingsStore instance;

    private final SharedPreferences prefs;

    private SettingsStore(Context context) {
        // The application context is taken, so the context that was passed in is not kept.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new SettingsStore(context);
    }

    /** Null until init(Context) was called. */
    public static SettingsStore getInstance() {
        return instance;
    }

    /**
     * The getters return defValue when the key is missing. A key stored with a different type
     * throws ClassCastException.
     */
    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public float getFloat(String key, float defValue) {
        return prefs.getFloat(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    /** The boolean that putBoolean stored, false when none was. */
    public boolean getFlag(String key) {
        return prefs.getBoolean(key, false);
    }

    public void putInt(String key, int value) {
        // apply() writes to disk in the background, but the getters see the new value at once.
        prefs.edit().putInt(key, value).apply();
    }

    public void putFloat(String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
