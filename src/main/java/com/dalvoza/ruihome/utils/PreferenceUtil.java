package com.dalvoza.ruihome.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Plain values kept in the SharedPreferences file "preference".
 */
public final class PreferenceUtil {
    private final SharedPreferences preferences;

    private PreferenceUtil(Context context) {
        // The application context is used so no activity is held.
        preferences = context.getApplicationContext().getSharedPreferences("preference", Context.MODE_PRIVATE);
    }

    public static PreferenceUtil getInstance(Context context) {
        // Every call builds a new wrapper, and all of them read and write the same "preference"
        // file.
        return new PreferenceUtil(context);
    }

    /** Stores the value (Boolean, Integer, Long, Float, else its text); null removes the key. */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        // Any other type is stored as its text. For example, the Double 2.5 becomes the string
        // "2.5" and must be read back with getString.
        if (value == null) editor.remove(key);
        else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        else if (value instanceof Float) editor.putFloat(key, (Float) value);
        else editor.putString(key, value.toString());
        // apply writes to disk in the background; the new value is readable from memory at once.
        editor.apply();
    }
}
