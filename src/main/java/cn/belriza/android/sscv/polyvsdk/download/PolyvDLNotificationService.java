/*
 * Bound service that draws one progress notification per download, keyed by an int id derived from
 * vid and bitrate. Clients bind with bindDownloadService and receive the instance through
 * BindListener, then call the update methods as a download starts, progresses, finishes or fails.
 * The title comes from the start call, and the last progress is recorded on every call, so later
 * updates for the same id reuse them. Methods that touch these maps are synchronized because
 * download threads call in.
 */
package cn.belriza.android.sscv.polyvsdk.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import cn.belriza.android.sscv.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 下载通知服务，每个下载一个通知
 */
public class PolyvDLNotificationService extends Service {
	private static final String CHANNEL_ID = "download";
	/**
	 * Hands back this same instance; the cast in onServiceConnected relies on the client being in
	 * the same process.
	 */
	private final IBinder binder = new DownloadBinder();
	private NotificationManager notificationManager;
	// 通知id对应的标题和进度
	// 下载线程也会调用，所以方法加锁
	private Map<Integer, String> titles = new HashMap<Integer, String>();
	private Map<Integer, Integer> progresses = new HashMap<Integer, Integer>();

	public interface BindListener {
		void bindSuccess(PolyvDLNotificationService downloadService);
	}

	public class DownloadBinder extends Binder {
		public PolyvDLNotificationService getService() {
			return PolyvDLNotificationService.this;
		}
	}

	/**
	 * 绑定下载服务，返回的ServiceConnection用于解绑
	 */
	public static ServiceConnection bindDownloadService(Context context, final BindListener listener) {
		ServiceConnection serconn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// Robolectric未注册服务时binder为null
				if (service != null) {
					listener.bindSuccess(((DownloadBinder) service).getService());
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		// BIND_AUTO_CREATE creates the service if needed; onServiceConnected arrives later on the
		// main thread, so the service is not yet available when this returns.
		context.bindService(new Intent(context, PolyvDLNotificationService.class), serconn, Context.BIND_AUTO_CREATE);
		// The caller keeps this connection and passes it to unbindService when done.
		return serconn;
	}

	public static int getId(String vid, int bitrate) {
		// Equal (vid, bitrate) pairs always give the same id, so every update for one download
		// edits the same notification; the id is the hash of vid, an underscore, and the bitrate
		// digits.
		return (vid + "_" + bitrate).hashCode();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26) {
			// Notification channels exist from API 26; IMPORTANCE_LOW posts without sound.
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public synchronized void updateStartNF(int id, String vid, int bitrate, String title, int progress) {
		titles.put(id, title);
		// vid and bitrate are not stored; only the id keys the title and progress maps.
		showNF(id, "开始下载", progress, true);
	}

	public void updateDownloadingNF(int id, int progress, boolean isStop) {
		// A paused download becomes dismissible (not ongoing), while an active one stays pinned.
		showNF(id, isStop ? "暂停下载" : "正在下载", progress, !isStop);
	}

	public void updateFinishNF(int id) {
		// Progress is fixed at 100, and with ongoing false the notification can be swiped away and
		// auto-cancels on tap.
		showNF(id, "下载完成", 100, false);
	}

	public synchronized void updateErrorNF(int id, boolean isStop) {
		Integer progress = progresses.get(id);
		// Shows the last recorded progress, or 0 if this id never had an update.
		showNF(id, isStop ? "下载停止" : "下载失败", progress == null ? 0 : progress, false);
	}

	private synchronized void showNF(int id, String status, int progress, boolean ongoing) {
		// Recorded before building, so a later error notification for this id shows this value.
		progresses.put(id, progress);
		String title = titles.get(id);
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.layout_poly_notification);
		views.setImageViewResource(R.id.custom_icon, R.drawable.ic_launcher);
		// title is null if updateStartNF never ran for this id.
		views.setTextViewText(R.id.tv_title, title);
		views.setTextViewText(R.id.tv_status, status);
		views.setTextViewText(R.id.tv_rate, progress + "%");
		// progress is read as a 0-100 percent, matching the bar's maximum of 100.
		views.setProgressBar(R.id.pb_pro, 100, progress, false);

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContent(views)
				.setContentTitle(title)
				.setContentText(status)
				.setProgress(100, progress, false)
				.setOngoing(ongoing)
				.setAutoCancel(!ongoing);
		// Posting again with the same id replaces the earlier notification.
		notificationManager.notify(id, builder.build());
	}
}
