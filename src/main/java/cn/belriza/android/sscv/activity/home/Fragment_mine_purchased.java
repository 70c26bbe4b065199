/*
 * Shows a paged list of purchased videos in a pull-to-refresh list, and opens the player when a
 * row is tapped. Loading is lazy: the first time the fragment becomes visible, setUserVisibleHint
 * runs lazyLoad, which calls requestData once for page 1. Later pages are requested from the
 * scroll listener when the last row comes into view. A pull gesture or a finished login runs
 * onRefresh, which resets to page 1. The page, hasMore and isloading fields are shared by these
 * paths; the scroll and refresh paths check isloading, and onFinish clears it.
 */
package cn.belriza.android.sscv.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import cn.belriza.android.sscv.R;
import cn.belriza.android.sscv.activity.adapter.PurchasedVideoListAdapter;
import cn.belriza.android.sscv.activity.login.LoginActivity;
import cn.belriza.android.sscv.httptool.HttpUtil;
import cn.belriza.android.sscv.widget.BaseFragment;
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

public class Fragment_mine_purchased extends BaseFragment implements PullToRefreshView.OnRefreshListener {
    View rootView;
    /**
     * Holds the list from the most recent successful response; each response replaces it rather
     * than merging into it before it is passed to the adapter.
     */
    JSONArray jsonArray = new JSONArray();
    PurchasedVideoListAdapter listAdapter;
    PullToRefreshListView pullToRefreshListView;
    PullToRefreshView mPullToRefreshView;
    boolean isOnBottom = false;
    /**
     * Turns false once a page returns fewer than 10 items; only onRefresh sets it back to true.
     */
    boolean hasMore = true;
    boolean isloading = false;
    boolean refreshFlag = false;
    /**
     * One-based page number appended to the request path; it is raised before a scroll request and
     * lowered again by either onFailure.
     */
    int page = 1;


    public static Fragment_mine_purchased newInstance() {
        Fragment_mine_purchased f = new Fragment_mine_purchased();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_listview, container, false);
        mPullToRefreshView = (PullToRefreshView) rootView.findViewById(R.id.ptr_scrollView);
        mPullToRefreshView.setRefreshListener(this);
        pullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.commonlist);
        listAdapter = new PurchasedVideoListAdapter(getActivity());
        pullToRefreshListView.setAdapter(listAdapter);
        // The image loader is not paused during scroll or fling, since both flags are false; the
        // wrapped listener still receives every scroll event for paging.
        pullToRefreshListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, false, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState) {
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.d("ccsv", firstVisibleItem + "|" + visibleItemCount);
                // The list is at the bottom when the first visible row plus the visible count
                // reaches the total, e.g. first 5, visible 5, total 10. totalItemCount > 1 keeps
                // an empty or one-row list from paging. hasMore and isloading stop repeat
                // requests, since onScroll fires many times per scroll.
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 1 && hasMore && !isloading) {
                    Log.d("ccsv", "++++++++++++++++++++++++++++++++++++");
                    isOnBottom = true;
                    // isloading is set before requestData so the next onScroll callbacks do not
                    // request the same page again.
                    isloading = true;
                    page += 1;
                    pullToRefreshListView.setLoading();
                    requestData();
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
                    // The adapter item is the row's JSON object; its videodemoid and id_videomain
                    // go to the player with the whole object as a string. A missing key throws
                    // JSONException, which is only printed, so nothing opens.
                    JSONObject ob = (JSONObject) listAdapter.getItem(position);
                    IjkVideoActicity.intentTo(context, IjkVideoActicity.PlayMode.portrait, IjkVideoActicity.PlayType.vid, ob.getString("videodemoid"), true, ob.getInt("id_videomain"), ob.toString());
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
    }

    private boolean isVisible = false;
    /**
     * Together with lazyLoad, this makes the first load happen once per fragment instance.
     */
    private boolean isInited = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isVisible = true;
            lazyLoad();
        } else {
            isVisible = false;
        }
    }


    /**
     * Runs initData only on the first visible call, so showing the tab again does not reload;
     * later reloads go through onRefresh.
     */
    protected void lazyLoad() {
        if (!isInited) {
            isInited = true;
            initData();
        }
    }

    public void initData() {
        requestData();
    }

    /**
     * Http get request.
     */
    protected void requestData() {
        // The dialog shown here is hidden in onFinish, which the handler runs after success or
        // failure, along with resetting the loading footer, the refresh header and isloading.
        dialog.show();
        String url = "http://api.host.example:8081/sscv/getPurchasedVideoList/" + page;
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
                    dialog.dismiss();
                    pullToRefreshListView.setLoadMoreComplete();
                    mPullToRefreshView.completeRefresh();
                }


                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.i("hck", "onSuccess ");
                    try {
                        try {
                            Log.i("banma", response.toString());
                            // errorcode is read as an int for the success check. The re-login
                            // branch compares its string form, so it is reached only when the code
                            // is not 0, and then goLoginPage starts the login screen.
                            int errorcode = response.getInt("errorcode");
                            if (errorcode == 0) {
                                jsonArray = response.getJSONObject("dataDic").getJSONArray("list");
                                // Fewer than 10 items marks the last page: e.g. 7 items sets
                                // hasMore false and shows the no-more-data footer, so scrolling
                                // stops requesting. Exactly 10 keeps paging, and the next page may
                                // come back empty.
                                if (jsonArray.length() < 10) {
                                    hasMore = false;
                                    pullToRefreshListView.setNoMoreData(true);
                                }
                                // An empty list is not handed to the adapter, so the rows already
                                // shown stay.
                                if (jsonArray.length() > 0) {
                                    listAdapter.setJsonArray(jsonArray);
                                    listAdapter.notifyDataSetChanged();
                                }
                            } else if ("98005399".equals(response.getString("errorcode"))) {
                                //  重新登陆
                                goLoginPage();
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

        // A pull is ignored while a request is running, so it cannot reset page in the middle of a
        // page load.
        if (!isloading) {
            isloading = true;
            listAdapter.cleanJsonArray();
            hasMore = true;
            page = 1;
            pullToRefreshListView.setNoMoreData(false);
            listAdapter.cleanJsonArray();
            requestData();
        }

    }

    /**
     * Login is started through the host activity, so request code 10000 comes back to the
     * activity's onActivityResult. HomeActivity passes a 10000/100 result on to the fragment of
     * its current tab.
     */
    private void goLoginPage() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getActivity().startActivityForResult(intent,10000);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10000 matches goLoginPage, and result code 100 is handled as a finished
        // login, after which the list reloads from page 1.
        if(requestCode == 10000 && resultCode == 100){
            onRefresh();
        }
    }
}
