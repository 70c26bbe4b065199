// Stand-in for the Polyv video SDK's com.easefun.polyvsdk.PolyvDownloader (not served by any
// registry): a plain downloader that fetches one bit rate's mp4 on a background thread.
package com.easefun.polyvsdk;

import android.util.Log;

import com.easefun.polyvsdk.PolyvDownloaderErrorReason.ErrorType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PolyvDownloader {
	private static final String TAG = "PolyvDownloader";

	private final String vid;
	private final int bitrate;
	private PolyvDownloadProgressListener listener;
	private Thread thread;

	PolyvDownloader(String vid, int bitrate) {
		this.vid = vid;
		this.bitrate = bitrate;
	}

	public void setPolyvDownloadProressListener(PolyvDownloadProgressListener listener) {
		this.listener = listener;
	}

	/**
	 * 开始下载；正在下载时不做任何事
	 */
	public synchronized void start() {
		if (thread != null && thread.isAlive()) {
			return;
		}
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				download();
			}
		});
		thread.start();
	}

	private void download() {
		Video video = null;
		try {
			video = SDKUtil.loadVideoJSON2Video(vid);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		if (video == null || video.getMp4().size() < bitrate) {
			listener.onDownloadFail(new PolyvDownloaderErrorReason(ErrorType.VIDEO_NULL));
			return;
		}
		File file = SDKUtil.getDownloadFile(vid, bitrate);
		file.getParentFile().mkdirs();
		FileOutputStream out;
		try {
			out = new FileOutputStream(file);
		} catch (IOException e) {
			Log.e(TAG, e.toString());
			listener.onDownloadFail(new PolyvDownloaderErrorReason(ErrorType.WRITE_ERROR));
			return;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(video.getMp4().get(bitrate - 1)).openConnection();
			long total = conn.getContentLength();
			if (total <= 0) {
				total = video.getFilesize(bitrate);
			}
			InputStream in = conn.getInputStream();
			byte[] buf = new byte[8192];
			long current = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				current += n;
				listener.onDownload(current, total);
			}
			in.close();
			out.close();
			conn.disconnect();
		} catch (IOException e) {
			Log.e(TAG, e.toString());
			try {
				out.close();
			} catch (IOException e1) {
			}
			listener.onDownloadFail(new PolyvDownloaderErrorReason(ErrorType.NETWORK_DENIED));
			return;
		}
		listener.onDownloadSuccess();
	}
}
