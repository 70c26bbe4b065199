package cn.belriza.android.sscv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.belriza.android.sscv.activity.SplashScreen;
import cn.belriza.android.sscv.activity.home.HomeActivity;
import cn.belriza.android.sscv.activity.login.LoginActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.Robolectric;

import backend.BackendServer;

/**
 * Shared steps of the app's tests: the backend replacement, waiting for the app's callbacks, following the
 * screens it opens.
 */
public abstract class AppTest {

	/** A fresh backend (its data file reloaded) for every test. */
	@Before
	public void startBackend() {
		BackendServer.stop();
		BackendServer.start();
	}

	/** Starts the app at its launcher screen and returns the home screen once page 1 of the videos shows. */
	public static HomeActivity startApp() throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		HomeActivity home = follow(splash, HomeActivity.class);
		final ListView list = (ListView) home.findViewById(R.id.commonlist);
		waitUntil(() -> list.getAdapter().getCount() - list.getFooterViewsCount() >= 10);
		return home;
	}

	/** Logs in through the login screen, as a user would. */
	public static void login(String mobile, String password) throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_ph_editor)).setText(mobile);
		((EditText) login.findViewById(R.id.login_pw_editor)).setText(password);
		login.findViewById(R.id.login_log_submit).performClick();
		waitUntil(() -> login.isFinishing());
	}

	/** Runs the main looper until cond holds; async-http and AsyncTask answer from other threads. */
	public static void waitUntil(Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** Lets requests the app still has on the way finish. */
	public static void settle() throws Exception {
		for (int i = 0; i < 15; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Starts the activity that from last asked for, as the system would. */
	public static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The texts of the screen's visible views in layout order, a list's rows included (scrolled or not). */
	public static String texts(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				collect(list.getAdapter().getView(i, null, list), sb);
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}

	/** A list's rows, its footer left out. */
	public static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** Drags the list up until its end (the footer) shows, which asks for the next page. */
	public static void scrollToEnd(ListView list) {
		for (int i = 0; i < 20 && list.getLastVisiblePosition() < rows(list); i++) {
			drag((View) list.getParent(), true);
		}
	}

	/** A finger drag over the view, up or down, as the system dispatches it. */
	public static void drag(View v, boolean up) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, from = up ? v.getHeight() - 20 : 20, to = up ? 20 : v.getHeight() - 20;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
		}
		// the finger rests before it lifts, so the list does not fling on
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, x, to, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, to, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
