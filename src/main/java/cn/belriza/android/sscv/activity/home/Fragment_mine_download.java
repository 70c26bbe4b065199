/*
 * Lists fully downloaded videos from the download database and plays a tapped one. onCreateView
 * inflates the list with its empty view and click handler. onResume reruns the query for completed
 * files and builds a fresh adapter each time, so downloads finished while the fragment was away
 * appear on return. onDestroy unbinds the service connection held by the adapter, so it needs
 * onResume to have run at least once to set adapter.
 */
package cn.belriza.android.sscv.activity.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.belriza.android.sscv.R;
import cn.belriza.android.sscv.polyvsdk.download.PolyvDBservice;
import cn.belriza.android.sscv.polyvsdk.download.PolyvDownloadInfo;
import cn.belriza.android.sscv.polyvsdk.download.PolyvDownloadListAdapter;
import cn.belriza.android.sscv.widget.BaseFragment;

import com.easefun.polyvsdk.IjkVideoActicity;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_mine_download extends BaseFragment {

    private static final String TAG = "PolyvDownloadListActivity";
    private ListView list;
    private TextView emptyView;
    private Button btn_downloadall;
    private PolyvDownloadListAdapter adapter;

    View rootView;
    private PolyvDBservice service;
    private LinkedList<PolyvDownloadInfo> infos;

    private boolean isStop = false;
    private boolean isVisible = false;
    private boolean isInited = false;

    public static Fragment_mine_download newInstance() {
        Fragment_mine_download f = new Fragment_mine_download();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_fragment_downloadlist, container,false);
        list = (ListView) rootView.findViewById(R.id.list);
        emptyView = (TextView) rootView.findViewById(R.id.emptyView);
        // emptyView is shown in place of the list whenever the adapter has no items.
        list.setEmptyView(emptyView);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                try {
                    // Each download stores its video's JSON as a string; it is parsed for
                    // videodemoid and id_videomain, and the raw string is passed to the player. A
                    // malformed string or missing key throws JSONException and nothing plays.
                    PolyvDownloadInfo polyvDownloadInfo = (PolyvDownloadInfo) adapter.getItem(position);
                    JSONObject jsonInfo = new JSONObject(polyvDownloadInfo.getJsonStr());
                    IjkVideoActicity.intentTo(Fragment_mine_download.this.context, IjkVideoActicity.PlayMode.portrait, IjkVideoActicity.PlayType.vid, jsonInfo.getString("videodemoid"),true,jsonInfo.getInt("id_videomain"),polyvDownloadInfo.getJsonStr());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // list already exists here, since onCreateView runs before onResume.
        service = new PolyvDBservice(getActivity());
        infos = service.getDownloadCompleteFiles();
        adapter = new PolyvDownloadListAdapter(getActivity(), infos, list);
        list.setAdapter(adapter);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // getActivity() must still be attached here, as unbinding goes through the host activity.
        getActivity().unbindService(adapter.getSerConn());
    }
}
