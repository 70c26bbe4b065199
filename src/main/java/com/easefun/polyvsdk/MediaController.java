/*
 * Playback control bar placed at the bottom of the video's parent, driving the IjkVideoView given
 * through setIjkVideoView, which must be set before any control is used. show makes it visible,
 * refreshes the position every second and schedules a hide after three seconds; hide cancels both.
 * The seek bar works in thousandths of the duration, and while the user drags it, the timed
 * refresh leaves it alone until release seeks the video. Orientation, reset and play/pause changes
 * are reported through optional listeners.
 */
package com.easefun.polyvsdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import cn.belriza.android.sscv.R;

import com.easefun.polyvsdk.ijk.IjkVideoView;

/**
 * 播放控制面板，盖在视频下方：播放/暂停、进度条、当前/总时间、横竖屏切换
 */
public class MediaController extends FrameLayout {

	private static final int SHOW_TIMEOUT = 3000;// 显示后自动隐藏的时间
	/**
	 * Seek bar resolution: progress 0 to 1000 maps linearly onto 0 to the duration.
	 */
	private static final int SEEK_MAX = 1000;

	private IjkVideoView videoView;
	private ImageButton playPauseBtn;
	private SeekBar seekBar;
	private TextView currentTime;
	private TextView totalTime;
	/**
	 * True while the thumb is held; updateProgress returns early so refreshes do not fight the
	 * finger.
	 */
	private boolean dragging = false;

	private OnBoardChangeListener onBoardChangeListener;
	private OnVideoChangeListener onVideoChangeListener;
	private OnResetViewListener onResetViewListener;
	private OnUpdateStartNow onUpdateStartNow;

	/**
	 * Both runnables run on the looper of the thread that created this view.
	 */
	private Handler handler = new Handler();

