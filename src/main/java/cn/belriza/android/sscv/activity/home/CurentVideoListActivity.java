/*
 * Shows recently played videos read from the local database and opens a tapped one in the player.
 * onCreate sets up the list and its click handler, then calls requestData, which fills the adapter
 * from DBhelper's play record; the list is loaded only there.
 */
package cn.belriza.android.sscv.activity.home;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.belriza.android.sscv.R;
import cn.belriza.android.sscv.activity.adapter.VideoListAdapter;
import cn.belriza.android.sscv.db.DBhelper;
import cn.belriza.android.sscv.widget.BaseActivityWithDialog;

import com.easefun.polyvsdk.IjkVideoActicity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurentVideoListActivity extends BaseActivityWithDialog {
    ListView listView;
    VideoListAdapter listAdapter;
    JSONArray jsonArray = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.layout_video_curentlist);
        super.onCreate(savedInstanceState);
        ((TextView)findViewById(R.id.title_textview)).setText("最近播放");

        listView = (ListView) findViewById(R.id.commonlist);
        listAdapter = new VideoListAdapter(this);
        listView.setAdapter(listAdapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                try {
                    // Items have the same JSON shape as the online video list: videodemoid,
                    // id_videomain and the full JSON string go to the player.
                    JSONObject json = (JSONObject) listAdapter.getItem(position);
                    IjkVideoActicity.intentTo(context, IjkVideoActicity.PlayMode.portrait, IjkVideoActicity.PlayType.vid, json.getString("videodemoid"),true,json.getInt("id_videomain"),json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        requestData();
    }

    protected void requestData() {
        // dbhelper is not declared in this class and is inherited; it is assigned here from the
        // shared DBhelper instance before the play record is read.
        dbhelper = DBhelper.getInstance(this);
        JSONArray videos = dbhelper.getPlayRecord();
        listAdapter.setJsonArray(videos);
    }
}
