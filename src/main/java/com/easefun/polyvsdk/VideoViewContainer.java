/*
 * A layout that hands every touch no child consumed to the player's own onTouchEvent, so gestures
 * on empty areas still reach the player. With no player set it falls back to the layout's normal
 * handling.
 */
package com.easefun.polyvsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.easefun.polyvsdk.ijk.IjkVideoView;

/**
 * 装播放器的布局，没被子 view 消费的触摸交给播放器的手势
 */
public class VideoViewContainer extends RelativeLayout {

	private IjkVideoView videoView;

	public VideoViewContainer(Context context) {
		super(context);
	}

	public VideoViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVideoView(IjkVideoView videoView) {
		this.videoView = videoView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (videoView != null) {
			// The player's return value decides whether the rest of the gesture keeps arriving
			// here.
			return videoView.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}
}
