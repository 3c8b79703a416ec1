package com.tordetix.android.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide constants. Every part of the app keeps its settings in the one preferences file.
 */
public class Constants {
    public static final String SharedPreferencesName = "TordetixSp";

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SharedPreferencesName, Context.MODE_PRIVATE);
    }
}
