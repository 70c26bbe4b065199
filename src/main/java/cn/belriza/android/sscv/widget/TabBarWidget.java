/*
 * A bottom tab bar: it inflates a container and adds one equally weighted item for each title,
 * with the icon at the same index, and keeps the selected index in tab_selected and the selected
 * view in curview. A click notifies the delegate only when the index changes and always marks the
 * clicked item as selected. setTabTitle swaps the titles and rebuilds every item, and
 * setSelectedTab selects a tab by simulating a click on it.
 */
package cn.belriza.android.sscv.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belriza.android.sscv.R;

import java.util.ArrayList;
import java.util.List;

public class TabBarWidget extends FrameLayout {

	public LinearLayout linearLayout;// 存放tab的容器
	public List<View> tabitems = new ArrayList<View>();
	public int tab_titles_res_id;
	public int tab_style_res_id;
	public int tabtext_style_res_id;
	public int tabline_style_res_id;

	/**
	 * Titles and icons are read by the same index. Tab count follows tab_titles; a tab past the
	 * three icons has none.
	 */
	String[] tab_titles = {"主页", "视频分类", "我的"};
	int[] mIcon = {R.drawable.tab1, R.drawable.tab2, R.drawable.tab3};
	public int tab_default_selected;
	public int tab_selected;
	/**
	 * Must be set before the user clicks a tab other than the selected one, because the click
	 * handler calls it without a null check.
	 */
	public TabItemClickDeleaget delegate;

	/**
	 * The one item shown as selected; the click handler clears it before it moves the selection.
	 */
	public View curview; //当前被选中的View
	public Context context;

	/**
	 * Does not run initUI, so context stays null and no tabs are built.
	 */
	public TabBarWidget(Context context) {
		super(context, null);
	}

	public TabBarWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TabBarWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabWidget, defStyle, 0);
		// Reads the starting tab from the layout attribute and uses 0 when it is missing.
		tab_default_selected = a.getInt(R.styleable.TabWidget_tabWidgetDefaltSelected, 0);
		// tab_selected starts at the default, so initUI marks that index's item as selected.
		tab_selected = tab_default_selected;
		a.recycle();
		initUI(context);
	}

	private void initUI(Context context) {
		// setTabTitle builds the tabs again: the old bar and its items go first.
		removeAllViews();
		tabitems.clear();
		// Attaches the inflated bar to this view, so findViewById below can reach its container.
		LayoutInflater.from(context).inflate(R.layout.layout_tabbar, this, true);
		linearLayout = (LinearLayout) findViewById(R.id.tabbarcontent);
		linearLayout.removeAllViews();
		for (int i = 0; i < tab_titles.length; i++) {
			final View tabitem = getTabItemView(i);
			if (tab_selected == i) {
				tabitem.setSelected(true);
				curview = tabitem;
			}
			LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			// With width MATCH_PARENT and weight 1 for every item, the tabs share the width
			// equally: three titles take a third each.
			dlp.weight = 1;
			tabitem.setLayoutParams(dlp);
			// The index stored here is what the click handler reads back to learn which tab was
			// tapped.
			tabitem.setTag(i);
			tabitems.add(tabitem);
			tabitem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int index = Integer.parseInt(v.getTag().toString());
					// A tap on the tab that is already selected does not notify the delegate
					// again.
					if (tab_selected != index) {
						tab_selected = index;
						delegate.onTabItemClicked(tab_selected);
					}
					if (v != curview) {
						if (curview != null)
							curview.setSelected(false);
						curview = v;
					}
					// Runs on every tap, so the tapped item is selected even when nothing else
					// changed.
					v.setSelected(true);
				}
			});
			linearLayout.addView(tabitem);
		}
	}

	public View getTabItemView(int i) {
		View view = LayoutInflater.from(context).inflate(R.layout.baseview_tabitem_layout, null);
		final ImageView imageView = (ImageView) view.findViewById(R.id.baseView_tabItem_imgView);
		// Titles beyond the icon array keep the image from the item layout; with four titles, the
		// fourth gets no icon set here.
		if (i < mIcon.length) {
			imageView.setImageResource(mIcon[i]);
		}
		final TextView textView = (TextView) view.findViewById(R.id.baseView_tabItem_textView);
		textView.setText(tab_titles[i]);
		return view;
	}

	public interface TabItemClickDeleaget {
		public void onTabItemClicked(int position);
	}

	/**
	 * The tab count follows the new array; tab_selected is not reset, so the same index is marked
	 * again if it still exists.
	 */
	public void setTabTitle(int resid) {
		final Resources res = getResources();
		tab_titles = res.getStringArray(resid);
		initUI(context);
	}

	public void setSelectedTab(int i) {
		// Goes through the click listener, so the delegate is told only if i differs from the
		// current tab; an i outside the built tabs throws IndexOutOfBoundsException.
		tabitems.get(i).performClick();
	}
}
