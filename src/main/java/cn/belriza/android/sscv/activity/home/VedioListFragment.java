/*
 * Shows a paged list of videos with pull-to-refresh and load-more on scroll, plus entry points to
 * a current list, search and downloads. onRefresh resets paging to page 1 and calls requestData,
 * and reaching the bottom advances page and calls requestData again. Both paths share isloading,
 * hasMore and page. isloading blocks a second request until onFinish clears it, and hasMore goes
 * false once a page returns fewer than ten items. fav fetches the favourites once on view creation
 * and stores them under the favs preference before the rows are redrawn.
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
import cn.belriza.android.sscv.activity.adapter.VideoListAdapter;
import cn.belriza.android.sscv.httptool.HttpUtil;
import cn.belriza.android.sscv.polyvsdk.download.PolyvDownloadListActivity;
import cn.belriza.android.sscv.utils.PrefUtils;
import cn.belriza.android.sscv.widget.BaseFragment;
import cn.belriza.android.sscv.widget.PullToRefreshListView;
import cn.belriza.android.sscv.widget.PullToRefreshView;

import com.easefun.polyvsdk.IjkVideoActicity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VedioListFragment extends BaseFragment implements PullToRefreshView.OnRefreshListener{


    /**
     * Created in onCreateView. requestData, fav and onRefresh all use it, so none of them may run
     * before the view is built.
     */
    VideoListAdapter listAdapter;
    PullToRefreshView mPullToRefreshView;
    PullToRefreshListView pullToRefreshListView;

    /**
     * Holds only the latest page's array, replaced on each successful response.
     */
    JSONArray jsonArray = new JSONArray();
    boolean isOnBottom = false;

    /**
     * hasMore stops further load-more once a short page arrives. isloading stays true from the
     * start of a request until its onFinish runs.
     */
    boolean hasMore = true,isloading = false;
    boolean refreshFlag = false;
    /**
     * One-based page number appended to the list URL.
     */
    int page = 1;

    public static VedioListFragment newInstance() {
        VedioListFragment f = new VedioListFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_main_video_list, container, false);

        mPullToRefreshView = (PullToRefreshView) rootView.findViewById(R.id.ptr_scrollView);
        mPullToRefreshView.setRefreshListener(this);

        pullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.commonlist);

        listAdapter = new VideoListAdapter(getActivity());

        pullToRefreshListView.setAdapter(listAdapter);
        // Wraps the scroll listener in the image loader's pause listener with both pause flags
        // false. Images keep loading while scrolling, and the inner listener still receives every
        // event.
        pullToRefreshListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),false,false, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

                        break;
                    default:
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // True when the last row is visible: with 10 rows and 6 shown from row 4, 4 + 6 ==
                // 10. An empty list also matches (0 + 0 == 0), so hasMore and isloading decide
                // whether a request starts.
                if ((firstVisibleItem + visibleItemCount == totalItemCount)&&hasMore && !isloading) {

                    isOnBottom = true;
                    isloading = true;
                    // The page is advanced before the request; a failed or non-zero reply steps it
                    // back, so the next bottom scroll asks for the same page again.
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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {
                    JSONObject item = (JSONObject)listAdapter.getItem(position);
                    // The row's JSON must hold videodemoid and id_videomain. A missing key throws
                    // JSONException, which is caught, and the tap then does nothing. The whole row
                    // is also passed on as a string.
                    IjkVideoActicity.intentTo(context, IjkVideoActicity.PlayMode.portrait, IjkVideoActicity.PlayType.vid, item.getString("videodemoid"),true,item.getInt("id_videomain"),item.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        rootView.findViewById(R.id.ll_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(),CurentVideoListActivity.class);
                getActivity().startActivity(intent);

            }
        });
        rootView.findViewById(R.id.ll_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),SearchListActivity.class);
                getActivity().startActivity(intent);

            }
        });

        rootView.findViewById(R.id.ll_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PolyvDownloadListActivity.class);
                getActivity().startActivity(intent);
            }
        });
        fav("-1");
        // After a successful call, fav redraws the rows so their hearts follow the stored
        // favourites; the first page is requested only here.
        onRefresh();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Fetches whatever page number is current. Callers set page and isloading before calling.
     */
    protected void requestData() {

        // The base class dialog covers every page load, and onFinish dismisses it whether the call
        // succeeded or failed.
        dialog.show();
        String url = "http://app.example:8081/sscv/getVideomainList/"+page;
          try {
              HttpUtil.get(context, url, new JsonHttpResponseHandler() {
                  @Override
                  public void onFailure(int code, org.apache.http.Header[] headers, String rawJsonData, Throwable throwable) {
                      //失败回访
                      Log.e("hck"," onFailure"+code+throwable.toString());
                      // Undoes the page++ from the scroll handler. After a refresh sets page to 1,
                      // a failure leaves 0, and the next bottom scroll raises it back to 1.
                      page--;
                  }

                  @Override
                  public void onFailure(int code, org.apache.http.Header[] headers, Throwable throwable, JSONObject errorResponse) {
                      // The same step back, for a failure that carries a JSON body.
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
                  public void onSuccess(int code, org.apache.http.Header[] headers, JSONObject jsonObj) {

                      Log.i("hck", "onSuccess ");

                      try {

                          try {
                              Log.i("banma",jsonObj.toString());

                              int resultCode = jsonObj.getInt("errorcode");
                              // On a non-zero errorcode nothing is shown, hasMore keeps its value
                              // and the page steps back.
                              if (resultCode == 0) {

                                  // The list sits under dataDic.list. A missing key throws
                                  // JSONException, which the inner catch logs, and page is left
                                  // unchanged.
                                  jsonArray = jsonObj.getJSONObject("dataDic").getJSONArray("list");

                                  // 不足一页（10 条）说明没有更多数据
                                  if (jsonArray.length()< 10) {
                                      hasMore = false;
                                      pullToRefreshListView.setNoMoreData(true);
                                  }
                                  // An empty page skips the adapter update, so the rows already
                                  // shown stay as they are.
                                  if (jsonArray.length()>0){

                                      listAdapter.setJsonArray(jsonArray);
                                      listAdapter.notifyDataSetChanged();

                                  }
                              } else {
                                  page--;
                              }

                          } catch (JSONException e) {
                              Log.e("hck",e.toString());
                          }

                      } catch (Exception e) {
                          Log.e("hck",e.toString());
                      }

                  }

              });
          }catch (Exception e){
              e.printStackTrace();
          }

    }
    /**
     * Requests the favourites endpoint with vid appended. When errorcode reads "0", it stores
     * dataDic.list as a raw string under favs, and failures are only logged.
     */
    public void fav(String vid) {

        String url = "http://app.example:8081/sscv/addFav/"+vid;
        Log.d("SSCV",url);
        try{
            HttpUtil.get(context, url, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int code, org.apache.http.Header[] headers, String rawJsonData, Throwable throwable) {
                    //失败回访
                    Log.e("hck", " onFailure"+throwable.toString()+code+rawJsonData);
                }

                @Override
                public void onFinish() {
                    super.onFinish();

                }

                @Override
                public void onSuccess(int code, org.apache.http.Header[] headers, JSONObject jsonObj) {

                    Log.i("hck", "onSuccess ");
                    Log.i("CCSV",jsonObj.toString());
                    try {
                        // errorcode is compared as a string here, while requestData reads it as an
                        // int.
                        if ("0".equals(jsonObj.getString("errorcode"))) {
                            PrefUtils.saveStringData("favs", jsonObj.getJSONObject("dataDic").getString("list"));
                            listAdapter.notifyDataSetChanged();
                        }
                    }catch (JSONException e){
                        Log.e("hck", e.toString());
                    }catch (Exception e) {
                        Log.e("hck", e.toString());
                    }
                }

            });

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onRefresh() {
        isloading = true;
        // The adapter is emptied before the request is sent, so a failed refresh leaves the list
        // empty.
        listAdapter.cleanJsonArray();
        // Reset so load-more works again after an earlier short page stopped it.
        // setNoMoreData(false) clears the matching footer state.
        hasMore = true;
        page = 1;
        pullToRefreshListView.setNoMoreData(false);
        requestData();
    }
}
