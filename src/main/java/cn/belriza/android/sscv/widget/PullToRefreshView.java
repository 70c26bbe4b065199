/*
 * Turns a downward drag on a list scrolled to its top into a refresh. onInterceptTouchEvent takes
 * over once the finger has moved down past the touch slop, onTouchEvent moves the header by
 * changing its top margin, and on release the view either starts a refresh or collapses the
 * header. While refreshing, drags are ignored until the owner calls completeRefresh, which also
 * stores the time shown in the header through PrefUtils so it persists across launches.
 */
package cn.belriza.android.sscv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belriza.android.sscv.R;
import cn.belriza.android.sscv.utils.PrefConstants;
import cn.belriza.android.sscv.utils.PrefUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Wraps one list (its XML child). Dragging down while the list is at its top pulls the header
 * (layout_refresh_header_internal) into view; letting go past the header's height calls
 * onRefresh(). The header is hidden by a negative top margin equal to its height.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener refreshListener;
	private AbsListView listView;
	private View header;
	private View arrow;
	private View progress;
	private TextView headerText;
	private TextView headerTime;
	/**
	 * Measured once in onFinishInflate; both the hidden margin and the release threshold use it.
	 */
	private int headerHeight;
	private int touchSlop;
	/**
	 * Y of the last ACTION_DOWN; drag distances are measured from here.
	 */
	private float downY;
	/**
	 * True from startRefresh until completeRefresh.
	 */
	private boolean refreshing = false;

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 被包裹的列表是XML里的子view
		listView = (AbsListView) getChildAt(0);
		header = LayoutInflater.from(getContext()).inflate(R.layout.layout_refresh_header_internal, this, false);
		arrow = header.findViewById(R.id.pull_fresh_header_arrow);
		progress = header.findViewById(R.id.pull_fresh_header_anim);
		headerText = (TextView) header.findViewById(R.id.pull_fresh_header_text);
		headerTime = (TextView) header.findViewById(R.id.pull_fresh_header_time);
		headerText.setText(R.string.pull_fresh_header_text1);
		// An empty string means no refresh has been recorded yet, which leaves the layout's
		// default time text.
		String time = PrefUtils.getStringData(PrefConstants.KEY_LAST_REFRESH_TIME, "");
		if (!"".equals(time)) {
			headerTime.setText(getContext().getString(R.string.pull_fresh_update, time));
		}
		// 测出header高度，用负的上边距把它藏在列表上方
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		// Added after listView was read from index 0, so the header does not take the list's place
		// in that lookup.
		addView(header, 0);
		setHeaderMargin(-headerHeight);
	}

	public void setRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// DOWN goes on to the list, so downY is recorded here; onTouchEvent only sees the
				// events that follow interception.
				downY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// 列表在顶部时向下拖动，由这里接管
				if (!refreshing && ev.getY() - downY > touchSlop && isListAtTop()) {
					return true;
				}
				break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// dy counts from the down point, so the slop distance already moved is part of the pull.
		int dy = (int) (ev.getY() - downY);
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!refreshing) {
					// Example: headerHeight 120 and dy 50 give a margin of -70, revealing 50 px;
					// upward drags clamp to fully hidden.
					setHeaderMargin(Math.max(dy, 0) - headerHeight);
					// The text switches to the release prompt once the pull exceeds the header's
					// height.
					headerText.setText(dy > headerHeight ? R.string.pull_fresh_header_text2 : R.string.pull_fresh_header_text1);
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (!refreshing) {
					// 超过header高度松手才刷新，否则收起
					if (ev.getAction() == MotionEvent.ACTION_UP && dy > headerHeight) {
						startRefresh();
					} else {
						setHeaderMargin(-headerHeight);
					}
				}
				return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 刷新完成，收起header并记下刷新时间
	 */
	public void completeRefresh() {
		refreshing = false;
		setHeaderMargin(-headerHeight);
		arrow.setVisibility(View.VISIBLE);
		progress.setVisibility(View.GONE);
		headerText.setText(R.string.pull_fresh_header_text1);
		// Stored as month-day and hour-minute, without a year.
		String time = new SimpleDateFormat("MM-dd HH:mm").format(new Date());
		PrefUtils.saveStringData(PrefConstants.KEY_LAST_REFRESH_TIME, time);
		headerTime.setText(getContext().getString(R.string.pull_fresh_update, time));
	}

	private void startRefresh() {
		refreshing = true;
		// A margin of 0 keeps the whole header visible while the refresh runs.
		setHeaderMargin(0);
		arrow.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
		headerText.setText(R.string.pull_fresh_state_refresh);
		if (refreshListener != null) {
			// Runs synchronously inside the touch handling; the view accepts another pull only
			// after completeRefresh.
			refreshListener.onRefresh();
		}
	}

	private boolean isListAtTop() {
		View first = listView.getChildAt(0);
		// An empty list counts as at the top; otherwise the first child must be item 0 and not
		// scrolled above the top padding.
		return first == null || (listView.getFirstVisiblePosition() == 0 && first.getTop() >= listView.getPaddingTop());
	}

	private void setHeaderMargin(int margin) {
		LayoutParams lp = (LayoutParams) header.getLayoutParams();
		lp.topMargin = margin;
		// setLayoutParams requests a new layout, so the new margin takes effect.
		header.setLayoutParams(lp);
	}
}
