package cn.belriza.android.sscv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.belriza.android.sscv.activity.classvideolist.ClassVideoListActivity;
import cn.belriza.android.sscv.activity.home.CurentVideoListActivity;
import cn.belriza.android.sscv.activity.home.HomeActivity;
import cn.belriza.android.sscv.activity.home.SearchListActivity;

import com.easefun.polyvsdk.IjkVideoActicity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1, 2, 5, 6, 7 and 13: the start, the lists, search, recently played and leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest extends AppTest {

	@Test
	public void splashOpensHomeOnVideoTab() throws Exception {
		HomeActivity home = startApp();
		View videoTab = ((ViewGroup) home.findViewById(R.id.tabbarcontent)).getChildAt(0);
		assertTrue(videoTab.isSelected());
		assertTrue(texts(home).contains("篮球入门 第1课 运球"));
	}

	@Test
	public void videoListPagesAndPullReloads() throws Exception {
		HomeActivity home = startApp();
		ListView list = (ListView) home.findViewById(R.id.commonlist);
		View noMore = home.findViewById(R.id.tv_no_more_data);
		assertEquals(10, rows(list));
		org.robolectric.shadows.ShadowLog.stream = System.out;
		scrollToEnd(list);
		waitUntil(() -> rows(list) == 20);
		assertEquals(View.GONE, noMore.getVisibility());
		scrollToEnd(list);
		waitUntil(() -> rows(list) == 25);
		assertEquals(View.VISIBLE, noMore.getVisibility());
		assertEquals("跳绳入门 基础跳法", title(list, 24));
		View ptr = home.findViewById(R.id.ptr_scrollView);
		for (int i = 0; i < 20 && rows(list) == 25; i++) {
			drag(ptr, 50, 600);
			System.out.println("DBGpull rows=" + rows(list)+ " first=" + list.getFirstVisiblePosition());
		}
		waitUntil(() -> rows(list) == 10);
		assertEquals(View.GONE, noMore.getVisibility());
		assertEquals("篮球入门 第1课 运球", title(list, 0));
	}

	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static String title(ListView list, int i) throws Exception {
		return ((JSONObject) list.getItemAtPosition(i)).getString("videoname");
	}

	/** Drags the list up until its last row shows (and so the next page is asked for). */
	private static void scrollToEnd(ListView list) {
		int n = rows(list);
		for (int i = 0; i < 20 && list.getLastVisiblePosition() < n; i++) {
			drag((View) list.getParent(), list.getHeight() - 20, 20);
			System.out.println("DBG h=" + list.getHeight() + " ph=" + ((View) list.getParent()).getHeight() + " first=" + list.getFirstVisiblePosition() + " last=" + list.getLastVisiblePosition() + " n=" + n + " children=" + list.getChildCount());
		}
	}

	/** A finger drag from fromY to toY, as the system dispatches it. */
	private static void drag(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
		}
		// the finger rests before it lifts, so the list does not fling on
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, x, toY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
