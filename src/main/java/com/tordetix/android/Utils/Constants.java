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

    /**
     * The text with full-width letters, digits, signs and spaces turned into their half-width
     * forms.
     */
    public static String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] >= '\uff01' && c[i] <= '\uff5e') {
                c[i] = (char) (c[i] - 0xfee0);
            }
        }
        return new String(c);
    }
}
