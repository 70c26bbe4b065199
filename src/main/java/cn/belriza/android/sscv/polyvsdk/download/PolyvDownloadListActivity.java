/*
 * Lists every stored download from PolyvDBservice and opens the player for a row only when its
 * download is complete, reading the video ids from the JSON saved with the record. The adapter
 * binds the notification service, so the activity unbinds that connection when destroyed.
 */
package cn.belriza.android.sscv.polyvsdk.download;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.belriza.android.sscv.R;
import cn.belriza.android.sscv.widget.BaseActivityWithDialog;

import com.easefun.polyvsdk.IjkVideoActicity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载列表页，列出全部下载，点击已完成的播放
 */
public class PolyvDownloadListActivity extends BaseActivityWithDialog {
	private ListView list;
	private PolyvDownloadListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView runs before super.onCreate, so the base class's onCreate already sees
		// this layout.
		setContentView(R.layout.layout_activity_downloadlist);
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.title_textview)).setText("下载列表");
		list = (ListView) findViewById(R.id.list);
		list.setEmptyView(findViewById(R.id.emptyView));
		// The records are read once here; rows added to the database later appear only when the
		// activity is created again.
		adapter = new PolyvDownloadListAdapter(this, new PolyvDBservice(this).getDownloadFiles(), list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PolyvDownloadInfo info = (PolyvDownloadInfo) adapter.getItem(position);
				// 未下载完成的不播放
				if (info.getTotal() == 0 || info.getPercent() < info.getTotal()) {
					return;
				}
				try {
					// Malformed JSON or a missing videodemoid or id_videomain key throws, and the
					// tap does nothing beyond printing the trace.
					JSONObject jsonInfo = new JSONObject(info.getJsonStr());
					IjkVideoActicity.intentTo(context, IjkVideoActicity.PlayMode.portrait, IjkVideoActicity.PlayType.vid, jsonInfo.getString("videodemoid"), true, jsonInfo.getInt("id_videomain"), info.getJsonStr());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the bindService call made in the adapter's constructor.
		unbindService(adapter.getSerConn());
	}
}
