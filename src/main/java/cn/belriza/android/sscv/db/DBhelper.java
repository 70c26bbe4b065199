/*
 * Keeps a small SQLite store in ccsc.db with two tables: playlist, holding one JSON play record
 * per video id with a play time, and httpcache, holding response text keyed by name. The database
 * handle is static, so all instances share it, and only the construction that first opens it
 * creates the tables. Each data method reopens the file if close() has shut it, then works on the
 * shared handle.
 */
package cn.belriza.android.sscv.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.belriza.android.sscv.utils.BaseUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主要负责http缓存的数据 以及视频播放记录的缓存
 * 
 */
public class DBhelper {

	Context context;
	/**
	 * Shared by every instance; null until the first constructor call opens the file.
	 */
	static SQLiteDatabase db;
	private static DBhelper instance = null;

	public static DBhelper getInstance(Context mContext) {
		// Double-checked locking: the outer test skips the lock once an instance exists, and the
		// inner test stops two threads that both saw null from building two. Later calls ignore
		// mContext and return the first instance.
		if (instance == null) {
			synchronized (DBhelper.class) {
				if (instance == null) {
					instance = new DBhelper(mContext);
				}
			}
		}
		return instance;
	}

	/**
	 * 构造方法
	 * 
	 * @param mContext
	 *            上下文
	 */
	public DBhelper(Context mContext) {
		context = mContext;

		// create playlist table
		if (db == null) {
			db = context.openOrCreateDatabase("ccsc.db",
					Context.MODE_PRIVATE, null);
			// vid is the primary key, so a vid can have only one playlist row.
			db.execSQL("create table if not exists " + "playlist"
					+ "(vid INTEGER PRIMARY KEY,"
					+ "content TEXT,"
					+ "playtime TEXT)");
			db.execSQL("create table if not exists httpcache(name TEXT, content TEXT)");
		}

	}
	
	/**
	 * 添加播放记录的缓存
	 * @param content 播放记录的json字符串
	 */
	public void addPlayRecord(int vid, String content) {
		// Reopening does not rerun the create statements; the tables already exist in the file
		// from the first construction.
		if (!db.isOpen()) {
			db = context.openOrCreateDatabase("ccsc.db",
					Context.MODE_PRIVATE, null);
		}
		ContentValues values = new ContentValues();
		values.put("vid", vid);
		values.put("content", content);
		values.put("playtime", BaseUtils.getFormatTime());
		
		String[] args = {String.valueOf(vid)};
		// Update first; zero rows changed means this vid has no record yet, so insert. Replaying a
		// video refreshes its playtime.
		int value = db.update("playlist", values, "vid = ?", args);
		if (value == 0) {
			db.insert("playlist", null, values);
		}
	}
	
	
	/**
	 * 读取播放记录
	 */
	public JSONArray getPlayRecord() {
		if (!db.isOpen()) {
			db = context.openOrCreateDatabase("ccsc.db",
					Context.MODE_PRIVATE, null);
		}
		Cursor cursor = null;
		JSONArray content = new JSONArray();
		try {
			// playtime is TEXT, so rows are ordered by string comparison of the getFormatTime
			// values; at most 10 rows come back.
			cursor = db.rawQuery("select * from " + "playlist order by playtime desc limit 0,10", null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				int contentindex = cursor.getColumnIndex("content");
				content.put(new JSONObject(cursor.getString(contentindex)));
				cursor.moveToNext();
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return content;
	}

	/**
	 * 根据名字查询是否存在对应的Json数据缓存
	 * 
	 * @param name
	 *            接口名字
	 */
	public String queryCache(String name) {
		if (!db.isOpen()) {
			db = context.openOrCreateDatabase("ccsc.db",
					Context.MODE_PRIVATE, null);
		}
		Cursor cursor = null;
		String content = "";
		try {
			// String.valueOf turns a null name into the text "null".
			cursor = db.rawQuery("select * from " + "httpcache" + " where name = ?", new String[] {String.valueOf(name)});
			cursor.moveToFirst();
			// If several rows share this name, the last row the cursor visits wins. With no match,
			// the result stays the empty string.
			while (!cursor.isAfterLast()) {
				int contentindex = cursor.getColumnIndex("content");
				content = cursor.getString(contentindex);
				cursor.moveToNext();
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return content;
	}

	/**
	 * 列表接口缓存,向http表中添加数据
	 * 
	 * @param name
	 *            接口名字
	 * @param jsonstr
	 *            需要缓存的数据
	 */
	public void addCache(String name, String jsonstr) {
		if (!db.isOpen()) {
			db = context.openOrCreateDatabase("ccsc.db",
					Context.MODE_PRIVATE, null);
		}
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("content", jsonstr);
		// Plain insert: calling it twice with one name leaves two rows.
		db.insert("httpcache", null, values);
	}
	
	/**
	 * 跟新http缓存
	 * @param name 接口名字
	 * @param jsonstr 新数据
	 */
	public void updateCache(String name, String jsonstr) {
		if (!db.isOpen()) {
			db = context.openOrCreateDatabase("ccsc.db",
					Context.MODE_PRIVATE, null);
		}
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("content", jsonstr);
		
		String[] args = {String.valueOf(name)};
		// Updates every row with this name; a result of zero means none exist yet.
		int value = db.update("httpcache", values, "name = ?", args);
		if (value == 0) {
			// 没有要更新的http缓存，新建
			addCache(name, jsonstr);
		}

	}

	public void close() {
		try {
			// Closes the static handle for all instances; the next data call reopens it.
			if (db.isOpen()) {
				db.close();
			}
		} catch (Exception e) {
		}
	}

}
