/*
 * Reads and writes typed values in one private preferences file named by NAME. Writes use apply(),
 * so a value is visible to later reads at once while the file is written in the background.
 */
package com.melsavio.ad86.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's default SharedPreferences.
 */
public class PreferencesUtils {
    private static final String NAME = "ad86";

    /**
     * Looked up on every call; any context of the app reaches the same file.
     */
    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return get(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        get(context).edit().putInt(key, value).apply();
    }

    /**
     * defValue is returned only when the key is absent.
     */
    public static String getString(Context context, String key, String defValue) {
        return get(context).getString(key, defValue);
    }

    /** A null value removes the key. */
    public static void putString(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }
}
