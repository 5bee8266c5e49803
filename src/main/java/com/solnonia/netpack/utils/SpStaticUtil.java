/*
 * Keeps one process-wide preferences file named "netpack". init must run before getString or
 * putString, because until then both would dereference a null sSp.
 */
package com.solnonia.netpack.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpStaticUtil {

    private static SharedPreferences sSp;

    public static void init(Context context) {
        sSp = context.getSharedPreferences("netpack", Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        // A key that was never stored gives the empty string, not null.
        return sSp.getString(key, "");
    }

    public static void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after this sees the new value.
        sSp.edit().putString(key, value).apply();
    }
}
