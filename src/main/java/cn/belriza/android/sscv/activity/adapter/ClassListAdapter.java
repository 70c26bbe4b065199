/*
 * Backs a paged list of classes with one growing JSONArray. setJsonArray appends each newly
 * fetched page to the rows already held, and cleanJsonArray starts over with an empty array.
 * getView binds a row's title text and starts an asynchronous cover-image load through the shared
 * ImageLoader. Row views are recycled through a ViewHolder kept in the view's tag, and JSON lookup
 * failures are only printed, leaving that row's views as they were.
 */
package cn.belriza.android.sscv.activity.adapter;

import android.app.Activity;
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

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Adapter for the class list; each row reads classtitle and classcover from one JSONObject in
 * jsonArray.
 */
public class ClassListAdapter extends BaseAdapter {
	private JSONArray jsonArray = new JSONArray();
	private LayoutInflater inflater;

	/**
	 * Shared by every row: the placeholder shows while loading and on failure, images are cached
	 * in memory and on disk, and RGB_565 uses two bytes per pixel instead of four.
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

	public ClassListAdapter(Activity context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 连接已有的JSONArray和新下载的JSONArray，翻页时追加
	 * @param jsonArrayRqs
	 */
	public void setJsonArray(JSONArray jsonArrayRqs) {
		// Merges the held array with the new page through JSONArrayUtil.joinJSONArray, so to show
		// only a fresh first page, cleanJsonArray must run before this.
		this.jsonArray = JSONArrayUtil.joinJSONArray(this.jsonArray,
				jsonArrayRqs);
	}

	@Override
	public int getCount() {
		return jsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		Object object = null;
		try {
			// JSONArray.get throws JSONException for an index out of range, so this returns null
			// in that case.
			object = jsonArray.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_class_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.coverimg = (ImageView) convertView.findViewById(R.id.img_class_cover);
			viewHolder.title = (TextView) convertView.findViewById(R.id.tv_class_title);
			// The holder rides in the tag so that a recycled row skips the findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();// 取出缓存的holder
		}

		try {
			viewHolder.title.setText(jsonArray.getJSONObject(position).getString("classtitle"));

			// Passing false means the view's measured size is not checked when the loader picks
			// the decode size.
			ImageAware coverimgawhare = new ImageViewAware(viewHolder.coverimg,false);
			// trim() drops surrounding whitespace from the URL string; a missing classcover key
			// throws and skips the image load after the title was already set.
			ImageLoader.getInstance().displayImage(jsonArray.getJSONObject(position).getString("classcover").trim(),coverimgawhare,options);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	public void cleanJsonArray() {
		jsonArray = new JSONArray();
	}

	class ViewHolder {
		public ImageView coverimg;
		public TextView title;
	}

}
