/*
 * Builds a horizontal row of equal-width text tabs, with one tab highlighted in red and a 2dp bar
 * shown beneath it. The titles come from a string-array resource named in XML, or from the array
 * given to the code-only constructor, and onFinishInflate builds one RelativeLayout per title. The
 * shared selectedPosition and oldPosition fields drive the highlight. A click moves the highlight
 * directly, while alterView repaints every tab on each size change and on each programmatic
 * selection. The listener hears about clicks that change the tab and about every
 * setSelectedPosition call.
 */
package cn.belriza.android.sscv.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belriza.android.sscv.R;
import cn.belriza.android.sscv.utils.AppUtils;

public class TabSwitcher extends LinearLayout {

	/**
	 * 表格标题
	 */
	private String[] texts;
	/**
	 *初始位置
	 */
	private int selectedPosition = 0;
	//上次位置
	private int oldPosition = selectedPosition;
	/**
	 * Read as an integer attribute that defaults to 15, then passed to TextView.setTextSize, so
	 * the value is in sp.
	 */
	private float size = 0;
	/**
	 * Index 0 holds the colour of unselected titles (the XML textColor, grey by default); index 1
	 * holds the fixed red of the selected title.
	 */
	private int[] textColor = new int[2];
	private Context context;

	private int arrayId;
	private int mwidth;

	/**
	 * 构造一个新的表格
	 * @param context 上下文
	 * @param textArray 表格标题字符串
     */
	public TabSwitcher(Context context, String[] textArray) {
		// Null attributes make every styled attribute fall back to its default, so arrayId is 0.
		// texts must be assigned before onFinishInflate, which is called here because no inflater
		// will call it for a view built in code.
		this(context, (AttributeSet) null);
		texts = textArray;
		onFinishInflate();
	}

	public interface OnItemClickLisener {//接口 供选择相应选项的监听用
		void onItemClickLisener(View v, int position);
	}

	private OnItemClickLisener onItemClickLisener;

	/**
	 * 选择动作监听器
	 * @param onItemClickLisener 监听器
     */
	public void setOnItemClickLisener(OnItemClickLisener onItemClickLisener) {
		this.onItemClickLisener = onItemClickLisener;
	}

	private TextView tvs[];
	private ImageView ims[];

	/**
	 * 处理点击行为
	 */
	OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each tab's RelativeLayout carries its index as its tag, so the tag is the tapped
			// position.
			selectedPosition = (Integer) v.getTag();
			// Tapping the tab that is already selected changes nothing and fires no callback.
			if (selectedPosition == oldPosition)
				return;
			// oldPosition names the tab still painted as selected, so that tab is repainted grey
			// and its bar hidden before the index moves.
			tvs[oldPosition].setTextColor(textColor[0]);
			ims[oldPosition].setVisibility(View.GONE);
			oldPosition = selectedPosition;
			tvs[selectedPosition].setTextColor(textColor[1]);
			ims[selectedPosition].setVisibility(View.VISIBLE);

			if (onItemClickLisener != null) {
				onItemClickLisener.onItemClickLisener(v, selectedPosition);//监听点击动作
			}
		}
	};

	/**
	 * 带属性配置的构造函数
	 * @param context 上下文
	 * @param attrs 属性值
     */
	public TabSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.custom);
		arrayId = a.getResourceId(R.styleable.custom_arrayId, 0);
		mwidth = a.getDimensionPixelSize(R.styleable.custom_width, 0);
		size = a.getInt(R.styleable.custom_size, 15);
		textColor[0] = a.getColor(R.styleable.custom_textColor, getResources().getColor(R.color.font_gray));
		textColor[1] = getResources().getColor(R.color.font_red);
		// The position is only stored here, because the tabs do not exist yet; alterView paints it
		// on the first size change.
		selectedPosition = a.getInt(R.styleable.custom_selectedPosition, 0);
		a.recycle();
		init();
	}

	private void init() {
		texts = new String[0];
		context = getContext();
		setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(layoutParams);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		// Without the array attribute, arrayId is 0 and the texts given to the constructor (none from
		// a layout) make the tabs.
		if (arrayId != 0) {
			texts = getResources().getStringArray(arrayId);
		}
		// Both arrays are sized to the titles, so index i in tvs, ims and texts always refers to
		// the same tab.
		tvs = new TextView[texts.length];
		ims = new ImageView[texts.length];
		LayoutParams pm = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// Every tab gets width MATCH_PARENT with weight 1, so each one takes an equal share of the
		// row.
		pm.weight = 1f;
		pm.gravity = Gravity.CENTER_VERTICAL;
		for (int i = 0; i < texts.length; i++) {
			RelativeLayout.LayoutParams tl = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams imls = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tl.addRule(RelativeLayout.CENTER_IN_PARENT);
			imls.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			imls.addRule(RelativeLayout.CENTER_HORIZONTAL);
			imls.width = LayoutParams.MATCH_PARENT;
			// The selection bar spans the full tab width, is 2dp high, sits on the tab's bottom
			// edge and stays hidden until its tab is selected.
			imls.height = (int) AppUtils.dpToPx(context,2);
			RelativeLayout rl = new RelativeLayout(context);
			rl.setTag(i);
			TextView tv = new TextView(context);
			tv.setTag(i);
			tv.setTextSize(size);
			tv.setTextColor(textColor[0]);
			tv.setGravity(Gravity.CENTER);
			tv.setText(texts[i]);
			ImageView im = new ImageView(context);
			im.setTag(i);
			im.setBackgroundColor(getResources().getColor(R.color.font_red));
			im.setVisibility(View.GONE);
			rl.addView(tv, tl);
			rl.addView(im, imls);
			tvs[i] = tv;
			ims[i] = im;
			rl.setOnClickListener(listener);
			addView(rl, pm);
		}
	}

	/**
	 * 待重写动作
	 */
    public void action(){

    }
	
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		alterView();
	}

	private void alterView() {
		// Resyncing oldPosition here makes the next click unhighlight the tab this method paints.
		oldPosition=selectedPosition;
		for (int i = 0; i < texts.length; i++) {
			tvs[i].setText(texts[i]);
			if (selectedPosition == i) {
				tvs[i].setTextColor(textColor[1]);
				ims[i].setVisibility(View.VISIBLE);
			} else {
				tvs[i].setTextColor(textColor[0]);
				ims[i].setVisibility(View.GONE);
			}
		}
	}


	/**
	 * 设置新文本
	 * @param texts 文本字符串数组
     */
	public void setTexts(String[] texts) {
		// Only the array is swapped; the labels change at the next alterView. The new array must
		// have no more entries than the tabs already built, because alterView indexes tvs by its
		// length.
		this.texts = texts;
	}

	/**
	 * 设置点击位置并调用监听
	 * @param selectedPosition 点击位置
     */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		alterView();
		if(onItemClickLisener!=null){
			// Unlike a click, this fires even when the position is unchanged, and it passes the
			// TextView rather than the tab container as the view.
			onItemClickLisener.onItemClickLisener(tvs[selectedPosition], selectedPosition);//监听点击动作
		}
	}

	/**
	 * 设置点击位置
	 * @param selectedPosition 点击位置
     */
	public void setSelectedPosition_notLisener(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		alterView();
	}

	/**
	 * 获取选中点位置
	 * @return 选中点位置
     */
	public int getSelectedPosition() {
		return selectedPosition;
	}
	
	
	
}
