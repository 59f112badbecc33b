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
        if (!prefs.contains(key)) {
            return defaultValue;
        }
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
            throw new IllegalArgumentException("Unsupported preference type " + type);
        }
        return type.cast(value);
    }

    /**
     * Stores value under key (a null value removes the key); the counterpart of retrieveValue.
     */
    public <T> void storeValue(String prefsName, String key, T value) {
        SharedPreferences.Editor editor = preferences(prefsName).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            throw new IllegalArgumentException("Unsupported preference type " + value.getClass());
        }
        editor.apply();
    }
}
