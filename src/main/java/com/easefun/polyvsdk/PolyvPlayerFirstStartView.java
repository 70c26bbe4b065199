/*
 * An overlay shown before the first playback. show attaches it full size to the container and
 * loads the video's first image asynchronously through Video.loadVideo. The start button only
 * forwards to the Callback, so hiding the view and starting playback are left to the caller.
 * Whether it is shown is read from the parent: refresh adds the view only when it is detached and
 * a container is set, and hide removes it from whatever parent holds it.
 */
package com.easefun.polyvsdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.belriza.android.sscv.R;

import com.easefun.polyvsdk.Video.OnVideoLoaded;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 第一次播放前盖在视频上的首图和开始按钮
 */
public class PolyvPlayerFirstStartView extends FrameLayout {

	private ImageView firstStartImage;
	private ViewGroup container;
	private Callback callback;

	public PolyvPlayerFirstStartView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.polyv_player_first_start_view, this, true);
		firstStartImage = (ImageView) findViewById(R.id.first_start_image);
		findViewById(R.id.first_start_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no callback set, a tap does nothing and the overlay stays.
				if (callback != null) {
					callback.onClickStart();
				}
			}
		});
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/**
	 * 盖在 container 上，显示视频首图
	 */
	public void show(ViewGroup container, String vid) {
		this.container = container;
		refresh();
		// The reply can come after hide; a null video leaves the image as it was.
		Video.loadVideo(vid, new OnVideoLoaded() {
			@Override
			public void onloaded(Video video) {
				if (video != null) {
					ImageLoader.getInstance().displayImage(video.getFirstImage(), firstStartImage);
				}
			}
		});
	}

	public void hide() {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}

	public boolean isShowing() {
		return getParent() != null;
	}

	/**
	 * 按 container 现在的大小重新盖上（横竖屏切换后）
	 */
	public void refresh() {
		if (getParent() == null && container != null) {
			// The view is appended last, so it draws above the container's other children.
			container.addView(this, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	public interface Callback {
		void onClickStart();
	}
}
