/*
 * Stores one download record per (vid, bitrate) pair in a SQLite table created on first open.
 * Callers add a record, check for it with isAdd, update its progress with updatePercent, and read
 * records back as PolyvDownloadInfo lists. A record counts as complete when total is positive and
 * percent equals total. Every call goes through the same SQLiteOpenHelper.
 */
package cn.belriza.android.sscv.polyvsdk.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedList;

/**
 * 下载列表数据库，每个vid和码率一行
 */
public class PolyvDBservice {
	private static final String DB_NAME = "downloadlist.db";
	private static final String TABLE = "downloadlist";
	private SQLiteOpenHelper openHelper;

	public PolyvDBservice(Context context) {
		// Version 1 with an empty onUpgrade: a schema change needs a version bump and upgrade SQL,
		// or existing installs keep the old table.
		openHelper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// The composite primary key rejects a second row for the same vid and bitrate;
				// percent and total start at 0, which the complete-files query treats as
				// unfinished.
				db.execSQL("create table if not exists " + TABLE
						+ "(vid TEXT, title TEXT, duration TEXT, filesize INTEGER, bitrate INTEGER,"
						+ " percent INTEGER default 0, total INTEGER default 0, jsonStr TEXT,"
						+ " primary key (vid, bitrate))");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * 添加下载记录
	 */
	public void addDownloadFile(PolyvDownloadInfo info) {
		ContentValues values = new ContentValues();
		values.put("vid", info.getVid());
		values.put("title", info.getTitle());
		values.put("duration", info.getDuration());
		values.put("filesize", info.getFilesize());
		values.put("bitrate", info.getBitrate());
		values.put("percent", info.getPercent());
		values.put("total", info.getTotal());
		values.put("jsonStr", info.getJsonStr());
		// SQLiteDatabase.insert returns -1 rather than throwing on a duplicate (vid, bitrate), and
		// that result is not checked here, so isAdd is how to tell beforehand whether a row
		// exists.
		openHelper.getWritableDatabase().insert(TABLE, null, values);
	}

	/**
	 * 该vid和码率是否已经添加
	 */
	public boolean isAdd(PolyvDownloadInfo info) {
		Cursor cursor = null;
		try {
			cursor = openHelper.getReadableDatabase().rawQuery("select vid from " + TABLE + " where vid = ? and bitrate = ?",
					new String[] {info.getVid(), String.valueOf(info.getBitrate())});
			return cursor.getCount() > 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 更新下载进度
	 */
	public void updatePercent(PolyvDownloadInfo info, long percent, long total) {
		ContentValues values = new ContentValues();
		values.put("percent", percent);
		values.put("total", total);
		// A call with no matching row changes nothing; percent holds the amount done and total the
		// full amount, not a 0-100 value.
		openHelper.getWritableDatabase().update(TABLE, values, "vid = ? and bitrate = ?",
				new String[] {info.getVid(), String.valueOf(info.getBitrate())});
	}

	/**
	 * 已下载完成的
	 */
	public LinkedList<PolyvDownloadInfo> getDownloadCompleteFiles() {
		// Example: percent 500 and total 500 is complete; total 0 never is, even though percent 0
		// equals it.
		return query("select * from " + TABLE + " where total > 0 and percent = total");
	}

	/**
	 * 全部下载
	 */
	public LinkedList<PolyvDownloadInfo> getDownloadFiles() {
		return query("select * from " + TABLE);
	}

	private LinkedList<PolyvDownloadInfo> query(String sql) {
		LinkedList<PolyvDownloadInfo> infos = new LinkedList<PolyvDownloadInfo>();
		Cursor cursor = null;
		try {
			cursor = openHelper.getReadableDatabase().rawQuery(sql, null);
			while (cursor.moveToNext()) {
				// Columns are found by name, so their order in select * does not matter; title,
				// percent and total are set after construction.
				PolyvDownloadInfo info = new PolyvDownloadInfo(cursor.getString(cursor.getColumnIndex("vid")),
						cursor.getString(cursor.getColumnIndex("duration")),
						cursor.getLong(cursor.getColumnIndex("filesize")),
						cursor.getInt(cursor.getColumnIndex("bitrate")),
						cursor.getString(cursor.getColumnIndex("jsonStr")));
				info.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				info.setPercent(cursor.getLong(cursor.getColumnIndex("percent")));
				info.setTotal(cursor.getLong(cursor.getColumnIndex("total")));
				infos.add(info);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Empty list, not null, when no rows match.
		return infos;
	}
}
