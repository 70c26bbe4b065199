/*
 * Static access to one private preferences file named sscv; init must run first, since sp is null
 * before it.
 */
package cn.belriza.android.sscv.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * shared preferences读写，SSCVApplication启动时调用init
 */
public class PrefUtils {
    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getSharedPreferences("sscv", Context.MODE_PRIVATE);
    }

    public static String getStringData(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public static void saveStringData(String key, String value) {
        // commit writes synchronously and blocks until the value is saved.
        sp.edit().putString(key, value).commit();
    }
}
