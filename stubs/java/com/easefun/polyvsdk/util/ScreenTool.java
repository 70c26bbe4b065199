// Stand-in for the Polyv video SDK's com.easefun.polyvsdk.util.ScreenTool (not served by any
// registry): plain screen helpers with only the members the app uses.
package com.easefun.polyvsdk.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenTool {

	/**
	 * 屏幕宽高 {宽, 高}，按 activity 要求的方向排列（横屏时宽为长边）
	 */
	public static int[] getNormalWH(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		int min = Math.min(dm.widthPixels, dm.heightPixels);
		int max = Math.max(dm.widthPixels, dm.heightPixels);
		if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			return new int[] { max, min };
		}
		return new int[] { min, max };
	}

	/**
	 * ms 毫秒后隐藏状态栏
	 */
	public static void setHideStatusBarListener(final Activity activity, long ms) {
		activity.getWindow().getDecorView().postDelayed(new Runnable() {
			@Override
			public void run() {
				reSetStatusBar(activity);
			}
		}, ms);
	}

	/**
	 * 重新隐藏状态栏
	 */
	public static void reSetStatusBar(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
