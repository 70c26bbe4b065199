/*
 * Shows the splash layout full screen, then opens HomeActivity after a 2500 ms delay and finishes
 * itself. onCreate posts openAppRunnable on the Handler through openBaseView. onDestroy removes
 * that runnable, so a splash closed before the delay ends never launches the home screen.
 */
package cn.belriza.android.sscv.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import cn.belriza.android.sscv.R;
import cn.belriza.android.sscv.activity.home.HomeActivity;

import org.json.JSONArray;

public class SplashScreen extends Activity {

	private final static int AUTO_OPEN_AD_MILLIS = 2500;
	Context context;
	JSONArray adArray;

	String adurl = "";

	Handler openBaseActivity = new Handler();
	Runnable openAppRunnable = new Runnable() {
		public void run() {
				openHomeView();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;

		setContentView(R.layout.splash_layout);

		// 隐藏状态栏，全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// 2500ms后跳转
		openBaseView(AUTO_OPEN_AD_MILLIS);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		openBaseActivity.removeCallbacks(openAppRunnable);
	}

	/**
	 * 打开主Activity
	 *
	 * @param delayMillis
	 */
	private void openBaseView(int delayMillis) {
		// Removing any pending copy first means repeated calls leave exactly one scheduled launch,
		// timed from the latest call.
		openBaseActivity.removeCallbacks(openAppRunnable);// 取消原来的任务
		openBaseActivity.postDelayed(openAppRunnable, delayMillis);
	}


	private void openHomeView() {
		Intent homeIntent = new Intent(SplashScreen.this,HomeActivity.class);
		startActivity(homeIntent);
		// Finishing removes the splash from the back stack, so pressing Back on the home screen
		// does not return here.
		finish();
	}


}
