/*
 * Backs a list of purchased videos with one growing JSONArray of video records. setJsonArray
 * merges each newly fetched batch into the stored array, and cleanJsonArray resets it to empty.
 * Neither method calls notifyDataSetChanged, so the list redraws only when the caller asks for it.
 * getView recycles rows through a tagged ViewHolder, fills the text fields from fixed JSON keys
 * and hands the cover URL to the shared ImageLoader with the options below.
 */
package cn.belriza.android.sscv.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belriza.android.sscv.R;
import cn.belriza.android.sscv.utils.JSONArrayUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class PurchasedVideoListAdapter extends BaseAdapter {
	/**
	 * Starts empty, so getCount is 0 before the first load and the first join has an array to
	 * merge into.
	 */
	private JSONArray jsonArray = new JSONArray();
	private LayoutInflater inflater;
	int maxpostion = 0;
	private Activity context;
	private Map<String, View> cellCache = new HashMap<String, View>();



	/**
	 * These options are shared by every row: the placeholder shows while loading and on failure,
	 * and images are cached in memory and on disk. RGB_565 uses 2 bytes per pixel instead of the 4
	 * used by ARGB_8888.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			// 设置图片在下载期间显示的图片
			.showImageOnLoading(R.drawable.placeholder)
			// 设置图片加载或解码过程中发生错误显示的图片
			.showImageOnFail(R.drawable.placeholder)
			// 设置下载的图片是否缓存在内存中
			.cacheInMemory(true)
			// 设置下载的图片是否缓存在SD卡中
			.cacheOnDisk(true)
			// 设置图片以如何的编码方式显示
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	public PurchasedVideoListAdapter(Activity context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 使用JSONArrayUtil的joinJSONArray方法，连接两个JSONArray，
	 * 参数：jsonArray-已经保存在Adapter中的JSONArray，jsonArrayRqs-下载数据之后的JSONArray
	 * @param jsonArrayRqs
	 */
	public void setJsonArray(JSONArray jsonArrayRqs) {
		// The field is replaced by whatever joinJSONArray returns for the old and new arrays.
		// Calling it again after each fetch therefore accumulates batches until cleanJsonArray
		// runs.
		this.jsonArray = JSONArrayUtil.joinJSONArray(this.jsonArray,
				jsonArrayRqs);
	}

	@Override
	public int getCount() {
		return jsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		// An out-of-range position has its JSONException printed and returns null instead of
		// throwing.
		Object object = null;
		try {
			object = jsonArray.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id refers to a different record after cleanJsonArray or a
		// reload.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		
		// A new row is inflated only when there is no recycled view. Its ViewHolder is stored as
		// the tag, so later binds skip the findViewById lookups.
		if (convertView == null) {
			// With a null parent, the layout_ attributes on the item layout's root are not
			// applied.
			convertView = inflater.inflate(R.layout.layout_purchasedvideo_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.coverimg = (ImageView) convertView.findViewById(R.id.img_videoitem_cover);
			viewHolder.title = (TextView) convertView.findViewById(R.id.tv_videoitem_title);
			viewHolder.time = (TextView) convertView.findViewById(R.id.tv_videoitem_time);
			viewHolder.type = (TextView) convertView.findViewById(R.id.tv_videoitem_type);
			viewHolder.salenum = (TextView) convertView.findViewById(R.id.tv_videoitem_salenum);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();// 取出缓存的holder
		}

		try {
			// If a key is missing, getString throws and the catch skips the remaining setText
			// calls. A recycled row then keeps the values from its previous record in those
			// fields.
			viewHolder.title.setText(jsonArray.getJSONObject(position).getString("videoname"));
			viewHolder.time.setText(jsonArray.getJSONObject(position).getString("videopubtime"));
			// A purchase count of "12" is shown as "12人购买".
			viewHolder.salenum.setText(jsonArray.getJSONObject(position).getString("videopurchasetimes") + "人购买");
			viewHolder.type.setText(jsonArray.getJSONObject(position).getString("classtitle"));

			ImageAware coverimgawhare = new ImageViewAware(viewHolder.coverimg,false);
			// Surrounding whitespace is trimmed from the cover URL before loading. The placeholder
			// from options shows until the image arrives or fails.
			ImageLoader.getInstance().displayImage(jsonArray.getJSONObject(position).getString("videocover").trim(),coverimgawhare,options);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}



	public void cleanJsonArray() {
		// Only resets the data; the next setJsonArray starts from an empty array.
		jsonArray = new JSONArray();
	}

	/**
	 * 绑定点击项目响应事件
	 *
	 */
	static class MyOnClickListener implements View.OnClickListener {
		Context act;

		public MyOnClickListener(Context act) {

			this.act = act;
		}

		// 响应事件
		@Override
		public void onClick(View v) {


		}

	}


	// An inner class holds the references to the currently visible row views.
	class ViewHolder {
		public View rootView;
		public ImageView coverimg;
		public TextView title;
		public TextView time;
		public TextView type;
		public TextView salenum;

	}

}
