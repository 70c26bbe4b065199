/*
 * Exercises the video player: play() opens a video by id from the home list and waits until it
 * plays with its coach name loaded, and touch() and tap() feed gestures to the rl view, then
 * advance the main looper 400 ms so delayed steps run. Bought, free and priced videos are told
 * apart by button state and duration, the full file against the 30 s demo. Other tests cover the
 * controller overlay, brightness and seek drags, the pause ad, the first-start view after
 * returning, and how SDKUtil and Video read the video info JSON.
 */
package cn.belriza.android.sscv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.belriza.android.sscv.activity.home.CurentVideoListActivity;
import cn.belriza.android.sscv.activity.home.HomeActivity;

import com.easefun.polyvsdk.IjkVideoActicity;
import com.easefun.polyvsdk.SDKUtil;
import com.easefun.polyvsdk.Video;
import com.easefun.polyvsdk.Video.ADMatter;
import com.easefun.polyvsdk.ijk.IjkVideoView;

import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends AppTest {

	/** Taps the home list's row of video id (rows come in id order from 101) and waits until the player plays. */
	private static ActivityController<IjkVideoActicity> play(HomeActivity home, int id) throws Exception {
		ListView list = (ListView) home.findViewById(R.id.commonlist);
		// Rows run in id order from 101, so 103 is position 2.
		int pos = id - 101;
		// Clicks a newly bound row rather than a drawn child, so rows off screen can be opened
		// too.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(IjkVideoActicity.class.getName(), intent.getComponent().getClassName());
		ActivityController<IjkVideoActicity> c = Robolectric.buildActivity(IjkVideoActicity.class, intent).setup();
		TextView coach = (TextView) c.get().findViewById(R.id.tv_coachname);
		// A non-empty coach name shows the detail has loaded; playing shows the source is set.
		waitUntil(() -> video(c.get()).isPlaying() && coach.length() > 0);
		return c;
	}

	private static IjkVideoActicity open(HomeActivity home, int id) throws Exception {
		return play(home, id).get();
	}

	private static IjkVideoView video(IjkVideoActicity a) {
		return (IjkVideoView) a.findViewById(R.id.videoview);
	}

	private static String text(IjkVideoActicity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A finger on the video from (x0, y0) to (x1, y1) (a tap when they are the same). */
	private static void touch(IjkVideoActicity a, float x0, float y0, float x1, float y1) {
		View rl = a.findViewById(R.id.rl);
		// All events share the down time t: moves every 20 ms, the up at 120 ms.
		long t = SystemClock.uptimeMillis();
		rl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// Five moves step evenly to the end point, so a drag from 0.8h to 0.2h passes 0.68h,
		// 0.56h, 0.44h, 0.32h, 0.2h; a tap sends no moves.
		for (int i = 1; (x0 != x1 || y0 != y1) && i <= 5; i++) {
			rl.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
		}
		rl.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	private static void tap(IjkVideoActicity a) {
		View rl = a.findViewById(R.id.rl);
		// A tap at the horizontal centre, a quarter of the way down.
		touch(a, rl.getWidth() / 2, rl.getHeight() / 4, rl.getWidth() / 2, rl.getHeight() / 4);
	}

	@Test
	public void boughtVideoPlaysInFullAndIsRecorded() throws Exception {
		login("13800000000", "123456");
		HomeActivity home = startApp();
		Thread.sleep(1000); // play records keep the time to the second: come after earlier tests' plays
		IjkVideoActicity a = open(home, 103);
		assertEquals("播放:2.89千次", text(a, R.id.tv_video_playtimes));
		assertEquals("金牌教练：王建国", text(a, R.id.tv_coachname));
		assertEquals(4.5f, ((RatingBar) a.findViewById(R.id.coach_ratingBar)).getRating(), 0);
		Button pay = (Button) a.findViewById(R.id.btn_pay);
		assertTrue(pay.isShown());
		assertEquals("已购买", pay.getText().toString());
		// A bought video's button stays shown but disabled.
		assertFalse(pay.isEnabled());
		assertEquals(160000, video(a).getDuration()); // f103, the full video (the demo lasts 30 s)

		home.findViewById(R.id.ll_time).performClick();
		CurentVideoListActivity recent = follow(home, CurentVideoListActivity.class);
		ListView list = (ListView) recent.findViewById(R.id.commonlist);
		// The recently played list's top row is the video just opened.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("篮球入门 第3课 投篮", ((TextView) row.findViewById(R.id.tv_videoitem_title)).getText().toString());
	}

	@Test
	public void freeVideoPlaysInFullElseTheDemoWithBuyButton() throws Exception {
		HomeActivity home = startApp();
		IjkVideoActicity free = open(home, 101);
		// A free video hides the pay button entirely.
		assertEquals(View.GONE, free.findViewById(R.id.btn_pay).getVisibility());
		assertEquals(2400000, video(free).getDuration()); // f101
		assertEquals("播放:1.27万次", text(free, R.id.tv_video_playtimes));

		IjkVideoActicity priced = open(home, 105);
		Button pay = (Button) priced.findViewById(R.id.btn_pay);
		assertTrue(pay.isShown() && pay.isEnabled());
		assertEquals(30000, video(priced).getDuration()); // d105, the demo
		assertEquals("播放:980次", text(priced, R.id.tv_video_playtimes));
	}

	@Test
	public void controllerTogglesPlaysPausesAndTurnsTheScreen() throws Exception {
		IjkVideoActicity a = open(startApp(), 101);
		View playPause = a.findViewById(R.id.mediacontroller_play_pause);
		// While playing, the controller stays hidden until a tap; a second tap hides it.
		assertFalse(playPause.isShown());
		tap(a);
		assertTrue(playPause.isShown());
		tap(a);
		assertFalse(playPause.isShown());

		// Shows the controller again so the play/pause button can be pressed.
		tap(a);
		playPause.performClick();
		assertFalse(video(a).isPlaying());
		playPause.performClick();
		assertTrue(video(a).isPlaying());

		a.findViewById(R.id.landscape).performClick();
		// Each press of landscape flips the requested orientation.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		a.findViewById(R.id.landscape).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
	}

	@Test
	public void dragOnTheLeftHalfChangesBrightness() throws Exception {
		IjkVideoActicity a = open(startApp(), 101);
		View rl = a.findViewById(R.id.rl);
		// A quarter of the width lies in the left half; dragging up from 80% to 20% of the height
		// raises brightness above 0.5, and dragging back lowers it.
		int x = rl.getWidth() / 4, h = rl.getHeight();
		touch(a, x, h * 0.8f, x, h * 0.2f);
		float up = a.getWindow().getAttributes().screenBrightness;
		assertTrue(up > 0.5f);
		touch(a, x, h * 0.2f, x, h * 0.8f);
		assertTrue(a.getWindow().getAttributes().screenBrightness < up);
	}

	@Test
	public void dragForwardOnALongVideoSeeksAhead() throws Exception {
		IjkVideoActicity a = open(startApp(), 101); // f101 lasts 40 minutes
		View rl = a.findViewById(R.id.rl);
		// Starts at 20 s so the forward drag, from 20% to 80% of the width, must move the position
		// past it.
		video(a).seekTo(20000);
		touch(a, rl.getWidth() * 0.2f, rl.getHeight() / 2, rl.getWidth() * 0.8f, rl.getHeight() / 2);
		assertTrue(video(a).getCurrentPosition() > 20000);
	}

	@Test
	public void pauseShowsTheAdWhoseButtonResumes() throws Exception {
		IjkVideoActicity a = open(startApp(), 101);
		tap(a);
		// Pausing shows the pause ad with a 5-second countdown.
		a.findViewById(R.id.mediacontroller_play_pause).performClick();
		View start = a.findViewById(R.id.advertisement_start_btn);
		assertTrue(start.isShown());
		assertEquals("广告也精彩：5秒", text(a, R.id.count_down));
		ViewGroup rl = (ViewGroup) a.findViewById(R.id.rl);
		View ad = start;
		// Climbs from the start button to the direct child of rl that holds the ad.
		while (ad.getParent() != rl) {
			ad = (View) ad.getParent();
		}
		assertTrue(rl.indexOfChild(ad) < rl.indexOfChild(a.findViewById(R.id.count_down))); // the countdown stays on top
		start.performClick();
		assertTrue(video(a).isPlaying());
		// The start button is removed from the views, not just hidden, and the countdown is gone.
		assertNull(a.findViewById(R.id.advertisement_start_btn));
		assertEquals(View.GONE, a.findViewById(R.id.count_down).getVisibility());
	}

	@Test
	public void backClosesThePlayer() throws Exception {
		IjkVideoActicity a = open(startApp(), 101);
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	@Test
	public void pausedThenReturnedShowsTheFirstStartView() throws Exception {
		ActivityController<IjkVideoActicity> c = play(startApp(), 101);
		IjkVideoActicity a = c.get();
		tap(a);
		a.findViewById(R.id.mediacontroller_play_pause).performClick(); // startNow becomes false
		c.pause().resume(); // the user leaves and comes back: the detail reloads and sets the source anew
		// After the source is set anew, the player waits on the first-start button instead of
		// playing.
		waitUntil(() -> a.findViewById(R.id.first_start_btn) != null && a.findViewById(R.id.first_start_btn).isShown());
		assertFalse(video(a).isPlaying());
		a.findViewById(R.id.first_start_btn).performClick();
		assertTrue(video(a).isPlaying());
		assertNull(a.findViewById(R.id.first_start_btn));
	}

	@Test
	public void videoInfoGroupsAdsByLocationAndReadsFileSizesFromOne() throws Exception {
		// Reads the raw info JSON to compare its file sizes with what the parser returns.
		JSONObject json = new JSONObject(new Scanner(new URL(SDKUtil.videoInfoUrl + "d103").openStream(), "UTF-8").useDelimiter("\\A").next());
		Video v = SDKUtil.loadVideoJSON2Video("d103");
		assertEquals("30", v.getDuration());
		// d103 has ads at only one location, pause, with a 5-second ad.
		assertEquals(1, v.getAdMatterMap().size());
		assertEquals(5, v.getAdMatterMap().get(ADMatter.LOCATION_PAUSE).get(0).getTimeSize());
		// getFilesize(n) reads filesize entry n - 1, so 1 and 3 read entries 0 and 2; 4 gives -1.
		assertEquals(json.getJSONArray("filesize").getLong(0), v.getFilesize(1));
		assertEquals(json.getJSONArray("filesize").getLong(2), v.getFilesize(3));
		assertEquals(-1, v.getFilesize(4));

		// Adds ads at locations 1 and 2; location 1 becomes the first list, and location 2 joins
		// the pause list after ad1.
		json.getJSONArray("adMatter").put(new JSONObject().put("adid", "a2").put("location", "1"))
				.put(new JSONObject().put("adid", "a3").put("location", "2"));
		Map<String, List<ADMatter>> ads = Video.fromJSONObject("d103", json).getAdMatterMap();
		assertEquals("a2", ads.get(ADMatter.LOCATION_FIRST).get(0).getAdId());
		assertEquals("ad1", ads.get(ADMatter.LOCATION_PAUSE).get(0).getAdId());
		assertEquals("a3", ads.get(ADMatter.LOCATION_PAUSE).get(1).getAdId());
		// An empty video id gives no Video.
		assertNull(Video.fromJSONObject("", json));
		json.remove("player");
		assertEquals("30", Video.fromJSONObject("d103", json).getDuration()); // the player's own colours
	}
}
