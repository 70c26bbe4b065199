/*
 * Backs the main video list with one growing JSONArray of video records. setJsonArray merges new
 * batches into it and cleanJsonArray resets it. getView recycles rows through a tagged ViewHolder
 * and fills each row from JSON keys. It also picks the price shown for the user type saved in
 * PrefUtils, sets the favourite icon from CheckFav, and wires the share and favourite buttons. fav
 * sends the favourite request and, when the reply reports success, stores the returned list under
 * "favs" and calls notifyDataSetChanged so the icons are redrawn.
 */
package cn.belriza.android.sscv.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belriza.android.sscv.R;
import cn.belriza.android.sscv.httptool.HttpUtil;
import cn.belriza.android.sscv.utils.CheckFav;
import cn.belriza.android.sscv.utils.JSONArrayUtil;
import cn.belriza.android.sscv.utils.PrefUtils;
import cn.belriza.android.sscv.widget.ShareDailog;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoListAdapter extends BaseAdapter {
	/**
	 * Starts empty so getCount is 0 until the first setJsonArray.
	 */
	private JSONArray jsonArray = new JSONArray();
	private LayoutInflater inflater;
	int maxpostion = 0;
	private Activity context;
	private Map<String, View> cellCache = new HashMap<String, View>();


	/**
	 * Shared by all rows: the placeholder is shown while loading and on error, images are cached
	 * in memory and on disk, and RGB_565 decoding uses 2 bytes per pixel.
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

	public VideoListAdapter(Activity context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 使用JSONArrayUtil的joinJSONArray方法，连接两个JSONArray，
	 * 参数：jsonArray-已经保存在Adapter中的JSONArray，jsonArrayRqs-下载数据之后的JSONArray
	 * @param jsonArrayRqs
	 */
	public void setJsonArray(JSONArray jsonArrayRqs) {
		// Replaced by joinJSONArray's result. No notifyDataSetChanged is issued here, so callers
		// refresh the list themselves.
		this.jsonArray = JSONArrayUtil.joinJSONArray(this.jsonArray,
				jsonArrayRqs);
	}

	@Override
	public int getCount() {
		return jsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		// A bad position yields null after printing the JSONException.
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
		// Positions serve as ids, so ids change when the array is cleared or reloaded.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		
		// A new row is inflated only without a recycled view. All eight view lookups are cached in
		// the holder stored as the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_video_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.coverimg = (ImageView) convertView.findViewById(R.id.img_videoitem_cover);
			viewHolder.title = (TextView) convertView.findViewById(R.id.tv_videoitem_title);
			viewHolder.time = (TextView) convertView.findViewById(R.id.tv_videoitem_time);
			viewHolder.price = (TextView) convertView.findViewById(R.id.tv_videoitem_price);
			viewHolder.type = (TextView) convertView.findViewById(R.id.tv_videoitem_type);
			viewHolder.salenum = (TextView) convertView.findViewById(R.id.tv_videoitem_salenum);
			viewHolder.share = (ImageView) convertView.findViewById(R.id.img_videoitem_share);
			viewHolder.fav = (ImageView) convertView.findViewById(R.id.img_videoitem_fav);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();// 取出缓存的holder
		}

		try {
			viewHolder.title.setText(jsonArray.getJSONObject(position).getString("videoname"));
			viewHolder.time.setText(jsonArray.getJSONObject(position).getString("videopubtime"));
			viewHolder.salenum.setText(jsonArray.getJSONObject(position).getString("videopurchasetimes") + "人购买");
			// The saved user type defaults to "1". "3" selects the VIP price, "2" the coach price,
			// and any other value the member price.
			String usertype = PrefUtils.getStringData("usertype", "1");
			String pricestr;
			if ("3".equals(usertype)) {
				pricestr = jsonArray.getJSONObject(position).getString("videopriceforvip");
			} else if ("2".equals(usertype)) {
				pricestr = jsonArray.getJSONObject(position).getString("videopriceforcoach");
			} else {
				pricestr = jsonArray.getJSONObject(position).getString("videopriceformember");
			}
			// The price string must parse as a float, because a NumberFormatException is not
			// caught by the JSONException handler below. A price equal to 19999 shows "专属", for
			// example "19999.00". A price equal to 0 shows "免费", for example "0.0". Any other
			// price shows the raw string.
			if (Float.parseFloat(pricestr) == 19999f) {
				viewHolder.price.setText("专属");
			} else if(Float.parseFloat(pricestr) == 0f) {
				viewHolder.price.setText("免费");
			} else {
				viewHolder.price.setText(pricestr);
			}

			viewHolder.type.setText(jsonArray.getJSONObject(position).getString("classtitle"));

			ImageAware coverimgawhare = new ImageViewAware(viewHolder.coverimg,false);
			ImageLoader.getInstance().displayImage(jsonArray.getJSONObject(position).getString("videocover").trim(),coverimgawhare,options);

			// A new listener replaces the old one on every bind. It captures the final position,
			// so a recycled row shares the record it currently shows.
			viewHolder.share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						ShareDailog.Builder builder = new ShareDailog.Builder(VideoListAdapter.this.context);
						builder.create(jsonArray.getJSONObject(position).getString("videoname")).show();

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

			// The icon is chosen again on every bind. After fav calls notifyDataSetChanged, each
			// row therefore shows whatever CheckFav reports at that point.
			if(CheckFav.isFav(jsonArray.getJSONObject(position).getString("id_videomain"))) {
				viewHolder.fav.setImageResource(R.drawable.videofav_r);
			} else {
				viewHolder.fav.setImageResource(R.drawable.indexfav);
			}
			viewHolder.fav.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						fav(jsonArray.getJSONObject(position).getString("id_videomain"));

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}



	public void cleanJsonArray() {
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


	/**
	 * Requests the addFav endpoint with the video id appended to the path. Failures are only
	 * logged. A reply counts as success only when errorcode is "0"; the dataDic.list string is
	 * then saved as "favs" and the list is redrawn.
	 */
	public void fav(String vid) {
		String url = "http://api.video.example:8081/sscv/addFav/"+vid;
		Log.d("SSCV", url);
		try {
			HttpUtil.get(context, url, new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,
									  String responseString, Throwable throwable) {
					Log.e("hck", " onFailure"+ throwable.toString()+statusCode+responseString);

				}
				@Override
				public void onFinish() {
					super.onFinish();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
									  JSONObject rqjson) {
					Log.i("hck", "onSuccess ");
					Log.i("CCSV",rqjson.toString());
					try {


						// Any other errorcode is ignored without feedback. A reply missing
						// errorcode, dataDic or list throws a JSONException, which the empty catch
						// swallows.
						if ("0".equals(rqjson.getString("errorcode"))) {
							PrefUtils.saveStringData("favs", rqjson.getJSONObject("dataDic").getString("list"));
							VideoListAdapter.this.notifyDataSetChanged();
						}
					} catch (JSONException e) {


					} catch (Exception e) {
						Log.e("hck", e.toString());
					}

				}

			});

		} catch (Exception e) {
			// Only exceptions raised while starting the request reach this catch. Errors from the
			// response itself arrive in onFailure.
			e.printStackTrace();
		}

	}


	// An inner class holds the references to the currently visible row views.
	class ViewHolder {
		public View rootView;
		public ImageView coverimg;
		public TextView title;
		public TextView time;
		public TextView price;
		public TextView type;
		public TextView salenum;
		public ImageView share;
		public ImageView fav;

	}

}
