/*
 * Robolectric tests of downloads. The player's download button opens a bit-rate dialog, and
 * picking an item starts a download; a notification at progress 100 marks it done. The downloads
 * screen and the Mine tab then list the file and play it locally. Two tests call PolyvDownloadInfo
 * and PolyvDBservice directly to check row texts and the database's filters. askDownload first
 * registers the notification service's binder, standing in for the system's part of binding.
 */
package cn.belriza.android.sscv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.belriza.android.sscv.activity.home.CurentVideoListActivity;
import cn.belriza.android.sscv.activity.home.HomeActivity;
import cn.belriza.android.sscv.polyvsdk.download.PolyvDBservice;
import cn.belriza.android.sscv.polyvsdk.download.PolyvDLNotificationService;
import cn.belriza.android.sscv.polyvsdk.download.PolyvDownloadInfo;
import cn.belriza.android.sscv.polyvsdk.download.PolyvDownloadListActivity;
import cn.belriza.android.sscv.widget.TabBarWidget;

import com.easefun.polyvsdk.IjkVideoActicity;
import com.easefun.polyvsdk.SDKUtil;
import com.easefun.polyvsdk.ijk.IjkVideoView;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Downloading a free or bought video, the downloads lists, playing a download. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends AppTest {
	/**
	 * Titles of free video 101 and bought video 103 as the lists show them.
	 */
	static final String FREE = "篮球入门 第1课 运球", BOUGHT = "篮球入门 第3课 投篮";

	/** Free video 101: the bit rates offered, the file on disk, the notification at 100%, then "queued". */
	@Test
	public void downloadFromPlayer() throws Exception {
		IjkVideoActicity player = open(startApp(), R.id.commonlist, FREE);
		// Dialog item 1 maps to bit rate 2. The file is deleted first so the length check measures
		// this run's download.
		File file = SDKUtil.getDownloadFile("f101", 2);
		file.delete();
		AlertDialog dialog = askDownload(player);
		assertEquals("[流畅, 高清, 超清]", Arrays.toString(shadowOf(dialog).getItems()));
		shadowOf(dialog).clickOnItem(1);
		waitUntil(() -> notifiedDone());
		assertEquals(SDKUtil.loadVideoJSON2Video("f101").getFilesize(2), file.length());
		// A second request for the same video and rate only gets the queued toast.
		shadowOf(askDownload(player)).clickOnItem(1);
		waitUntil(() -> "下载任务已经增加到队列".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Bought video 103: once downloaded it shows, with duration and size, on the downloads screen and in Mine. */
	@Test
	public void downloadListed() throws Exception {
		HomeActivity home = startApp();
		// Login happens after startApp, because video 103 is downloadable only once bought.
		login("13800000000", "123456");
		download(open(home, R.id.commonlist, BOUGHT), 0);
		// This is the row as texts collects it: title, duration, size and percent, each followed
		// by a newline. 12.6KB matches 12900 bytes in rowFormats.
		String row = BOUGHT + "\n02:40.0\n12.6KB\n100%\n";
		home.findViewById(R.id.ll_download).performClick();
		assertTrue(texts(follow(home, PolyvDownloadListActivity.class)).contains(row));
		showMineDownloads(home);
		assertTrue(texts(home).contains(row));
	}

	/** A download tapped on the downloads screen or in Mine plays locally with its row, and is recently played. */
	@Test
	public void downloadPlays() throws Exception {
		HomeActivity home = startApp();
		IjkVideoActicity player = open(home, R.id.commonlist, FREE);
		// The jsonStr extra carries the row's JSON, and local playback must receive the same
		// value.
		String row = player.getIntent().getStringExtra("jsonStr");
		download(player, 0);
		home.findViewById(R.id.ll_download).performClick();
		playsLocally(open(follow(home, PolyvDownloadListActivity.class), R.id.list, FREE), row);
		login("13800000000", "123456");
		showMineDownloads(home);
		playsLocally(open(home, R.id.list, FREE), row);
		// ll_time opens the recently played list.
		home.findViewById(R.id.ll_time).performClick();
		assertTrue(texts(follow(home, CurentVideoListActivity.class)).contains(FREE));
	}

	/** The rows' duration and size texts, every branch and boundary. */
	@Test
	public void rowFormats() {
		// Each pair is seconds then expected text. For example, 125 is 2 min 5 s, giving
		// "02:05.0". An hour field appears only from 3600, and 36735 is 10 h 12 min 15 s.
		String[] durations = {"5", "00:05.0", "10", "00:10.0", "30", "00:30.0", "60", "01:00.0", "125", "02:05.0",
				"735", "12:15.0", "3600", "01:00:00.0", "36735", "10:12:15.0"};
		for (int i = 0; i < durations.length; i += 2) {
			assertEquals(durations[i], durations[i + 1],
					new PolyvDownloadInfo("v", durations[i], 0, 1, null).getDurationTime());
		}
		// A default-constructed info has no duration and yields "".
		assertEquals("", new PolyvDownloadInfo().getDurationTime());
		long[] sizes = {0, 12900, 1048576, 1572864};
		// 12900/1024 = 12.597, shown as 12.6KB. 1048576 is exactly 1024, which still shows in KB.
		// 1572864 is 1.5MB.
		String[] texts = {"0KB", "12.6KB", "1024KB", "1.5MB"};
		for (int i = 0; i < sizes.length; i++) {
			assertEquals(texts[i], new PolyvDownloadInfo("v", "1", sizes[i], 1, null).getFilesizeStr());
		}
	}

	/** One row per vid and bit rate; finished only when percent equals a total above 0. */
	@Test
	public void finishedFilter() {
		PolyvDBservice db = new PolyvDBservice(RuntimeEnvironment.getApplication());
		PolyvDownloadInfo done = new PolyvDownloadInfo("v1", "9", 100, 1, "{}");
		PolyvDownloadInfo half = new PolyvDownloadInfo("v1", "9", 200, 2, "{}");
		PolyvDownloadInfo fresh = new PolyvDownloadInfo("v2", "9", 100, 1, "{}");
		for (PolyvDownloadInfo info : Arrays.asList(done, half, fresh)) {
			db.addDownloadFile(info);
		}
		// isAdd matches on vid and bit rate: v1 at rate 2 exists, while v1 at rate 3 and v3 do
		// not.
		assertTrue(db.isAdd(new PolyvDownloadInfo("v1", "9", 0, 2, null)));
		assertFalse(db.isAdd(new PolyvDownloadInfo("v1", "9", 0, 3, null)));
		assertFalse(db.isAdd(new PolyvDownloadInfo("v3", "9", 0, 1, null)));
		// Arguments are percent then total: done reaches 100/100, half stops at 100/200, and fresh
		// is never updated.
		db.updatePercent(done, 100, 100);
		db.updatePercent(half, 100, 200);
		LinkedList<PolyvDownloadInfo> complete = db.getDownloadCompleteFiles();
		assertEquals(1, complete.size());
		assertEquals("v1", complete.get(0).getVid());
		assertEquals(1, complete.get(0).getBitrate());
		// getDownloadFiles returns every row regardless of progress.
		assertEquals(3, db.getDownloadFiles().size());
	}

	/** Taps the row titled title in the screen's list and returns the player it opens. */
	private static IjkVideoActicity open(Activity screen, int listId, String title) throws Exception {
		final ListView list = (ListView) screen.findViewById(listId);
		// The adapter is set asynchronously.
		waitUntil(() -> list.getAdapter() != null);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with a null convertView builds a fresh row, so titles below the visible area
			// are found too.
			View row = list.getAdapter().getView(i, null, list);
			TextView tv = (TextView) row.findViewById(R.id.tv_videoitem_title);
			if (tv != null && title.equals(tv.getText().toString())) {
				list.performItemClick(row, i, i);
				return follow(screen, IjkVideoActicity.class);
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** Registers the notification service's binder (the system's part), taps download, returns the bit rate dialog. */
	private static AlertDialog askDownload(IjkVideoActicity player) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, PolyvDLNotificationService.class);
		// Without this binder, the player's bindService to the notification service would not
		// connect.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
				Robolectric.setupService(PolyvDLNotificationService.class).onBind(intent));
		final View button = player.findViewById(R.id.img_video_download);
		// The listener is set only once the player has loaded; tapping earlier would do nothing.
		waitUntil(() -> button.hasOnClickListeners());
		button.performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void download(IjkVideoActicity player, int item) throws Exception {
		shadowOf(askDownload(player)).clickOnItem(item);
		waitUntil(() -> notifiedDone());
		// The player is finished so the next step starts from the screen below it.
		player.finish();
	}

	private static boolean notifiedDone() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			// Any notification whose progress extra equals 100 counts as done.
			if (n.extras.getInt(Notification.EXTRA_PROGRESS) == 100) {
				return true;
			}
		}
		return false;
	}

	/** Tab 我的, then its 已下载 page. */
	private static void showMineDownloads(HomeActivity home) throws Exception {
		((TabBarWidget) home.findViewById(R.id.index_tabbar)).tabitems.get(2).performClick();
		// tabSwitcher1 exists only once the Mine page's content is inflated.
		waitUntil(() -> home.findViewById(R.id.tabSwitcher1) != null);
		((ViewGroup) home.findViewById(R.id.tabSwitcher1)).getChildAt(1).performClick();
		waitUntil(() -> home.findViewById(R.id.list) != null);
	}

	private static void playsLocally(IjkVideoActicity player, String row) throws Exception {
		assertEquals(row, player.getIntent().getStringExtra("jsonStr"));
		final IjkVideoView video = (IjkVideoView) player.findViewById(R.id.videoview);
		// isLocalPlay turns true once the player plays the downloaded file.
		waitUntil(() -> video.isLocalPlay());
		player.finish();
	}
}
