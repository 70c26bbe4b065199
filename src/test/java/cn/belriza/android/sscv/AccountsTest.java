/*
 * Robolectric tests that drive the account screens through their views. A test starts from the
 * home screen or from a login, fills forms with submit, reads the error line with tip, and polls
 * with waitUntil while backend replies arrive on other threads. Screens the app opens are started
 * with follow, which checks the target of the intent. sms tees System.out to read the verification
 * code the backend prints for a phone.
 */
package cn.belriza.android.sscv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.belriza.android.sscv.activity.home.HomeActivity;
import cn.belriza.android.sscv.activity.home.SettingActivity;
import cn.belriza.android.sscv.activity.login.LoginActivity;
import cn.belriza.android.sscv.activity.login.RegActivity;
import cn.belriza.android.sscv.activity.login.ResetpwdActivity;
import cn.belriza.android.sscv.utils.CheckFav;
import cn.belriza.android.sscv.utils.PrefUtils;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Log in, register, change the password, log out; the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest extends AppTest {

	@Test
	public void mineTabLoggedOutOpensLogin() throws Exception {
		// Login is reached by tapping the Mine tab while logged out.
		LoginActivity login = openLogin(startApp());
		submit(login, "", "");
		assertEquals("请填写用户名", tip(login));
		submit(login, "13800000000", "");
		assertEquals("请输入密码", tip(login));
		submit(login, "13800000000", "654321");
		// The wrong-password reply is asynchronous, so the tip is polled; the screen must stay
		// open afterwards.
		waitUntil(() -> "登录密码错误".equals(tip(login)));
		assertFalse(login.isFinishing());
		submit(login, "13800000000", "123456");
		waitUntil(() -> login.isFinishing());
		// On success the test expects result code 100 and a stored usertoken.
		assertEquals(100, shadowOf(login).getResultCode());
		assertFalse(PrefUtils.getStringData("usertoken", "").isEmpty());
	}

	@Test
	public void mineTabShowsPurchasedAndDownloaded() throws Exception {
		login("13700000000", "123456");
		HomeActivity home = startApp();
		tab(home, 2);
		ListView bought = purchased(home);
		// Page 1 holds 10 rows; rows leaves the footer out of the count.
		waitUntil(() -> rows(bought) == 10);
		assertEquals("篮球入门 第1课 运球", ((TextView) bought.getAdapter().getView(0, null, bought)
				.findViewById(R.id.tv_videoitem_title)).getText().toString());
		BackendServer.refuse("getPurchasedVideoList", 2);
		scrollToEnd(bought); // page 2 fails twice, and the list asks for it again
		// Eleven rows means page 2 was asked for again after both refusals and brought one row.
		waitUntil(() -> rows(bought) == 11);
		ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		mineTab(home, 1);
		assertEquals(1, pager.getCurrentItem());
		ListView downloaded = (ListView) pager.findViewById(R.id.list);
		assertTrue(downloaded.getAdapter() != null);
		// The empty view must show exactly when the downloads list has no rows, so either state
		// passes.
		assertEquals(downloaded.getCount() == 0, pager.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
	}

	@Test
	public void registerWithSmsCode() throws Exception {
		LoginActivity login = openLogin(startApp());
		login.findViewById(R.id.tv_reg).performClick();
		RegActivity reg = follow(login, RegActivity.class);
		TextView codeBtn = (TextView) reg.findViewById(R.id.login_getvercode_btn);
		((EditText) reg.findViewById(R.id.login_ph_editor)).setText("1391234567");
		codeBtn.performClick();
		// A 10-digit number is rejected before any request is sent, and the button stays enabled.
		assertEquals("请输入正确的手机号码", tip(reg));
		assertTrue(codeBtn.isEnabled());
		((EditText) reg.findViewById(R.id.login_ph_editor)).setText("13912345678");
		String code = sms("13912345678", () -> codeBtn.performClick());
		assertFalse(codeBtn.isEnabled());
		// After 10 simulated seconds the disabled button shows a countdown number below 60.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(Integer.parseInt(codeBtn.getText().toString()) < 60);
		((EditText) reg.findViewById(R.id.login_pw_editor)).setText("a/b c?"); // sent in the body, so any character goes
		((EditText) reg.findViewById(R.id.login_pw_vercodeeditor)).setText(code);
		reg.findViewById(R.id.login_log_submit).performClick();
		waitUntil(() -> reg.isFinishing());
		// Logging in with the new password, which has a slash, a space and a question mark, proves
		// it was stored as typed.
		submit(login, "13912345678", "a/b c?");
		waitUntil(() -> login.isFinishing());
		assertEquals(100, shadowOf(login).getResultCode());
	}

	@Test
	public void changePasswordFromSettings() throws Exception {
		login("13800000000", "123456");
		HomeActivity home = startApp();
		SettingActivity setting = openSettings(home);
		setting.findViewById(R.id.rl_resetpwd).performClick();
		ResetpwdActivity reset = follow(setting, ResetpwdActivity.class);
		// On the reset form the fields are phone (skipped if absent), old password and new
		// password.
		submit(reset, "", "000000", "654321");
		waitUntil(() -> "原密码错误".equals(tip(reset)));
		submit(reset, "", "123456", "6/4 2#");
		waitUntil(() -> reset.isFinishing());
		assertEquals("密码已修改", ShadowToast.getTextOfLatestToast());
		String token = PrefUtils.getStringData("usertoken", "");
		login("13800000000", "6/4 2#");
		// A fresh login must store a different token than the session before the change.
		assertFalse(token.equals(PrefUtils.getStringData("usertoken", "")));
	}

	@Test
	public void expiredTokenLogsInAndRefreshesPurchased() throws Exception {
		login("13800000000", "123456");
		HomeActivity home = startApp();
		// Restarting the backend leaves the app holding a stale token, so the Mine tab's request
		// makes home start login with request code 10000.
		BackendServer.stop();
		BackendServer.start();
		tab(home, 2);
		ShadowActivity shadow = shadowOf(home);
		// the queue also holds the splash's plain start of home (request -1): wait for the login's request
		ShadowActivity.IntentForResult[] started = {null};
		// Each call pops one started intent, and the array lets the lambda keep the one it popped.
		// The loop therefore drains the queue until the 10000 request appears.
		waitUntil(() -> (started[0] = shadow.getNextStartedActivityForResult()) != null && started[0].requestCode == 10000);
		ShadowActivity.IntentForResult asked = started[0];
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked.intent).setup().get();
		submit(login, "13800000000", "123456");
		waitUntil(() -> login.isFinishing());
		// receiveResult passes the login's result back to home as the system would, and the
		// purchased list loads again.
		shadow.receiveResult(asked.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		ListView bought = purchased(home);
		// A count above the footer count means at least one row arrived.
		waitUntil(() -> bought.getCount() > bought.getFooterViewsCount());
		assertTrue(texts(home).contains("篮球入门 第3课 投篮"));
	}

	@Test
	public void logoutFromSettings() throws Exception {
		login("13800000000", "123456");
		HomeActivity home = startApp();
		((ListView) home.findViewById(R.id.commonlist)).getChildAt(0).findViewById(R.id.img_videoitem_fav).performClick();
		waitUntil(() -> CheckFav.isFav("101"));
		SettingActivity setting = openSettings(home);
		setting.findViewById(R.id.btn_logout).performClick();
		assertTrue(setting.isFinishing());
		// Logout finishes settings at once and clears favourites without waiting for any reply.
		assertFalse(CheckFav.isFav("101"));
		tab(home, 0);
		// openLogin fails unless the Mine tab starts login, so reaching it proves the session is
		// gone.
		openLogin(home);
	}

	// ---- rules

	@Test
	public void regFormRules() throws Exception {
		LoginActivity login = openLogin(startApp());
		login.findViewById(R.id.tv_reg).performClick();
		RegActivity reg = follow(login, RegActivity.class);
		TextView codeBtn = (TextView) reg.findViewById(R.id.login_getvercode_btn);
		codeBtn.performClick();
		// With an empty phone, the code button gives its own message.
		assertEquals("请输入手机号码", tip(reg));
		EditText pw = (EditText) reg.findViewById(R.id.login_pw_editor);
		pw.setText("12345678");
		// The password field keeps at most 6 characters: "12345678" becomes "123456".
		assertEquals("123456", pw.getText().toString());
		submit(reg, "", "123456");
		assertEquals("请填写用户名", tip(reg));
		submit(reg, "13912345678", "");
		assertEquals("请输入密码", tip(reg));
		submit(reg, "13912345678", "123456");
		assertEquals("请输入验证码", tip(reg));
		((EditText) reg.findViewById(R.id.login_pw_vercodeeditor)).setText("0");
		sms("13912345678", () -> codeBtn.performClick());
		submit(reg, "13912345678", "123456");
		waitUntil(() -> "验证码错误".equals(tip(reg)));
		// 65 simulated seconds outlast the countdown. The button label and enabled state come
		// back, and the tip clears.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
		assertEquals("获取验证码", codeBtn.getText().toString());
		assertTrue(codeBtn.isEnabled());
		assertEquals("", tip(reg));
	}

	@Test
	public void tabSwitcherFollowsPager() throws Exception {
		login("13800000000", "123456");
		HomeActivity home = startApp();
		tab(home, 2);
		ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		// Mine starts on its first switcher tab: red text with bar, then plain text with no bar.
		assertEquals("TBtb", marks(home));
		// The switcher must follow a swipe of the pager, and tapping a switcher tab must move the
		// pager back.
		swipeLeft(pager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("tbTB", marks(home));
		mineTab(home, 0);
		assertEquals(0, pager.getCurrentItem());
		assertEquals("TBtb", marks(home));
	}

	// ---- helpers

	/** Taps the home tab bar's tab i. */
	private static void tab(HomeActivity home, int i) {
		((ViewGroup) home.findViewById(R.id.tabbarcontent)).getChildAt(i).performClick();
		// idle runs the main looper's queued tasks, so the tap's effects are applied before
		// return.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags the pager's page to the left by touch events, as a finger would. */
	private static void swipeLeft(View pager) {
		long t = SystemClock.uptimeMillis();
		float w = pager.getWidth();
		// Eleven events: DOWN at i=0, MOVE at 1 to 9, UP at 10, 10 ms apart. x falls from 0.9w to
		// 0.1w; with w=1000 it goes from 900 to 100.
		for (int i = 0; i <= 10; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, w * (0.9f - 0.08f * i), 100, 0));
		}
		// One simulated second lets the pager finish settling on the new page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Per Mine tab: T/t its text red or not, B/b its bar shown or not. */
	private static String marks(HomeActivity home) {
		ViewGroup tabs = (ViewGroup) home.findViewById(R.id.tabSwitcher1);
		int red = home.getResources().getColor(R.color.font_red);
		String marks = "";
		for (int i = 0; i < tabs.getChildCount(); i++) {
			ViewGroup tab = (ViewGroup) tabs.getChildAt(i);
			// Child 0 is the label and child 1 the bar; "TBtb" means the first tab is selected.
			marks += ((TextView) tab.getChildAt(0)).getCurrentTextColor() == red ? "T" : "t";
			marks += tab.getChildAt(1).getVisibility() == View.VISIBLE ? "B" : "b";
		}
		return marks;
	}

	/** Taps the Mine tab's switcher tab i. */
	private static void mineTab(HomeActivity home, int i) {
		((ViewGroup) home.findViewById(R.id.tabSwitcher1)).getChildAt(i).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static LoginActivity openLogin(HomeActivity home) {
		tab(home, 2);
		return follow(home, LoginActivity.class);
	}

	private static SettingActivity openSettings(HomeActivity home) {
		tab(home, 2);
		home.findViewById(R.id.ll_setting).performClick();
		return follow(home, SettingActivity.class);
	}

	private static ListView purchased(HomeActivity home) {
		// Searching inside the pager finds the Mine page's commonlist rather than the home tab's
		// list with the same id.
		return (ListView) home.findViewById(R.id.pager).findViewById(R.id.commonlist);
	}

	/** Runs the request and returns the code the backend printed for the phone (System.out teed). */
	private static String sms(String phone, Runnable request) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream seen = new ByteArrayOutputStream();
		// Each byte goes to both the old stream and the buffer, so output stays visible while it
		// is searched.
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				out.write(b);
				seen.write(b);
			}
		}, true));
		// The matcher starts on an empty string and is reset to the buffer on each poll; group(1)
		// is the digits.
		Matcher m = Pattern.compile("SMS to " + phone + ": (\\d+)").matcher("");
		try {
			request.run();
			waitUntil(() -> m.reset(seen.toString()).find());
		} finally {
			// System.out is restored even when the wait times out.
			System.setOut(out);
		}
		// Valid only after find succeeded, which the finally path guarantees unless an exception
		// left the method.
		return m.group(1);
	}

	/** Fills the form's fields (phone or none, password, new password or code) and submits. */
	private static void submit(Activity a, String... fields) {
		// The third field is the new password on the reset form and the SMS code elsewhere. Ids
		// missing on a screen are skipped, so a leading "" for the phone does no harm there.
		int[] ids = {R.id.login_ph_editor, R.id.login_pw_editor,
				a instanceof ResetpwdActivity ? R.id.login_npw_editor : R.id.login_pw_vercodeeditor};
		for (int i = 0; i < fields.length; i++) {
			if (a.findViewById(ids[i]) != null) {
				((EditText) a.findViewById(ids[i])).setText(fields[i]);
			}
		}
		a.findViewById(R.id.login_log_submit).performClick();
	}

	private static String tip(Activity a) {
		// Returns "" while the error row is hidden, so tests can compare against "".
		return a.findViewById(R.id.login_errorcontent).getVisibility() == View.VISIBLE
				? ((TextView) a.findViewById(R.id.login_errortip)).getText().toString() : "";
	}
}
