/*
 * Drives favourites and sharing through taps from the app's start: row() picks a drawn home row,
 * icon() reads the drawable resource an ImageView was set from, and lastWx and lastWeibo read the
 * last request given to the WeChat and Weibo stubs held by SSCVApplication. Favourite state shows
 * as the heart drawable, indexfav or videofav_r in rows and videofav_w or videofav_r in the
 * player, and changes only after the backend answers, hence the waits. Rows share through a
 * dialog, the player and settings through a popup window. favRule checks CheckFav against the
 * saved "favs" text alone.
 */
package cn.belriza.android.sscv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.belriza.android.sscv.activity.home.HomeActivity;
import cn.belriza.android.sscv.activity.home.SettingActivity;
import cn.belriza.android.sscv.application.SSCVApplication;
import cn.belriza.android.sscv.utils.CheckFav;
import cn.belriza.android.sscv.utils.PrefUtils;

import com.easefun.polyvsdk.IjkVideoActicity;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareAPIStub;
import com.sina.weibo.sdk.constant.WBConstants;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXApiStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Favourites and sharing: from the app's start, through taps. */
@RunWith(RobolectricTestRunner.class)
public class ShareFavTest extends AppTest {

	private static View row(HomeActivity home, int pos) {
		ListView list = (ListView) home.findViewById(R.id.commonlist);
		// getChildAt counts only drawn rows, so the list position is shifted by the first visible
		// position.
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	private static int icon(View parent, int id) {
		return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static SendMessageToWX.Req lastWx() {
		return (SendMessageToWX.Req) ((WXApiStub) SSCVApplication.msgApi).getLastReq();
	}

	private static String lastWeibo() {
		SendMultiMessageToWeiboRequest r = (SendMultiMessageToWeiboRequest) ((WeiboShareAPIStub) SSCVApplication.mWeiboShareAPI).getLastRequest();
		// Null until some Weibo share has been sent.
		return r == null ? null : r.multiMessage.textObject.text;
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void favouriteFromRow() throws Exception {
		login("13800000000", "123456");
		HomeActivity home = startApp();
		assertEquals(R.drawable.indexfav, icon(row(home, 1), R.id.img_videoitem_fav));
		row(home, 1).findViewById(R.id.img_videoitem_fav).performClick();
		waitUntil(() -> icon(row(home, 1), R.id.img_videoitem_fav) == R.drawable.videofav_r);
		// Only the tapped row's heart changes.
		assertEquals(R.drawable.indexfav, icon(row(home, 2), R.id.img_videoitem_fav));
		row(home, 1).findViewById(R.id.img_videoitem_fav).performClick();
		waitUntil(() -> icon(row(home, 1), R.id.img_videoitem_fav) == R.drawable.indexfav);

		// a logged-in start lists page 1 once, its hearts redrawn from the favourites it fetches
		row(home, 0).findViewById(R.id.img_videoitem_fav).performClick();
		waitUntil(() -> icon(row(home, 0), R.id.img_videoitem_fav) == R.drawable.videofav_r);
		// Clears the saved favourites, so the new home can show row 0 red only from what it
		// fetches.
		PrefUtils.saveStringData("favs", "");
		HomeActivity again = startApp();
		waitUntil(() -> icon(row(again, 0), R.id.img_videoitem_fav) == R.drawable.videofav_r);
		settle();
		ListView list = (ListView) again.findViewById(R.id.commonlist);
		// The footer is subtracted, so 10 means page 1 was listed once, not twice.
		assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());
	}

	@Test
	public void favouriteFromPlayer() throws Exception {
		login("13800000000", "123456");
		HomeActivity home = startApp();
		IjkVideoActicity player = openPlayer(home, 4);
		assertEquals(R.drawable.videofav_w, icon(player.getWindow().getDecorView(), R.id.img_video_fav));
		player.findViewById(R.id.img_video_fav).performClick();
		waitUntil(() -> icon(player.getWindow().getDecorView(), R.id.img_video_fav) == R.drawable.videofav_r);
		player.findViewById(R.id.img_video_fav).performClick();
		waitUntil(() -> icon(player.getWindow().getDecorView(), R.id.img_video_fav) == R.drawable.videofav_w);
	}

	@Test
	public void shareFromRow() throws Exception {
		HomeActivity home = startApp();
		String name = ((TextView) row(home, 2).findViewById(R.id.tv_videoitem_title)).getText().toString();
		// Three share targets and two ways to dismiss; each closes the dialog.
		int[] targets = {R.id.ll_share_wx, R.id.ll_share_wxc, R.id.ll_share_wb, R.id.ll_shareboard_cancel, R.id.popup_rootview};
		for (int target : targets) {
			row(home, 2).findViewById(R.id.img_videoitem_share).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			dialog.findViewById(target).performClick();
			assertFalse(dialog.isShowing());
			if (target == R.id.ll_share_wx || target == R.id.ll_share_wxc) {
				// The WeChat title is the row's video name in 《》, and 好友 and 朋友圈 targets differ
				// only in scene.
				assertEquals("《" + name + "》", lastWx().message.title);
				assertEquals(target == R.id.ll_share_wx ? SendMessageToWX.Req.WXSceneSession
						: SendMessageToWX.Req.WXSceneTimeline, lastWx().scene);
			}
		}
		// After the loop, Weibo got the name; the cancel and outside taps left the last WeChat
		// request, the 朋友圈 one, in place.
		assertTrue(lastWeibo().contains(name));
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, lastWx().scene);
	}

	@Test
	public void shareFromPlayer() throws Exception {
		HomeActivity home = startApp();
		IjkVideoActicity player = openPlayer(home, 5);
		player.findViewById(R.id.img_video_share).performClick();
		assertTrue(popup().isShowing());
		// The share buttons live in the popup's content view, not in the player.
		popup().getContentView().findViewById(R.id.ll_share_wxc).performClick();
		assertFalse(popup().isShowing());
		assertEquals("《篮球入门 第6课 篮板球》", lastWx().message.title);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, lastWx().scene);
	}

