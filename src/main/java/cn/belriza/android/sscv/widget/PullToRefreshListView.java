/*
 * ListView that adds a footer in its constructor, holding a load-more progress view and a
 * no-more-data text that callers toggle while paging.
 */
package cn.belriza.android.sscv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import cn.belriza.android.sscv.R;

/**
 * ListView with a load-more footer (layout_list_footer_internal). The footer is not selectable,
 * so item positions match the adapter's.
 */
public class PullToRefreshListView extends ListView {

	private View pbLoadMore;
	private View tvNoMoreData;

	public PullToRefreshListView(Context context) {
		// Both shorter constructors chain to the three-argument one, so the footer is added
		// exactly once.
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		View footer = LayoutInflater.from(context).inflate(R.layout.layout_list_footer_internal, null);
		pbLoadMore = footer.findViewById(R.id.pb_load_more);
		tvNoMoreData = footer.findViewById(R.id.tv_no_more_data);
		// 在setAdapter之前加入footer
		addFooterView(footer, null, false);
	}

	/**
	 * 显示加载更多的进度
	 */
	public void setLoading() {
		// Only shows the progress view; the no-more-data text is controlled separately by
		// setNoMoreData.
		pbLoadMore.setVisibility(View.VISIBLE);
	}

	/**
	 * 加载完成，隐藏进度
	 */
	public void setLoadMoreComplete() {
		pbLoadMore.setVisibility(View.GONE);
	}

	/**
	 * 显示或隐藏"没有更多数据了"
	 */
	public void setNoMoreData(boolean noMore) {
		tvNoMoreData.setVisibility(noMore ? View.VISIBLE : View.GONE);
	}
}
