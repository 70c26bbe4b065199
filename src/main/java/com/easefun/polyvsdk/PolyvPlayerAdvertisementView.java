/*
 * An overlay that lays an ad image over the player; its start button removes the overlay and
 * resumes playback. show records the container, attaches the view through refresh and loads the
 * image URL with ImageLoader. hide and isShowing both go by whether the view has a parent.
 * setIjkVideoView must be called before the button is tapped, because the click calls start on
 * that field.
 */
package com.easefun.polyvsdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.belriza.android.sscv.R;

import com.easefun.polyvsdk.Video.ADMatter;
import com.easefun.polyvsdk.ijk.IjkVideoView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 盖在视频上的广告图，按钮关闭广告并继续播放
 */
public class PolyvPlayerAdvertisementView extends FrameLayout {

	private ImageView advertisementImage;
	private ViewGroup container;
	private IjkVideoView videoView;

	public PolyvPlayerAdvertisementView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.polyv_player_advertisement_view, this, true);
		advertisementImage = (ImageView) findViewById(R.id.advertisement_image);
		findViewById(R.id.advertisement_start_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
				videoView.start();
			}
		});
	}

	public void setIjkVideoView(IjkVideoView videoView) {
		this.videoView = videoView;
	}

	/**
	 * 盖在 container 上（广告倒计时之下），显示广告图
	 */
	public void show(ViewGroup container, ADMatter adMatter) {
		// The container is kept so refresh can attach the view again after hide or a rotation.
		this.container = container;
		refresh();
		ImageLoader.getInstance().displayImage(adMatter.getMatterUrl(), advertisementImage);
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
			// Inserting at the index of count_down draws this view below the countdown. If
			// count_down is not a child, indexOfChild gives -1 and addView appends at the end.
			// While the view is still attached nothing is added, so repeated calls never add it
			// twice.
			container.addView(this, container.indexOfChild(container.findViewById(R.id.count_down)), new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}
}
