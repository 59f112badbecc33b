package com.aldenix.core.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.aldenix.core.app.AldenixBuddyApplication;

/**
 * Typed access to the app's named SharedPreferences files.
 */
public enum PreferencesManager {
    Instance;

    private SharedPreferences preferences(String prefsName) {
        return AldenixBuddyApplication.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored value, or defaultValue when the key is absent; type is one of String,
     * Boolean, Integer, Long or Float.
     */
    public <T> T retrieveValue(Class<T> type, String prefsName, String key, T defaultValue) {
        SharedPreferences prefs = preferences(prefsName);
        // Checked first so an absent key returns defaultValue, which may be null, without reaching
        // the type branches.
        if (!prefs.contains(key)) {
            return defaultValue;
        }
        // The requested type must match how the key was stored, or SharedPreferences throws
        // ClassCastException.
        Object value;
        if (type == String.class) {
            value = prefs.getString(key, null);
        } else if (type == Boolean.class) {
            value = prefs.getBoolean(key, false);
        } else if (type == Integer.class) {
            value = prefs.getInt(key, 0);
        } else if (type == Long.class) {
            value = prefs.getLong(key, 0L);
        } else if (type == Float.class) {
            value = prefs.getFloat(key, 0f);
        } else {
            // Only reached when the key exists. Primitive classes such as int.class also land
            // here.
            throw new IllegalArgumentException("Unsupported preference type " + type);
        }
        return type.cast(value);
    }
}
