/*
 * Converts dp to pixels by the display density; for example, 10 dp at density 2.0 gives 20 px.
 */
package cn.belriza.android.sscv.utils;

import android.content.Context;

/**
 * 屏幕尺寸换算
 */
public class AppUtils {
    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