	private Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	// 显示时每秒刷新进度
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			updateProgress();
			// Reschedules itself; only hide or a new show removes it.
			handler.postDelayed(this, 1000);
		}
	};

	/**
	 * @param useFastForward 布局里没有快进/快退按钮，不使用
	 */
	public MediaController(Context context, boolean useFastForward) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.ijkmedia_controller, this, true);
		playPauseBtn = (ImageButton) findViewById(R.id.mediacontroller_play_pause);
		seekBar = (SeekBar) findViewById(R.id.mediacontroller_seekbar);
		currentTime = (TextView) findViewById(R.id.mediacontroller_time_current);
		totalTime = (TextView) findViewById(R.id.mediacontroller_time_total);
		seekBar.setMax(SEEK_MAX);

		playPauseBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doPauseResume();
				// show restarts the auto-hide timer after every tap.
				show();
			}
		});
		findViewById(R.id.landscape).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onBoardChangeListener == null) {
					return;
				}
				// Requires the context to be an Activity; calls onLandscape when landscape is the
				// requested orientation and onPortrait for every other value, including
				// unspecified.
				if (((Activity) getContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					onBoardChangeListener.onLandscape();
				} else {
					onBoardChangeListener.onPortrait();
				}
			}
		});
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				dragging = true;
				// Removes only the hide timer; the refresh keeps running, but updateProgress skips
				// while dragging.
				handler.removeCallbacks(hideRunnable);
			}

			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				if (fromUser) {
					// Example: duration 200000 ms at progress 250 shows 50000 ms, i.e. 00:50; the
					// long cast keeps duration times progress from overflowing int on long videos.
					currentTime.setText(formatTime((int) ((long) videoView.getDuration() * progress / SEEK_MAX)));
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				dragging = false;
				// Seeks only on release; show then restarts both timers.
				videoView.seekTo((int) ((long) videoView.getDuration() * bar.getProgress() / SEEK_MAX));
				show();
			}
		});
		// Stays hidden until show is called.
		setVisibility(View.GONE);
	}

	public void setIjkVideoView(IjkVideoView videoView) {
		this.videoView = videoView;
	}

	/**
	 * 加到 anchor 的父布局里，贴在底部，初始隐藏
	 */
	public void setAnchorView(View anchor) {
		// These are RelativeLayout params, so the bottom rule applies only when the anchor's
		// parent is a RelativeLayout.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		((ViewGroup) anchor.getParent()).addView(this, lp);
	}

	public boolean isShowing() {
		return getVisibility() == View.VISIBLE;
	}

	public void show() {
		setVisibility(View.VISIBLE);
		updateProgress();
		// Removing before posting keeps exactly one pending refresh and one pending hide, however
		// often show runs.
		handler.removeCallbacks(refreshRunnable);
		handler.postDelayed(refreshRunnable, 1000);
		handler.removeCallbacks(hideRunnable);
		handler.postDelayed(hideRunnable, SHOW_TIMEOUT);
	}

	public void hide() {
		setVisibility(View.GONE);
		handler.removeCallbacks(refreshRunnable);
		handler.removeCallbacks(hideRunnable);
	}

	public void toggleVisiblity() {
		if (isShowing()) {
			hide();
		} else {
			show();
		}
	}

	/**
	 * 换新视频时重置进度
	 */
	public void reset() {
		// Zeros the display only; the video's position is untouched.
		seekBar.setProgress(0);
		currentTime.setText(formatTime(0));
		totalTime.setText(formatTime(0));
		if (onResetViewListener != null) {
			onResetViewListener.onReset();
		}
	}

	/**
	 * 显示当前时间
	 */
	public void setNewtime(int ms) {
		currentTime.setText(formatTime(ms));
	}

	/**
	 * 播放结束，进度移到最后
	 */
	public void setProgressMax() {
		seekBar.setProgress(SEEK_MAX);
		currentTime.setText(formatTime(videoView.getDuration()));
		updatePausePlay();
	}

	private void doPauseResume() {
		// Decided from the state before toggling, so the listener receives true when playback was
		// started.
		boolean startNow = !videoView.isPlaying();
		if (startNow) {
			videoView.start();
		} else {
			videoView.pause();
		}
		updatePausePlay();
		if (onUpdateStartNow != null) {
			onUpdateStartNow.onUpdate(startNow);
		}
	}

	private void updatePausePlay() {
		// Read after the toggle, so the button shows pause while the video is playing.
		playPauseBtn.setImageResource(videoView.isPlaying() ? R.drawable.media_pause : R.drawable.media_play);
	}

	private void updateProgress() {
		if (dragging) {
			return;
		}
		int position = videoView.getCurrentPosition();
		int duration = videoView.getDuration();
		// A duration of 0 or below, not yet known, leaves the bar where it is while the times
		// still update; position 30000 of 120000 ms sets 250.
		if (duration > 0) {
			seekBar.setProgress((int) ((long) position * SEEK_MAX / duration));
		}
		currentTime.setText(formatTime(position));
		totalTime.setText(formatTime(duration));
		updatePausePlay();
	}

	private static String formatTime(int ms) {
		// Minutes are not wrapped into hours: 3725000 ms gives 62:05.
		int s = ms / 1000;
		return String.format("%02d:%02d", s / 60, s % 60);
	}

	/**
	 * 只处理媒体键，其它键返回 false 交给 activity
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Acts only on the first key-down; key-ups and repeats of these keys still return true, so
		// the activity does not also handle them.
		boolean down = event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
		case KeyEvent.KEYCODE_HEADSETHOOK:
		case KeyEvent.KEYCODE_SPACE:
			if (down) {
				doPauseResume();
				show();
			}
			return true;
		case KeyEvent.KEYCODE_MEDIA_STOP:
		case KeyEvent.KEYCODE_MEDIA_PAUSE:
			// Stop and pause only ever pause; when already paused they do nothing.
			if (down && videoView.isPlaying()) {
				doPauseResume();
				show();
			}
			return true;
		}
		return false;
	}

	public void setOnBoardChangeListener(OnBoardChangeListener l) {
		this.onBoardChangeListener = l;
	}

	public void setOnVideoChangeListener(OnVideoChangeListener l) {
		this.onVideoChangeListener = l;
	}

	public void setOnResetViewListener(OnResetViewListener l) {
		this.onResetViewListener = l;
	}

	public void setOnUpdateStartNow(OnUpdateStartNow l) {
		this.onUpdateStartNow = l;
	}

	public interface OnBoardChangeListener {
		void onPortrait();

		void onLandscape();
	}

	public interface OnVideoChangeListener {
		void onVideoChange(int layout);
	}

	public interface OnResetViewListener {
		void onReset();
	}

	public interface OnUpdateStartNow {
		void onUpdate(boolean startNow);
	}
}
