/*
 * Shows the download records it is given and keeps the unfinished ones live by setting a progress
 * listener on the library's downloader for each vid and bitrate. Each callback runs on a download
 * thread. It writes progress into the shared PolyvDownloadInfo object and saves it through
 * PolyvDBservice. It then updates the notification if the service is bound and posts
 * notifyDataSetChanged to the UI thread through the ListView. The owner must pass getSerConn() to
 * unbindService when done.
 */
package cn.belriza.android.sscv.polyvsdk.download;

import android.content.Context;
import android.content.ServiceConnection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.belriza.android.sscv.R;
import cn.belriza.android.sscv.polyvsdk.download.PolyvDLNotificationService.BindListener;

import com.easefun.polyvsdk.PolyvDownloadProgressListener;
import com.easefun.polyvsdk.PolyvDownloaderErrorReason;
import com.easefun.polyvsdk.PolyvDownloaderManager;

import java.util.LinkedList;

/**
 * 下载列表，未完成的下载跟踪进度
 */
public class PolyvDownloadListAdapter extends BaseAdapter {
	/**
	 * The same list object the activity passed in; listeners change its items in place, so a plain
	 * notifyDataSetChanged is enough to show new progress.
	 */
	private LinkedList<PolyvDownloadInfo> data;
	private ListView listView;
	private LayoutInflater inflater;
	private PolyvDBservice service;// 数据库操作对象
	/**
	 * Null until binding completes; callbacks skip notification updates until then.
	 */
	private PolyvDLNotificationService downloadService;//下载服务
	private ServiceConnection serconn;

	public PolyvDownloadListAdapter(Context context, LinkedList<PolyvDownloadInfo> data, ListView listView) {
		this.data = data;
		this.listView = listView;
		inflater = LayoutInflater.from(context);
		service = new PolyvDBservice(context);
		serconn = PolyvDLNotificationService.bindDownloadService(context, new BindListener() {
			@Override
			public void bindSuccess(PolyvDLNotificationService downloadService) {
				PolyvDownloadListAdapter.this.downloadService = downloadService;
			}
		});
		// 每个未完成的下载设置一次监听
		for (PolyvDownloadInfo info : data) {
			// Unfinished means total 0, so never started, or percent below total; completed rows
			// get no listener.
			if (info.getTotal() == 0 || info.getPercent() < info.getTotal()) {
				// Each row gets its own MyDownloadListener holding that row's info object, so
				// callbacks update exactly the item this list displays.
				PolyvDownloaderManager.getPolyvDownloader(info.getVid(), info.getBitrate())
						.setPolyvDownloadProressListener(new MyDownloadListener(info));
			}
		}
	}

	public ServiceConnection getSerConn() {
		return serconn;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_downloadview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.tv_videoitem_title);
			viewHolder.duration = (TextView) convertView.findViewById(R.id.tv_duration);
			viewHolder.filesize = (TextView) convertView.findViewById(R.id.tv_filesize);
			viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
			viewHolder.precent = (TextView) convertView.findViewById(R.id.precent);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		PolyvDownloadInfo info = data.get(position);
		int progress = 0;
		if (info.getTotal() != 0) {
			// Example: percent 250 and total 1000 give 25; the multiplication is done in long
			// before the int cast. Total 0 keeps progress at 0 instead of dividing by zero.
			progress = (int) (info.getPercent() * 100 / info.getTotal());
		}
		viewHolder.title.setText(info.getTitle());
		viewHolder.duration.setText(info.getDurationTime());
		viewHolder.filesize.setText(info.getFilesizeStr());
		viewHolder.progressBar.setProgress(progress);
		viewHolder.precent.setText(progress + "%");
		return convertView;
	}

	// 在UI线程刷新列表
	private void refresh() {
		// Callbacks arrive on download threads, and post runs the change notice on the UI thread
		// where adapter changes must be announced.
		listView.post(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	// 下载线程回调：更新进度、数据库、通知和列表
	class MyDownloadListener implements PolyvDownloadProgressListener {
		private PolyvDownloadInfo info;
		private int id;

		public MyDownloadListener(PolyvDownloadInfo info) {
			this.info = info;
			// Uses the same id formula as the service, so these updates edit the notification for
			// this vid and bitrate.
			id = PolyvDLNotificationService.getId(info.getVid(), info.getBitrate());
		}

		@Override
		public void onDownload(long current, long total) {
			// The object is shared with data, so the row shows the new values on the next refresh.
			info.setPercent(current);
			info.setTotal(total);
			service.updatePercent(info, current, total);
			if (downloadService != null) {
				// Example: current 300 of total 1200 gives 25 percent.
				downloadService.updateDownloadingNF(id, (int) (current * 100 / total), false);
			}
			refresh();
		}

		@Override
		public void onDownloadSuccess() {
			// Sets percent to the total from the last onDownload, so both the row and the database
			// record count as complete.
			info.setPercent(info.getTotal());
			service.updatePercent(info, info.getTotal(), info.getTotal());
			if (downloadService != null) {
				downloadService.updateFinishNF(id);
			}
			refresh();
		}

		@Override
		public void onDownloadFail(PolyvDownloaderErrorReason reason) {
			if (downloadService != null) {
				// Only the notification changes; the row and the database keep the last progress.
				downloadService.updateErrorNF(id, false);
			}
		}
	}

	class ViewHolder {
		public TextView title;
		public TextView duration;
		public TextView filesize;
		public ProgressBar progressBar;
		public TextView precent;
	}
}
