/*
 * Lists classes page by page from an HTTP endpoint inside a pull-to-refresh container and opens a
 * tapped class's video list. onCreateView builds the views and listeners but loads nothing;
 * onResume starts every load through onRefresh, so the list is refetched from page 1 each time the
 * fragment returns to the foreground. Later pages load as the user scrolls to the last row.
 * onScroll, onRefresh and requestData share page, hasMore and isloading, and isloading stays set
 * from the request until the handler's onFinish.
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
import android.widget.LinearLayout;

import cn.belriza.android.sscv.R;
import cn.belriza.android.sscv.activity.adapter.ClassListAdapter;
import cn.belriza.android.sscv.activity.classvideolist.ClassVideoListActivity;
import cn.belriza.android.sscv.httptool.HttpUtil;
import cn.belriza.android.sscv.widget.BaseFragment;
import cn.belriza.android.sscv.widget.PullToRefreshListView;
import cn.belriza.android.sscv.widget.PullToRefreshView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassListFragment extends BaseFragment implements PullToRefreshView.OnRefreshListener {
    PullToRefreshListView pullToRefreshListView;
    ClassListAdapter listAdapter;
    JSONArray jsonArray = new JSONArray();
    LinearLayout lastOpLL = null;
    boolean isOnBottom = false;
    boolean hasMore = true;
    boolean isloading = false;

    boolean refreshFlag = false;

    PullToRefreshView mPullToRefreshView;

    int page = 1;

    /**
     * No arguments are needed, since all data is loaded in onResume.
     */
    public static ClassListFragment newInstance() {
        ClassListFragment f = new ClassListFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_class_list,
                container, false);
        mPullToRefreshView = (PullToRefreshView) rootView
                .findViewById(R.id.ptr_scrollView);
        mPullToRefreshView.setRefreshListener(this);

        pullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.commonlist);
        listAdapter = new ClassListAdapter(getActivity());
        pullToRefreshListView.setAdapter(listAdapter);

        // With both flags false, images keep loading during scrolls and flings; events are
        // forwarded to the inner listener.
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

                // The last row is visible when first + visible equals total, e.g. 0 + 10 = 10.
                // Because onScroll repeats during a scroll, isloading keeps one request in flight,
                // and hasMore blocks requests past the last page.
                if (firstVisibleItem + visibleItemCount == totalItemCount && hasMore && !isloading) {//滑动底部
                    isOnBottom = true;
                    isloading = true;
                    // The page is raised before the request and stepped back on failure or a
                    // nonzero errorcode, so the next scroll asks for that page again.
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
                    // idClassmain of the tapped item becomes the classid extra that
                    // ClassVideoListActivity reads in onCreate; a missing key throws and nothing
                    // is started.
                    JSONObject json = (JSONObject) listAdapter.getItem(position);
                    Intent i = new Intent(getActivity(), ClassVideoListActivity.class);
                    i.putExtra("classid",json.getInt("idClassmain"));
                    getActivity().startActivity(i);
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
        // Every resume reloads from page 1, e.g. coming back from a class's video list refetches
        // the class list.
        onRefresh();
    }

    /**
     * Requests the current page and keeps the fragment's dialog up until onFinish, which runs
     * after success or failure. Failure paths and a nonzero errorcode step page back by one, so
     * the next bottom scroll asks for the same page again.
     */
    protected void requestData() {
        dialog.show();
        // Only the page number goes into the path, e.g. page 3 gives .../getClassmainList/3.
        String getUrl = "http://app.example:8081/sscv/getClassmainList/" + page;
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
                            int errorcode = response.getInt("errorcode");
                            // Rows are read only for errorcode 0; other codes go to the else
                            // branch.
                            if (errorcode == 0) {
                                jsonArray = response.getJSONObject("dataDic").getJSONArray("list");

                                // a page shorter than 10 items is the last one
                                if (jsonArray.length() < 10) {
                                    // Fewer than 10 rows, e.g. 4, means the last page; load-more
                                    // stays off until onRefresh resets hasMore.
                                    hasMore = false;
                                    pullToRefreshListView.setNoMoreData(true);
                                }

                                // An empty page leaves the adapter unchanged.
                                if (jsonArray.length() > 0) {
                                    listAdapter.setJsonArray(jsonArray);
                                    listAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // A nonzero errorcode is treated like a failure, so the page
                                // counter goes back to the last page actually shown.
                                page--;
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
        // Set before clearing the adapter so scroll callbacks from the now-empty list (0 + 0 == 0)
        // don't start a second request; page 1 and hasMore true restart paging.
        isloading = true;
        listAdapter.cleanJsonArray();
        hasMore = true;
        page = 1;
        pullToRefreshListView.setNoMoreData(false);
        requestData();
    }
}
