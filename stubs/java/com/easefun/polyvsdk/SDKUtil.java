// Stand-in for the Polyv video SDK's com.easefun.polyvsdk.SDKUtil (not served by any registry):
// a plain helper that loads the video info from the backend and names the download files.
package com.easefun.polyvsdk;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKUtil {

	// 视频信息地址，后面接 vid
	public static String videoInfoUrl = "http://api.video.example:8081/sscv/videojson/";

	/**
	 * 同步加载视频信息，需在子线程调用
	 */
	public static Video loadVideoJSON2Video(String vid) throws IOException, JSONException {
		HttpURLConnection conn = (HttpURLConnection) new URL(videoInfoUrl + vid).openConnection();
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return Video.fromJSONObject(vid, new JSONObject(out.toString("UTF-8")));
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 下载文件 {vid}_{bitrate}.mp4
	 */
	public static File getDownloadFile(String vid, int bitrate) {
		return new File(Environment.getExternalStorageDirectory(), "sscv/polyvdownload/" + vid + "_" + bitrate + ".mp4");
	}
}