	@Test
	public void shareAppFromSettingsToWeibo() throws Exception {
		login("13800000000", "123456");
		HomeActivity home = startApp();
		((ViewGroup) home.findViewById(R.id.tabbarcontent)).getChildAt(2).performClick();
		waitUntil(() -> home.findViewById(R.id.ll_setting) != null);
		home.findViewById(R.id.ll_setting).performClick();
		ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		settings.get().findViewById(R.id.rl_share).performClick();
		popup().getContentView().findViewById(R.id.ll_share_wb).performClick();
		assertFalse(popup().isShowing());
		assertTrue(lastWeibo().contains("示例应用"));
		String[] shown = {"分享成功", "分享取消", "分享失败"};
		// Weibo error codes 0, 1 and 2 come back through newIntent and show success, cancel and
		// failure in turn.
		for (int code = 0; code < 3; code++) {
			settings.newIntent(new Intent().putExtra(WBConstants.Response.ERRCODE, code));
			assertEquals(shown[code], ShadowToast.getTextOfLatestToast());
		}
	}

	/** CheckFav reads the favourites text the backend answered, whole ids only. */
	@Test
	public void favRule() throws Exception {
		// With nothing saved, no id is a favourite.
		assertFalse(CheckFav.isFav("103"));
		PrefUtils.saveStringData("favs", "[103,110]");
		assertTrue(CheckFav.isFav("103"));
		assertTrue(CheckFav.isFav("110"));
		assertFalse(CheckFav.isFav("104"));
		assertFalse(CheckFav.isFav("101"));
		// "10" appears inside "103" and "110" but is not an entry, so it is not a favourite.
		assertFalse(CheckFav.isFav("10"));
	}

	private static IjkVideoActicity openPlayer(HomeActivity home, int pos) throws Exception {
		ListView list = (ListView) home.findViewById(R.id.commonlist);
		list.performItemClick(row(home, pos), pos, pos);
		IjkVideoActicity player = follow(home, IjkVideoActicity.class);
		// Non-empty play times show the player has loaded the video's detail.
		waitUntil(() -> ((TextView) player.findViewById(R.id.tv_video_playtimes)).getText().length() > 0);
		return player;
	}
}
