package cn.belriza.android.sscv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import cn.belriza.android.sscv.activity.SplashScreen;
import cn.belriza.android.sscv.activity.home.HomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): starts the backend replacement and the app from its launcher screen under
 * Robolectric, and prints each screen it reaches. Left out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		print(splash);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		HomeActivity home = follow(splash, HomeActivity.class);
		final ListView list = (ListView) home.findViewById(R.id.commonlist);
		waitUntil(() -> list.getAdapter().getCount() - list.getFooterViewsCount() >= 10);
		print(home);
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		System.out.print(texts(activity));
	}
}
