/*
 * Runs the purchase of video 104 inside the player: player104 opens it from home row 3 and waits
 * for the pay button and a known duration, and pay() taps buy, optionally picks a method and
 * confirms. A bought video shows the button text 已购买 and the full 150000 ms duration in place of
 * the 30000 ms demo. The Alipay outcome is set beforehand with PayTask.setNextPayPaid, the WeChat
 * one with WXApiStub.setNextPayPaid; a WeChat result reaches the player only after
 * WXPayEntryActivity runs and the player is paused and resumed.
 */
package cn.belriza.android.sscv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.belriza.android.sscv.activity.home.HomeActivity;
import cn.belriza.android.sscv.activity.login.LoginActivity;
import cn.belriza.android.sscv.utils.PayResult;
import cn.belriza.android.sscv.utils.PrefUtils;
import cn.belriza.android.sscv.wxapi.WXPayEntryActivity;

import com.alipay.sdk.app.PayTask;
import com.easefun.polyvsdk.IjkVideoActicity;
import com.easefun.polyvsdk.ijk.IjkVideoView;
import com.tencent.mm.sdk.openapi.WXApiStub;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Buying video 104 (9.9 for a member) in the player, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PayTest extends AppTest {

	/** Opens the player of video 104 from its home row, once its detail shows. */
	private static ActivityController<IjkVideoActicity> player104() throws Exception {
		HomeActivity home = startApp();
		ListView list = (ListView) home.findViewById(R.id.commonlist);
		// Row 3 holds video 104; the child index is shifted because getChildAt counts only drawn
		// rows.
		list.performItemClick(list.getChildAt(3 - list.getFirstVisiblePosition()), 3, 3);
		// Builds the player from the intent home started, so it runs a full lifecycle with that
		// video's extras.
		ActivityController<IjkVideoActicity> c = Robolectric.buildActivity(IjkVideoActicity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		// The button shows once the detail has loaded, and the duration is above 0 once the video
		// is prepared; both are needed before buying.
		waitUntil(() -> c.get().findViewById(R.id.btn_pay).isShown() && duration(c) > 0);
		return c;
	}

	private static int duration(ActivityController<IjkVideoActicity> c) {
		return ((IjkVideoView) c.get().findViewById(R.id.videoview)).getDuration();
	}

	private static String payText(ActivityController<IjkVideoActicity> c) {
		return ((Button) c.get().findViewById(R.id.btn_pay)).getText().toString();
	}

	/** Taps buy, picks the method and confirms; returns the pay dialog. */
	private static Dialog pay(ActivityController<IjkVideoActicity> c, int method) {
		c.get().findViewById(R.id.btn_pay).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Method 0 means no method is picked before confirming.
		if (method != 0) {
			d.findViewById(method).performClick();
		}
		d.findViewById(R.id.tv_paydailog_btn).performClick();
		return d;
	}

	@Test
	public void loggedOutBuyOpensLogin() throws Exception {
		ActivityController<IjkVideoActicity> c = player104();
		c.get().findViewById(R.id.btn_pay).performClick();
		follow(c.get(), LoginActivity.class);
	}

	@Test
	public void alipay() throws Exception {
		login("13800000000", "123456");
		ActivityController<IjkVideoActicity> c = player104();
		assertEquals(30000, duration(c));
		Dialog d = pay(c, 0);
		assertEquals("9.9", ((TextView) d.findViewById(R.id.tv_paydailog_mount)).getText().toString());
		// Confirming without a method only asks for one by toast.
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
		pay(c, R.id.rl_pay_alipay);
		// Without setNextPayPaid the payment fails, and the button stays on 购买.
		waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		settle();
		assertEquals("购买", payText(c));

		PayTask.setNextPayPaid(true);
		pay(c, R.id.rl_pay_alipay);
		// After a paid Alipay payment the video turns bought and the full file replaces the 30 s
		// demo.
		waitUntil(() -> "已购买".equals(payText(c)) && duration(c) == 150000);
	}

	@Test
	public void wechatPay() throws Exception {
		login("13800000000", "123456");
		ActivityController<IjkVideoActicity> c = player104();
		// The same player tries twice, cancelled first, then paid.
		for (boolean paid : new boolean[] {false, true}) {
			WXApiStub.setNextPayPaid(paid);
			pay(c, R.id.rl_pay_wxpay);
			// The WeChat stub starts its result screen through the application, not the player.
			waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(WXPayEntryActivity.class.getName(), intent.getComponent().getClassName());
			// Running WXPayEntryActivity with that intent delivers the result; the player rechecks
			// on resume.
			Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup();
			c.pause().resume();
			settle();
			if (!paid) {
				assertEquals("购买", payText(c));
				assertEquals(30000, duration(c));
			}
		}
		waitUntil(() -> "已购买".equals(payText(c)) && duration(c) == 150000);
	}

	/**
	 * The purchase check: after a cancelled WeChat payment, a saved "wxpaystatus" buys nothing (the backend waits
	 * for the payment platform's word); PayResult reads Alipay's map.
	 */
	@Test
	public void payRules() throws Exception {
		login("13800000000", "123456");
		ActivityController<IjkVideoActicity> c = player104();
		pay(c, R.id.rl_pay_wxpay);
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// Takes the started intent without running it, so no WeChat result is delivered.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		PrefUtils.saveStringData("wxpaystatus", "ok");
		c.pause().resume();
		// The saved status alone makes the first resume check with the backend, which refuses, so
		// the toast reports the payment as not completed.
		waitUntil(() -> "支付未成功".equals(ShadowToast.getTextOfLatestToast()));
		// A second resume still leaves the video unbought, on the demo duration.
		c.pause().resume();
		settle();
		assertEquals("购买", payText(c));
		assertEquals(30000, duration(c));

		Map<String, String> answer = new HashMap<String, String>();
		answer.put("resultStatus", "9000");
		answer.put("result", "{\"out_trade_no\":\"7\"}");
		// The map is shaped as Alipay answers; a map without resultStatus gives null.
		PayResult r = new PayResult(answer);
		assertEquals("9000", r.getResultStatus());
		assertEquals("{\"out_trade_no\":\"7\"}", r.getResult());
		assertNull(new PayResult(new HashMap<String, String>()).getResultStatus());
	}
}
