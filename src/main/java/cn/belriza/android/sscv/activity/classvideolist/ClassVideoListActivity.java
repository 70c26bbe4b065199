/*
 * Shows the videos of one class as a paged list fetched over HTTP, and opens a tapped video in the
 * player. onCreate reads the class id from the intent, wires the pull-to-refresh container and the
 * list, and asks for page 1. Scrolling to the last row asks for the next page, and a pull resets
 * to page 1; all three paths go through requestData. The shared page, hasMore and isloading fields
 * keep them from overlapping: isloading is set before each request and cleared only in the
 * response handler's onFinish.
 */
package cn.belriza.android.sscv.activity.classvideolist;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belriza.android.sscv.R;
import cn.belriza.android.sscv.activity.adapter.VideoListAdapter;
import cn.belriza.android.sscv.httptool.HttpUtil;
import cn.belriza.android.sscv.widget.BaseActivityWithDialog;
import cn.belriza.android.sscv.widget.PullToRefreshListView;
import cn.belriza.android.sscv.widget.PullToRefreshView;

import com.easefun.polyvsdk.IjkVideoActicity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassVideoListActivity extends BaseActivityWithDialog implements PullToRefreshView.OnRefreshListener {
    PullToRefreshListView pullToRefreshListView;
    VideoListAdapter listAdapter;
    JSONArray jsonArray = new JSONArray();
    LinearLayout lastOpLL = null;
    boolean isOnBottom = false;
    boolean hasMore = true;
    boolean isloading = false;

    boolean refreshFlag = false;

    PullToRefreshView mPullToRefreshView;

    int page = 1;
    int classid = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so its views already exist when the base
        // class's onCreate runs.
        setContentView(R.layout.layout_video_list);
        super.onCreate(savedInstanceState);
        // A missing extra yields 0, not the field's initial -1, so the request URL then carries
        // class 0.
        classid = getIntent().getIntExtra("classid", 0);
        ((TextView)findViewById(R.id.title_textview)).setText("视频列表");
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.ptr_scrollView);
        mPullToRefreshView.setRefreshListener(this);

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.commonlist);
        listAdapter = new VideoListAdapter(ClassVideoListActivity.this);
        pullToRefreshListView.setAdapter(listAdapter);

        // Both false flags keep ImageLoader loading images while the list scrolls or flings;
        // scroll events are passed on to the inner listener.
        pullToRefreshListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, false, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // The last row is on screen when first + visible equals total, e.g. 5 + 8 = 13.
                // onScroll fires many times per scroll, so without the isloading check the same
                // page would be requested several times; hasMore stops requests after the last
                // page.
                if (firstVisibleItem + visibleItemCount == totalItemCount && hasMore && !isloading) {//滑动底部
                    isOnBottom = true;
                    isloading = true;
                    // The page is raised before the request; a failed request steps it back, so
                    // the next scroll asks for the same page again.
                    page++;
                    pullToRefreshListView.setLoading();
                    requestData();
                } else {
                    isOnBottom = false;
                }
            }
        }));


        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                try {
                    // Adapter items are JSONObjects: videodemoid selects the video, and
                    // id_videomain and the whole object as a string go to the player too. A
                    // missing key throws JSONException, and the tap then only prints a stack
                    // trace.
                    JSONObject json = (JSONObject) listAdapter.getItem(position);
                    IjkVideoActicity.intentTo(context, IjkVideoActicity.PlayMode.portrait, IjkVideoActicity.PlayType.vid, json.getString("videodemoid"),true,json.getInt("id_videomain"),json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        // Set before the first request because an empty list also meets the bottom test (0 + 0 ==
        // 0), which would otherwise start a second request, for page 2.
        isloading = true;
        requestData();
    }

    /**
     * Fetches the current page for classid behind a loading dialog; the caller sets page first.
     * Both onFailure overloads step page back by one, and onFinish runs after either outcome to
     * clear isloading and close the dialog and both loading indicators.
     */
    protected void requestData() {
        ShowLoadingDialog("");
        // The path ends in class id, then page, e.g. class 7, page 2 gives .../7/2.
        String getUrl = "http://app.example:8081/sscv/getClassVideomainListById/"+classid+"/" + page;
        try {
            HttpUtil.get(context, getUrl, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.e("hck", " onFailure" + statusCode + throwable.toString());
                    page--;
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    page--;
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    isloading = false;
                    pullToRefreshListView.setLoadMoreComplete();
                    DismissLoadingDialog();
                    mPullToRefreshView.completeRefresh();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.i("hck", "onSuccess ");
                    try {
                        try {
                            Log.i("banma", response.toString());
                            // Only errorcode 0 is used; any other code leaves the adapter, page
                            // and hasMore unchanged.
                            int errorcode = response.getInt("errorcode");
                            if (errorcode == 0) {
                                // The rows sit at dataDic.list; a missing key throws
                                // JSONException, which is logged below.
                                jsonArray = response.getJSONObject("dataDic").getJSONArray("list");

                                // a page shorter than 10 items is the last one
                                if (jsonArray.length() < 10) {
                                    // For example 10 rows keep loading on, 7 rows end it; hasMore
                                    // stays false until onRefresh sets it back.
                                    hasMore = false;
                                    pullToRefreshListView.setNoMoreData(true);
                                }

                                // An empty page leaves the adapter as it is.
                                if (jsonArray.length() > 0) {
                                    listAdapter.setJsonArray(jsonArray);
                                    listAdapter.notifyDataSetChanged();
                                }
                            }


                        } catch (JSONException e) {
                            Log.e("hck", e.toString());
                        }
                    } catch (Exception e) {
                        Log.e("hck", e.toString());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // isloading is raised first so the scroll callbacks caused by clearing the list don't
        // start a request of their own; then page returns to 1 and the no-more-data state is
        // lifted before fetching.
        isloading = true;
        listAdapter.cleanJsonArray();
        listAdapter.notifyDataSetChanged();
        hasMore = true;
        page = 1;
        pullToRefreshListView.setNoMoreData(false);
        requestData();
    }
}
