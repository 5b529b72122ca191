/*
 * Stores one string in a private preferences file; apply writes to disk in the background and
 * returns at once.
 */
package ui.util;

import android.content.Context;

/**
 * SharedPreferences存取
 */
public class SharedPreferenceUtils {

    public static void savaString(Context context, String fileName, String key, String value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
