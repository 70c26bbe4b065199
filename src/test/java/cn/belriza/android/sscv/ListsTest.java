/*
 * Drives the app under Robolectric from the splash screen through the home video list, the class
 * list, search, recently played videos and the double-back exit, then checks price labels, JSON
 * array joining and the play-record database directly. Delays on the main thread are advanced with
 * the looper's idleFor, and work that waits on the backend is awaited with waitUntil conditions on
 * the row count and the "no more data" footer. The private helpers at the end read a ListView's
 * adapter items as JSONObject rows and rebuild single rows through the adapter. Wall-clock sleeps
 * appear where play times and back-press timing follow real time rather than the looper's clock.
 */
package cn.belriza.android.sscv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.belriza.android.sscv.activity.SplashScreen;
import cn.belriza.android.sscv.activity.classvideolist.ClassVideoListActivity;
import cn.belriza.android.sscv.activity.home.CurentVideoListActivity;
import cn.belriza.android.sscv.activity.home.HomeActivity;
import cn.belriza.android.sscv.activity.home.SearchListActivity;
import cn.belriza.android.sscv.db.DBhelper;
import cn.belriza.android.sscv.utils.JSONArrayUtil;
import cn.belriza.android.sscv.utils.PrefUtils;

import com.easefun.polyvsdk.IjkVideoActicity;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Start, lists, search, recently played and leaving, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest extends AppTest {

	@Test
	public void splashOpensHomeOnVideoTabAfter2500ms() throws Exception {
		// The first splash is left by back after 1000 ms and destroyed; 2000 ms later, past the
		// 2500 ms mark, it must have started nothing, so its delayed jump is dropped once it goes
		// away.
		ActivityController<SplashScreen> left = Robolectric.buildActivity(SplashScreen.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		left.get().onBackPressed();
		left.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertNull(shadowOf(left.get()).peekNextStartedActivity());

		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		assertTrue(texts(splash).contains("示例课堂"));
		// At 2400 ms nothing has started yet; the further 100 ms reaches 2500 ms, when the splash
		// finishes and opens home.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
		assertNull(shadowOf(splash).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(splash.isFinishing());
		HomeActivity home = follow(splash, HomeActivity.class);
		ViewGroup tabs = (ViewGroup) home.findViewById(R.id.tabbarcontent);
		// Child 0 of the tab bar is the video tab, and it must be the only selected one.
		assertTrue(tabs.getChildAt(0).isSelected());
		assertFalse(tabs.getChildAt(1).isSelected() || tabs.getChildAt(2).isSelected());
		// The video list sits inside the tab fragment's container, so list() looks up commonlist
		// under that root.
		ListView list = list(home.findViewById(R.id.tabbar_fragment_content));
		waitUntil(() -> rows(list) == 10);
		assertEquals("篮球入门 第1课 运球", title(list, 0));
	}

	@Test
	public void videoListPagesAndPullReloads() throws Exception {
		HomeActivity home = startApp();
		ListView list = (ListView) home.findViewById(R.id.commonlist);
		// Each scroll to the end asks for the next page: 10 rows, then 20, then 25 with the footer
		// shown, so the list holds 10 + 10 + 5 videos.
		scrollToEnd(list);
		waitUntil(() -> rows(list) >= 20);
		scrollToEnd(list);
		waitUntil(() -> rows(list) == 25 && noMore(list));
		assertEquals("跳绳入门 基础跳法", title(list, 24));
		settle();
		// Pulls down on the list's parent until the row count leaves 25, giving up after 20 drags
		// so a failing reload cannot loop for ever.
		for (int i = 0; i < 20 && rows(list) == 25; i++) {
			drag((View) list.getParent(), false);
		}
		// A reload starts again from page 1, so the count drops back to 10 and the footer hides.
		waitUntil(() -> rows(list) == 10);
		assertFalse(noMore(list));
		assertEquals("篮球入门 第1课 运球", title(list, 0));
	}

	@Test
	public void classTabListsClassesAndOpensOne() throws Exception {
		HomeActivity home = startApp();
		((ViewGroup) home.findViewById(R.id.tabbarcontent)).getChildAt(1).performClick();
		waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag("ClassListFragment") != null);
		ListView classes = list(home.getSupportFragmentManager().findFragmentByTag("ClassListFragment").getView());
		// Three classes fit on one page, so the footer shows at once.
		waitUntil(() -> rows(classes) == 3 && noMore(classes));
		assertEquals("足球课堂", ((JSONObject) classes.getItemAtPosition(1)).getString("classtitle"));
		classes.performItemClick(classes.getChildAt(0), 0, 0);
		ClassVideoListActivity videos = follow(home, ClassVideoListActivity.class);
		ListView list = (ListView) videos.findViewById(R.id.commonlist);
		waitUntil(() -> rows(list) >= 10);
		settle();
		assertEquals(10, rows(list)); // the next page waits for the scroll
		scrollToEnd(list);
		// The opened class has 12 videos: a page of 10, then 2 more and the footer.
		waitUntil(() -> rows(list) == 12 && noMore(list));
		// Every row must carry id_classmain 1, the class at position 0.
		for (int i = 0; i < 12; i++) {
			assertEquals(1, ((JSONObject) list.getItemAtPosition(i)).getInt("id_classmain"));
		}
	}

	@Test
	public void searchListsMatchesAndEmptySendsNothing() throws Exception {
		HomeActivity home = startApp();
		home.findViewById(R.id.ll_search).performClick();
		SearchListActivity search = follow(home, SearchListActivity.class);
		EditText keyword = (EditText) search.findViewById(R.id.et_search);
		ListView list = (ListView) search.findViewById(R.id.commonlist);
		// If the empty search showed a loading dialog, the latest dialog would change; keeping the
		// same one, with no rows, shows nothing was sent.
		Dialog before = ShadowDialog.getLatestDialog();
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
		assertSame(before, ShadowDialog.getLatestDialog());
		assertEquals(0, rows(list));
		keyword.setText("篮球");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitUntil(() -> rows(list) == 10);
		BackendServer.refuse("getSearchVideomainList", 2);
		scrollToEnd(list); // page 2 fails twice, and the list asks for it again
		// The retried page 2 brings 3 more matches, 10 + 3 = 13, each title holding the keyword.
		waitUntil(() -> rows(list) == 13 && noMore(list));
		for (int i = 0; i < 13; i++) {
			assertTrue(title(list, i).contains("篮球"));
		}
		// A hardware Enter sent as a down and an up event must start exactly one search from page
		// 1.
		keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		waitUntil(() -> rows(list) == 10);
		settle();
		assertEquals(10, rows(list)); // one press, one search, its rows in place of the old
		// A keyword holding a slash still reaches the search and matches one video.
		keyword.setText("定位球/任意球");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitUntil(() -> rows(list) == 1);
		keyword.setText("冰球");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A keyword with no match shows only the footer.
		waitUntil(() -> noMore(list));
		settle();
		assertNull(list.findViewById(R.id.tv_videoitem_title)); // no row drawn
	}

	@Test
	public void clockButtonListsPlayedVideosNewestFirst() throws Exception {
		HomeActivity home = startApp();
		ListView list = (ListView) home.findViewById(R.id.commonlist);
		// Plays rows 1 and 2 in order, so row 2 has the later play time.
		play(home, list, 1);
		Thread.sleep(1000); // play times are kept to the second
		play(home, list, 2);
		home.findViewById(R.id.ll_time).performClick();
		CurentVideoListActivity recent = follow(home, CurentVideoListActivity.class);
		ListView played = (ListView) recent.findViewById(R.id.commonlist);
		// Newest first: the last played video heads the list, the earlier one follows.
		assertEquals(title(list, 2), title(played, 0));
		assertEquals(title(list, 1), title(played, 1));
		assertTrue(texts(recent).contains(title(list, 2)));
	}

	@Test
	public void backTwiceWithinTwoSecondsFinishesEveryActivity() throws Exception {
		HomeActivity home = startApp();
		home.findViewById(R.id.ll_time).performClick();
		CurentVideoListActivity other = follow(home, CurentVideoListActivity.class);
		// A first back press only shows the toast.
		back(home);
		assertEquals("再按一次就拜拜啦～", ShadowToast.getTextOfLatestToast());
		Thread.sleep(2100); // HomeActivity times the presses by the wall clock
		// More than 2 s after the first press, this counts as a first press again: a second toast,
		// nothing finishing.
		back(home);
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(home.isFinishing() || other.isFinishing());
		// This press comes within 2 s of the last one, so home and the screen it opened both
		// finish.
		back(home);
		assertTrue(home.isFinishing() && other.isFinishing());
		assertFalse(home.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))); // left to the system
	}

	/** The row's price label: 免费 for 0, 专属 for 19999, else the price of the stored user type. */
	@Test
	public void priceLabelFollowsUserType() throws Exception {
		ListView list = (ListView) startApp().findViewById(R.id.commonlist);
		// Each case pairs a stored usertype with row 2's expected price; an empty type gets the
		// same 9.9 as type 1.
		String[][] cases = { { "1", "9.9" }, { "2", "6.9" }, { "3", "4.9" }, { "", "9.9" } };
		for (String[] c : cases) {
			// price() binds a new row each time, so the label reflects the type saved for this
			// case.
			PrefUtils.saveStringData("usertype", c[0]);
			assertEquals("免费", price(list, 0));
			assertEquals("专属", price(list, 1));
			assertEquals(c[1], price(list, 2));
		}
	}

	/** Paging appends each page in order; an empty side gives the other array back. */
	@Test
	public void joinJSONArrayAppendsInOrder() throws Exception {
		// The value "a],[" would be split if the arrays were joined as text; the expected string
		// keeps it whole and the objects in order.
		JSONArray a = new JSONArray("[{\"t\":\"a],[\"},{\"t\":2}]"), b = new JSONArray("[{\"t\":[3]}]"), none = new JSONArray();
		assertEquals("[{\"t\":\"a],[\"},{\"t\":2},{\"t\":[3]}]", JSONArrayUtil.joinJSONArray(a, b).toString());
		// assertSame: an empty side returns the other array object itself, not a new one.
		assertSame(a, JSONArrayUtil.joinJSONArray(a, none));
		assertSame(b, JSONArrayUtil.joinJSONArray(none, b));
	}

	/** The play record keeps one row per video, newest first, and gives back at most 10. */
	@Test
	public void playRecordOneRowPerVideoNewestFirstAtMostTen() throws Exception {
		HomeActivity home = startApp();
		ListView list = (ListView) home.findViewById(R.id.commonlist);
		scrollToEnd(list);
		waitUntil(() -> rows(list) >= 20);
		DBhelper db = DBhelper.getInstance(home);
		// Records 11 different ids, 101 to 111, each with its row's JSON; only the newest 10 come
		// back.
		for (int i = 0; i < 11; i++) {
			db.addPlayRecord(101 + i, list.getItemAtPosition(i).toString());
		}
		assertEquals(10, db.getPlayRecord().length());
		// Waits a second so the repeated 101 gets a later stored time than the first batch.
		Thread.sleep(1000);
		// Playing 101 again must move it to the top without adding a second row for it.
		db.addPlayRecord(101, list.getItemAtPosition(0).toString());
		JSONArray played = db.getPlayRecord();
		int seen = 0;
		for (int i = 0; i < played.length(); i++) {
			seen += played.getJSONObject(i).getInt("id_videomain") == 101 ? 1 : 0;
		}
		assertEquals(101, played.getJSONObject(0).getInt("id_videomain"));
		assertEquals(1, seen);
		db.close(); // as a screen's pause does; the cache reopens the same database, its table there
		// After close, cache writes and reads and the play record still work on the reopened
		// database.
		db.updateCache("getVideomainList", "[]");
		assertEquals("[]", db.queryCache("getVideomainList"));
		assertEquals(10, db.getPlayRecord().length());
	}

	private static void play(HomeActivity home, ListView list, int pos) {
		// getChildAt counts only drawn rows, so the list position is shifted by the first visible
		// position.
		list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, pos);
		IjkVideoActicity player = follow(home, IjkVideoActicity.class);
		player.findViewById(R.id.ll_goback).performClick();
		assertTrue(player.isFinishing());
	}

	private static void back(HomeActivity home) {
		// A down and an up event together make one press, as a real key would.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static ListView list(View root) {
		return (ListView) root.findViewById(R.id.commonlist);
	}

	private static boolean noMore(ListView list) {
		return list.findViewById(R.id.tv_no_more_data).getVisibility() == View.VISIBLE;
	}

	private static String title(ListView list, int i) throws Exception {
		return ((JSONObject) list.getItemAtPosition(i)).getString("videoname");
	}

	private static String price(ListView list, int i) {
		// Binds a new row view through the adapter rather than reading a drawn one, so any
		// position can be read.
		View row = list.getAdapter().getView(i, null, list);
		return ((TextView) row.findViewById(R.id.tv_videoitem_price)).getText().toString();
	}
}
