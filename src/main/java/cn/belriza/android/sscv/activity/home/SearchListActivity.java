/*
 * Searches videos by keyword and shows the results as a paged pull-to-refresh list; tapping a row
 * opens the player. A search key or Enter in the text field stores the keyword and calls
 * onRefresh, which clears the list, resets to page 1 and runs requestData. Scrolling to the last
 * row requests the next page while hasMore is true and no request is running. Each response's
 * onFinish clears isloading and the loading indicators. A page with fewer than 10 results ends
 * paging until the next refresh.
 */
package cn.belriza.android.sscv.activity.home;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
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

/**
 * 搜索结果页
 */
public class SearchListActivity extends BaseActivityWithDialog implements PullToRefreshView.OnRefreshListener {
    EditText searchText;
    JSONArray jsonArray = new JSONArray();
    VideoListAdapter listAdapter;
    PullToRefreshListView pullToRefreshListView;
    PullToRefreshView mPullToRefreshView;
    LinearLayout lastOpLL = null;
    boolean isOnBottom = false;
    boolean hasMore = true;
    boolean isloading = false;
    boolean refreshFlag = false;
    /**
     * Keyword of the current search; it is set from the text field on each search and reused for
     * every later page.
     */
    String keyword = "";
    int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so whatever the base onCreate does already runs
        // against this layout.
        setContentView(R.layout.layout_search_list);
        super.onCreate(savedInstanceState);
        searchText = (EditText) findViewById(R.id.et_search);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Fires on the keyboard's search action or an Enter key, but only on key down or
                // when no key event is given. A hardware Enter sends both down and up, and this
                // way starts one search, not two.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) && (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                    keyword = searchText.getText().toString();
                    // An empty field is ignored and false is returned, which leaves the event to
                    // default handling.
                    if (!"".equals(keyword)) {
                        searchText.clearFocus();
                        onRefresh();
                        return true;
                    }
                }
                return false;
            }
        });
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.ptr_scrollView);
        mPullToRefreshView.setRefreshListener(this);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.commonlist);
        listAdapter = new VideoListAdapter(this);
        pullToRefreshListView.setAdapter(listAdapter);
        pullToRefreshListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, false, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState) {
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // No minimum row count is checked here; instead the adapter must already hold
                // rows, so reaching the bottom of an empty list before any search sends no
                // request. isOnBottom is still set in that case.
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && hasMore && !isloading) {
                    isOnBottom = true;
                    if (listAdapter.getCount() > 0) {
                        isloading = true;
                        page += 1;
                        pullToRefreshListView.setLoading();
                        requestData();
                    }
                } else {
                    isOnBottom = false;
                }
            }

        }));
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                try {
                    // The row's JSON supplies videodemoid and id_videomain, and the whole object
                    // is passed as a string. A missing key is only printed, and nothing opens.
                    JSONObject ob = (JSONObject) listAdapter.getItem(position);
                    IjkVideoActicity.intentTo(context, IjkVideoActicity.PlayMode.portrait, IjkVideoActicity.PlayType.vid, ob.getString("videodemoid"), true, ob.getInt("id_videomain"), ob.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Http get request.
     */
    protected void requestData() {
        // The loading dialog is dismissed in onFinish, which the handler runs after success or
        // failure.
        ShowLoadingDialog("");
        // The keyword is percent-encoded so spaces or slashes stay inside one path segment, e.g.
        // "a b" becomes a%20b; the page number follows.
        String url = "http://api.host.example:8081/sscv/getSearchVideomainList/" + Uri.encode(keyword) + "/" + page;
        try {
            HttpUtil.get(this.context, url, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.e("hck", " onFailure" + statusCode + throwable.toString());
                    page--; // a failed page is asked for again at the next scroll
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
                            int errorcode = response.getInt("errorcode");
                            // Only errorcode 0 is handled. Any other code leaves the list
                            // unchanged, and a missing or malformed field is caught and logged.
                            if (errorcode == 0) {
                                jsonArray = response.getJSONObject("dataDic").getJSONArray("list");
                                // Fewer than 10 items ends paging and shows the no-more-data
                                // footer; exactly 10 keeps paging, and the next page may be empty.
                                if (jsonArray.length() < 10) {
                                    hasMore = false;
                                    pullToRefreshListView.setNoMoreData(true);
                                }
                                // An empty list is not passed to the adapter, so the rows already
                                // shown stay.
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
        // There is no isloading check here, so a new search starts even during a page load.
        // isloading is set first so scrolling does not add a second request meanwhile.
        isloading = true;
        listAdapter.cleanJsonArray();
        // The adapter is notified right after clearing, so old results disappear before the new
        // request returns.
        listAdapter.notifyDataSetChanged();
        hasMore = true;
        page = 1;
        pullToRefreshListView.setNoMoreData(false);
        requestData();
    }
}
