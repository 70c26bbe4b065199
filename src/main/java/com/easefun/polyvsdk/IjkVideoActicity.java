/*
 * Plays a video, given either a vid or a file path, in a player that can be sized for portrait or
 * landscape, and around it sells, shares, bookmarks and downloads that video. onCreate wires the
 * player's gesture, ad, error and controller callbacks, but it never sets a source. Each onResume
 * fetches the video detail from the server, and that reply alone decides whether playset loads the
 * full id, the demo id or the passed value. An Alipay or WeChat payment creates a server order and
 * hands it to the pay SDK. The payment is then confirmed with the server and the detail is
 * reloaded, so a paid video switches to its full id. The fields stopPosition, startNow and
 * ispaused carry the playback position and the decision to auto-start across all of these paths.
 */
package com.easefun.polyvsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import cn.belriza.android.sscv.R;
import cn.belriza.android.sscv.activity.login.LoginActivity;
import cn.belriza.android.sscv.application.SSCVApplication;
import cn.belriza.android.sscv.db.DBhelper;
import cn.belriza.android.sscv.httptool.HttpUtil;
import cn.belriza.android.sscv.polyvsdk.download.PolyvDBservice;
import cn.belriza.android.sscv.polyvsdk.download.PolyvDLNotificationService;
import cn.belriza.android.sscv.polyvsdk.download.PolyvDLNotificationService.BindListener;
import cn.belriza.android.sscv.polyvsdk.download.PolyvDownloadInfo;
import cn.belriza.android.sscv.utils.CheckFav;
import cn.belriza.android.sscv.utils.Constants;
import cn.belriza.android.sscv.utils.PayResult;
import cn.belriza.android.sscv.utils.PrefUtils;
import cn.belriza.android.sscv.widget.BaseActivityWithDialog;

import com.alipay.sdk.app.PayTask;
import com.easefun.polyvsdk.Video.ADMatter;
import com.easefun.polyvsdk.Video.OnVideoLoaded;
import com.easefun.polyvsdk.ijk.IjkVideoView;
import com.easefun.polyvsdk.ijk.IjkVideoView.Click;
import com.easefun.polyvsdk.ijk.IjkVideoView.ErrorReason;
import com.easefun.polyvsdk.ijk.IjkVideoView.LeftDown;
import com.easefun.polyvsdk.ijk.IjkVideoView.LeftUp;
import com.easefun.polyvsdk.ijk.IjkVideoView.OnAdvertisementCountDownListener;
import com.easefun.polyvsdk.ijk.IjkVideoView.OnAdvertisementOutListener;
import com.easefun.polyvsdk.ijk.IjkVideoView.OnPlayPauseListener;
import com.easefun.polyvsdk.ijk.IjkVideoView.OnVideoPlayErrorLisener;
import com.easefun.polyvsdk.ijk.IjkVideoView.OnVideoStatusListener;
import com.easefun.polyvsdk.ijk.IjkVideoView.RightDown;
import com.easefun.polyvsdk.ijk.IjkVideoView.RightUp;
import com.easefun.polyvsdk.ijk.IjkVideoView.SwipeLeft;
import com.easefun.polyvsdk.ijk.IjkVideoView.SwipeRight;
import com.easefun.polyvsdk.ijk.OnPreparedListener;
import com.easefun.polyvsdk.util.ScreenTool;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.constant.WBConstants;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnErrorListener;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnInfoListener;

/**
 * Implements OnClickListener only for the pay button, which requestGetDetail attaches when a price
 * applies. IWeiboHandler.Response receives the share results that onNewIntent forwards.
 */
public class IjkVideoActicity extends BaseActivityWithDialog implements
		OnClickListener, IWeiboHandler.Response {
	private static final String TAG = "IjkVideoActicity";

	private IjkVideoView videoView = null;// 播放view

	/**
	 * Exposes the download-service binding that DownloadListener creates on its first click. It
	 * stays null until then, and onDestroy unbinds it only when set.
	 */
	public ServiceConnection getSerConn() {
		return serconn;
	}

	private PolyvPlayerAdvertisementView adView = null;// 片头片尾广告view

	private MediaController mediaController = null;// 播放控制面板

	private TextView videoAdCountDown = null;// 广告倒计时

	private ImageView logo = null;// logo

	private TextView srtTextView = null;// 字幕

	private PolyvPlayerFirstStartView playerFirstStartView = null;// 第一次播放的提示view

	private ProgressBar progressBar;// 缓冲提示

	int w = 0;// 及当前屏幕宽

	int h = 0;// 机器当前屏幕高

	/**
	 * Filled in onCreate from the screen width at a 16:9 ratio, and reused by changeToPortrait to
	 * restore the small player size.
	 */
	int adjusted_h = 0;// 适配的高

	/**
	 * Written by both orientation changes and by the ad listener, and read by onPrepared, which
	 * seeks there when it is above zero. Nothing in this class resets it to zero.
	 */
	private int stopPosition = 0;// 记录播放暂停或结束时的位置，用来重新设置全屏、小屏的position

	/**
	 * Starts as the intent's startNow extra and is then overwritten by the controller's
	 * OnUpdateStartNow and cleared by showPayDialog. playset starts playback only when it is true
	 * and ispaused is false; when it is false, onPrepared pauses and shows the first-start view.
	 */
	private boolean startNow = false;

	/**
	 * Parent of the player, with width by adjusted_h in portrait and the full screen in landscape;
	 * the ad view and the first-start view are shown inside it.
	 */
	private VideoViewContainer rl = null;

	//下载相关
	private PolyvDBservice service;// 数据库操作对象
	private PolyvDLNotificationService downloadService;//下载服务
	private ServiceConnection serconn;

	/**
	 * Target position for swipe seeking, in milliseconds, where zero means no swipe is under way.
	 * Short swipe events move it by 1000, and a long-press event seeks to it and resets it to
	 * zero.
	 */
	private int fastForwardPos = 0;

	/**
	 * Stays -1 until a method is picked in the pay dialog. showPayDialog never resets it, so a
	 * choice made earlier survives later openings of the dialog.
	 */
	protected int payMode = -1;//1支付宝；0微信
	protected Dialog payDialog;
	private ImageView coachicon;
	private TextView coachname;
	private RatingBar coachRateBar;
	protected String videofullid;
	protected String videoname;
	private ImageView videodes;
	private TextView playtimes;
	protected String coverimgurl;
	/**
	 * These price strings come from the detail response. showPayDialog displays one of them by
	 * user type, and requestGetDetail parses them as floats to choose free, iszhuanshu or paid
	 * handling.
	 */
	protected String videopriceforvip;
	protected String videopriceforcoach;
	protected String videopriceformember;

	private String vid;//视频ID
	private Button paybtn;
	private PopupWindow sharePop;

	/**
	 * Bound to the looper of the thread that builds the activity. sendMessage routes player error
	 * texts through it, and each message shows a long toast of its "msg" bundle entry.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Toast.makeText(IjkVideoActicity.this, msg.getData().getString("msg"), Toast.LENGTH_LONG).show();
		};
	};
	protected String prepayid;
	/**
	 * Holds the URL-decoded signed order so the runnable on the Alipay pay thread can read it.
	 */
	protected String orderInfo="";
	/**
	 * Begins as the intent value and is replaced by videodemoid or videofullid once the detail
	 * loads; playset always plays whatever it holds at call time.
	 */
	private String value;//当前播放的vid或path
	private PlayType playType;//当前播放的类型
	/**
	 * Numeric video id from the intent, or -1 when absent. It keys play history, favourites, the
	 * detail request and both order requests.
	 */
	private int w_vid;

	/**
	 * Shared by the description image and the coach avatar: a placeholder shows while loading and
	 * on failure, and images are cached in memory and on disk as RGB_565.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.placeholder) // resource or drawable
			.showImageOnFail(R.drawable.placeholder) // resource or drawable
			.cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	/**
	 * All three flags are set by requestGetDetail and read by onCompletion. Only purchasedFlag is
	 * ever set back to false; isfreeFlag and iszhuanshu are only ever set to true here.
	 */
	protected boolean purchasedFlag = false;//已购买
	protected boolean isfreeFlag = false; //金币全免
	protected boolean iszhuanshu = false;//专属视频
	
	/**
	 * 用于播放的vid或视频路径，还需要设置playMode和playType属性
	 * @param value 用于播放的vid或视频路径
	 */
	public static Intent newIntent(Context context,
			PlayMode playMode, PlayType playType, String value,
			boolean startNow,int vid,String jsonStr) {
		// Stores the enums as int codes, which onCreate turns back into enums through getPlayMode
		// and getPlayType. A vid of -1 with an empty jsonStr makes onCreate skip the play-history
		// record.
		Intent intent = new Intent(context, IjkVideoActicity.class);
		intent.putExtra("playMode", playMode.getCode());
		intent.putExtra("playType", playType.getCode());
		intent.putExtra("value", value);
		intent.putExtra("startNow", startNow);
		intent.putExtra("vid", vid);
		intent.putExtra("jsonStr", jsonStr);
		return intent;
	}
	
	/**
	 * 用于播放的vid或视频路径，还需要设置playMode和playType属性
	 * @param value 用于播放的vid或视频路径
	 */
	public static void intentTo(Context context,
			PlayMode playMode, PlayType playType, String value,
			boolean startNow,int vid,String jsonStr) {
		context.startActivity(newIntent(context, playMode, playType,
				value, startNow,vid,jsonStr));
	}
	
	/**
	 * 用于播放的vid或视频路径，还需要设置playMode和playType属性
	 * @param value 用于播放的vid或视频路径
	 */
	public static void intentTo(Context context,
			PlayMode playMode, PlayType playType, String value,
			boolean startNow) {
		// Passes -1 and an empty string, so onCreate records no history and the detail request is
		// sent for id -1.
		context.startActivity(newIntent(context, playMode, playType,
				value, startNow,-1,""));
	}
	
	/**
	 * 播放模式
	 */
	public enum PlayMode {
		/**
		 * The codes 3 and 4 are what travel in the intent. getPlayMode returns null for any other
		 * code, including the default 0 read when the extra is missing, and onCreate then
		 * finishes.
		 */
		landScape(3) , portrait(4);
		
		final private int code;
		
		private PlayMode(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
		
		public static PlayMode getPlayMode(int code){
			switch (code) {
			case 3:
				return landScape;
			case 4:
				return portrait;
			}
			return null;
		}
	}
	
	/**
	 * 播放的类型
	 */
	public enum PlayType{
		/**
		 * Carried in the intent as 1 or 2. Any other code, including a missing extra read as 0,
		 * maps to null and stops onCreate.
		 */
		vid(1),url(2);
		private final int code;

		private PlayType(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
		
		public static PlayType getPlayType(int code){
			switch (code) {
			case 1:
				return vid;
			case 2:
				return PlayType.url;
			}
			return null;
		}
	}
	
	@SuppressLint("ShowToast")
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		// Portrait is requested before the small layout is inflated; landscape is applied later,
		// only if the intent asks for it.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.video_small2);
	
		coachicon = (ImageView) findViewById(R.id.img_cocahicon);
		coachname = (TextView) findViewById(R.id.tv_coachname);
		coachRateBar = (RatingBar) findViewById(R.id.coach_ratingBar);
		videodes = (ImageView) findViewById(R.id.img_video_des);
		playtimes = (TextView) findViewById(R.id.tv_video_playtimes);
		paybtn = (Button) findViewById(R.id.btn_pay);
		//获取播放模式，小屏、全屏，全屏需自己设置横屏模式
		int playModeCode = getIntent().getIntExtra("playMode", 0);
		PlayMode playMode = PlayMode.getPlayMode(playModeCode);
		//获取播放方式，vid、url
		int playTypeCode = getIntent().getIntExtra("playType", 0);
		playType = PlayType.getPlayType(playTypeCode);
		//获取播放值
		value = getIntent().getStringExtra("value");
		//是否立即回复播放或开始播放
		startNow = getIntent().getBooleanExtra("startNow", false);
		//valid params
		if (playMode == null || playType == null) {
			Log.e(TAG, "Null Data Source");
			finish();
			return;
		}

		// 保持屏幕唤醒
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// 获取屏幕大小
		int[] wh = ScreenTool.getNormalWH(this);
		w = wh[0];
		h = wh[1];
		float ratio = 16 * 1.0f / 9;
		// Worked example: a width of 1080 gives 1080 / 1.7778 = 607.5, which rounds up to a 608
		// pixel high player.
		adjusted_h = (int) Math.ceil(w / ratio);
		
		// 配置播放器
		rl = (VideoViewContainer) findViewById(R.id.rl);
		rl.setLayoutParams(new LayoutParams(w,adjusted_h));
		
		videoView = (IjkVideoView)findViewById(R.id.videoview);
		progressBar = (ProgressBar) findViewById(R.id.loadingprogress);
		videoAdCountDown = (TextView)findViewById(R.id.count_down);
		logo = (ImageView) findViewById(R.id.logo);
		srtTextView = (TextView) findViewById(R.id.srt);

		// 设置缓冲界面
		videoView.setMediaBufferingIndicator(progressBar);
		// 开启片头功能
		videoView.setOpenTeaser(true);
		// 设置是否开启广告
		videoView.setOpenAd(true);
		//是否开启手势，声音、亮度、倍速
		videoView.setNeedGestureDetector(true);
		//设置播放画面方式
		videoView.setVideoLayout(IjkVideoView.VIDEO_LAYOUT_SCALE);
		//设置播放结束是否自动继续播放
		videoView.setAutoContinue(true);
		//播放准备
		videoView.setOnPreparedListener(new OnPreparedListener() {
			// Runs on each prepare, including the one after playset switches to the full or demo
			// id. When startNow is false and the type is vid, it uses playerFirstStartView, which
			// playset creates under the same not-starting condition.
			@Override
			public void onPrepared(IMediaPlayer mp) {
				//播放准备时，设置画面模式为适应
				videoView.setVideoLayout(IjkVideoView.VIDEO_LAYOUT_SCALE);
				//如果stopPosition大于0，即曾经播放过一定的位置，需要seek过去。
				if(stopPosition > 0){
					Log.d(TAG, "seek to stopPosition:" + stopPosition);
					videoView.seekTo(stopPosition);
				}
				if (!startNow) {
					videoView.pause(true);
					if(playType == PlayType.vid){
						playerFirstStartView.show(rl,value);
					}
				}
				String msg = String.format("是否在线播放 %b", !videoView.isLocalPlay());
				Log.d(TAG, msg);
			Toast.makeText(IjkVideoActicity.this, msg, Toast.LENGTH_SHORT);
			}
		});
		//视频状态监听器
		videoView.setOnVideoStatusListener(new OnVideoStatusListener() {
			
			@Override
			public void onStatus(int status) {
				// Statuses below 60 are only logged as errors; playback is not stopped here.
				if (status < 60) {//视频状态错误状态 <60
					Log.e(TAG, String.format("状态错误 %d", status));
				}else{
					Log.d(TAG, String.format("状态正常 %d", status));
				}
			}
		});
		//视频错误监听器
		videoView.setOnVideoPlayErrorLisener(new OnVideoPlayErrorLisener() {
			@Override
			public boolean onVideoPlayError(ErrorReason reason) {
				//会回调的error(码)
				switch (reason.getType()) {
				case NETWORK_DENIED :
					sendMessage("无法连接网络");
					break;
				case OUT_FLOW :
					sendMessage("流量超标");
					break;
				case TIMEOUT_FLOW :
					sendMessage("账号过期");
					break;
				case LOCAL_VIEWO_ERROR :
					sendMessage("本地视频文件损坏");
					break;
				case START_ERROR :
					sendMessage("开始播放视频错误，请重试");
					break;
				case NOT_PERMISSION :
					sendMessage("没有权限，不能播放该视频");
					break;
				case USER_TOKEN_ERROR :
					sendMessage("没有设置用户数据");
					break;
				case VIDEO_STATUS_ERROR :
					sendMessage("视频状态错误");
					break;
				case QUESTION_JSON_ERROR :
					sendMessage("问答数据加载为空");
					break;
				case QUESTION_JSON_PARSE_ERROR :
					sendMessage("问答数据格式化错误");
					break;
				case VID_ERROR :
					sendMessage("设置的vid错误");
					break;
				case BITRATE_ERROR :
					sendMessage("设置的码率错误");
					break;
				case VIDEO_NULL :
					sendMessage("视频信息为空");
					break;
				case MP4_LINK_NUM_ERROR :
					sendMessage("MP4 播放地址服务器数据错误");
					break;
				case M3U8_LINK_NUM_ERROR :
					sendMessage("HLS 播放地址服务器数据错误");
					break;
				case HLS_SPEED_TYPE_NULL :
					sendMessage("请设置播放速度");
					break;
				case NOT_LOCAL_VIDEO :
					sendMessage("没有缓存视频");
					break;
				case HLS_15X_INDEX_EMPTY :
					sendMessage("视频不支持1.5倍自动码率播放");
					break;
				case HLS_15X_ERROR :
					sendMessage("视频不支持1.5倍当前码率播放");
					break;
				case HLS_15X_URL_ERROR :
					sendMessage("1.5倍当前码率视频正在编码中");
					break;
				case M3U8_15X_LINK_NUM_ERROR :
					sendMessage("HLS 1.5倍播放地址服务器数据错误");
					break;
				case CHANGE_EQUAL_BITRATE :
					sendMessage("切换码率相同");
					break;
				case CHANGE_EQUAL_HLS_SPEED :
					sendMessage("切换播放速度相同");
					break;
				case CAN_NOT_CHANGE_BITRATE :
					sendMessage("未开始播放视频不能切换码率");
					break;
				case CAN_NOT_CHANGE_HLS_SPEED :
					sendMessage("未开始播放视频不能切换播放速度");
					break;
				case LOADING_VIDEO_ERROR :
					sendMessage("视频信息加载过程中出错");
					break;
				}
				return true;
			}
		});
		// Any low-level player error shows the same generic toast, and the error is reported as
		// handled.
		videoView.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(IMediaPlayer mp, int what, int extra) {
				sendMessage("播放异常，请稍后再试");
				return true;
			}
		});
		//播放器广告状态监听
		videoView.setOnAdvertisementOutListener(new OnAdvertisementOutListener() {
			
			// Saves the main video's position before the ad covers it, so the next prepare can
			// seek back. The ad view is created on the first ad and reused after that.
			@Override
			public void onOut(final ADMatter adMatter) {
				//记录当前正片播放位置
				stopPosition = videoView.getCurrentPosition();
				if (adView == null) {
					adView = new PolyvPlayerAdvertisementView(IjkVideoActicity.this);
					adView.setIjkVideoView(videoView);
				}
				adView.show(rl,adMatter);
			}
		});
		//广告剩余时间监听器
		videoView.setOnAdvertisementCountDownListener(new OnAdvertisementCountDownListener() {
			
			@Override
			public void onEnd() {
				videoAdCountDown.setVisibility(View.GONE);
			}
			
			// Example: a remaining time of 5 shows "广告也精彩：5秒"; onEnd hides the label again.
			@Override
			public void onCountDown(int time) {
				videoAdCountDown.setText(String.format("广告也精彩：%d秒", time));
				videoAdCountDown.setVisibility(View.VISIBLE);
			}
		});
		//播放器暂停播放监听
		videoView.setOnPlayPauseListener(new OnPlayPauseListener() {
			
			@Override
			public void onPlay() {
				
			}
			
			@Override
			public void onPause() {
			}

			// Pins the progress bar to its end. A viewer who has neither bought the video nor gets
			// it free or as iszhuanshu is told the sample ended. Purchased or free playback
			// restarts at once, and iszhuanshu alone neither warns nor restarts.
			@Override
			public void onCompletion() {
				mediaController.setProgressMax();
				if(!purchasedFlag && !isfreeFlag && !iszhuanshu){
					Toast.makeText(getApplicationContext(), "样片播放结束,请购买正片", Toast.LENGTH_LONG).show();
				}
				if(purchasedFlag || isfreeFlag){
					videoView.start();
				}
			}
		});
		//主视频界面单击监听器
		videoView.setClick(new Click() {
			// A single tap shows or hides the controller; both flags are ignored.
			@Override
			public void callback(boolean gestureDetector, boolean isLongPress) {
				mediaController.toggleVisiblity();
			}
		});
		videoView.setLeftUp(new LeftUp() {
			public void callback(boolean gestureDetector, boolean isLongPress) {
				Log.d(TAG, String.format("LeftUp %b %b brightness %d", gestureDetector, isLongPress, videoView.getBrightness()));
				// Brightness steps up by 5 and is capped at 100, so 98 becomes 103 and then 100.
				int brightness = videoView.getBrightness() + 5;
				if (brightness > 100) {
					brightness = 100;
				}
				videoView.setBrightness(brightness);
			}
		});
		videoView.setLeftDown(new LeftDown() {
			public void callback(boolean gestureDetector, boolean isLongPress) {
				Log.d(TAG, String.format("LeftDown %b %b brightness %d", gestureDetector, isLongPress, videoView.getBrightness()));
				// Steps down by 5 with a floor of zero, so 3 becomes -2 and then 0.
				int brightness = videoView.getBrightness() - 5;
				if (brightness < 0) {
					brightness = 0;
				}
				videoView.setBrightness(brightness);
			}
		});
		videoView.setRightUp(new RightUp() {
			public void callback(boolean gestureDetector, boolean isLongPress) {
				Log.d(TAG, String.format("RightUp %b %b volume %d", gestureDetector, isLongPress, videoView.getVolume()));
				// Volume steps up by 10 and is capped at 100, so 95 becomes 100.
				int volume = videoView.getVolume() + 10;
				if (volume > 100) {
					volume = 100;
				}
				videoView.setVolume(volume);
			}
		});
		videoView.setRightDown(new RightDown() {
			public void callback(boolean gestureDetector, boolean isLongPress) {
				Log.d(TAG, String.format("RightDown %b %b volume %d", gestureDetector, isLongPress, videoView.getVolume()));
				// Steps down by 10 with a floor of zero, so 5 becomes 0.
				int volume = videoView.getVolume() - 10;
				if (volume < 0) {
					volume = 0;
				}
				videoView.setVolume(volume);
			}
		});
		// The first event of a swipe captures the current position, and each short event moves
		// back 1000 ms. Example: from 30000, three short events give 27000, and the closing
		// long-press event seeks there and resets. If the target hits exactly zero during a swipe,
		// the next event captures the position again.
		videoView.setSwipeLeft(new SwipeLeft() {
			public void callback(boolean gestureDetector, boolean isLongPress) {
				Log.d(TAG, String.format("SwipeLeft %b %b", gestureDetector, isLongPress));
				if (fastForwardPos == 0) {
					fastForwardPos = videoView.getCurrentPosition();
				}
				if (isLongPress) {	
					if (fastForwardPos < 0) {
						fastForwardPos = 0;
					}
					videoView.seekTo(fastForwardPos);
					fastForwardPos = 0;
				}else{
					fastForwardPos -= 1000;
				}
			}
		});
		// Mirrors the left swipe, stepping forward 1000 ms per short event. The seek is clamped to
		// getDuration before it is applied.
		videoView.setSwipeRight(new SwipeRight() {
			public void callback(boolean gestureDetector, boolean isLongPress) {
				Log.d(TAG, String.format("SwipeRight %b %b", gestureDetector, isLongPress));
				if (fastForwardPos == 0) {
					fastForwardPos = videoView.getCurrentPosition();
				}
				if (isLongPress) {
					if (fastForwardPos > videoView.getDuration()) {
						fastForwardPos = videoView.getDuration();
					}
					videoView.seekTo(fastForwardPos);
					fastForwardPos = 0;
				}else{
					fastForwardPos += 1000;
				}
			}
		});
		//缓冲结束时更新播放时间
		videoView.setOnInfoListener(new OnInfoListener() {
			@Override
			public boolean onInfo(IMediaPlayer mp, int what, int extra) {
				switch (what) {
				// After buffering ends, the controller's time label is synced to the real
				// position; every other info code is ignored and false is returned.
				case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
					mediaController.setNewtime(videoView.getCurrentPosition());
					break;
				default:
					break;
				}
				return false;
			}
		});
		
		// The callbacks registered above read mediaController only when they fire, so they rely on
		// this line running before any completion, tap or info event.
		mediaController = new MediaController(this,false);
		mediaController.setIjkVideoView(videoView);
		mediaController.setAnchorView(videoView);
		videoView.setMediaController(mediaController);
		//横竖屏切换监听器
		mediaController.setOnBoardChangeListener(new MediaController.OnBoardChangeListener() {
			@Override
			public void onPortrait() {
				changeToLandscape();
			}
			
			@Override
			public void onLandscape() {
				changeToPortrait();
			}
		});
		//画面模式切换监听器
		mediaController.setOnVideoChangeListener(new MediaController.OnVideoChangeListener() {
			@Override
			public void onVideoChange(final int layout) {
				// The layout change and its toast are posted to the UI thread, which both view
				// updates and toasts need.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						videoView.setVideoLayout(layout);
						switch (layout) {
						case IjkVideoView.VIDEO_LAYOUT_ORIGIN:
							Toast.makeText(IjkVideoActicity.this, "VIDEO_LAYOUT_ORIGIN", Toast.LENGTH_SHORT).show();
							break;
						case IjkVideoView.VIDEO_LAYOUT_SCALE:
							Toast.makeText(IjkVideoActicity.this, "VIDEO_LAYOUT_SCALE", Toast.LENGTH_SHORT).show();
							break;
						case IjkVideoView.VIDEO_LAYOUT_STRETCH:
							Toast.makeText(IjkVideoActicity.this, "VIDEO_LAYOUT_STRETCH", Toast.LENGTH_SHORT).show();
							break;
						case IjkVideoView.VIDEO_LAYOUT_ZOOM:
							Toast.makeText(IjkVideoActicity.this, "VIDEO_LAYOUT_ZOOM", Toast.LENGTH_SHORT).show();
							break;
						}
					}
				});
			}
		});
		mediaController.setOnResetViewListener(new MediaController.OnResetViewListener() {
			@Override
			public void onReset() {
				srtTextView.setVisibility(View.GONE);
			}
		});

		//回复或开始播放
		mediaController.setOnUpdateStartNow(new MediaController.OnUpdateStartNow() {
			@Override
			public void onUpdate(boolean startNow) {
				// Keeps the activity's flag in step with the controller, so the next playset and
				// onPrepared follow the controller's choice.
				IjkVideoActicity.this.startNow = startNow;
			}
		});
		
		//设置手势监听器
		rl.setVideoView(videoView);
		// 隐藏状态栏
		ScreenTool.setHideStatusBarListener(this, 2000);

		//根据配置，更新界面
		switch (playMode) {
		case landScape:
			changeToLandscape();
			break;
		case portrait:
			changeToPortrait();
			break;
		}

		//记录播放历史
		String jsonStr = getIntent().getStringExtra("jsonStr");
		w_vid = getIntent().getIntExtra("vid",-1);
		
		// History is written only with a real vid and non-empty jsonStr. A null jsonStr still
		// passes this check, since "".equals(null) is false.
		if(w_vid != -1 && !"".equals(jsonStr)){
			dbhelper = DBhelper.getInstance(this);
			dbhelper.addPlayRecord(w_vid, jsonStr);
		}
		
		findViewById(R.id.ll_goback).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.img_video_share).setOnClickListener(new ShareOnClickListener());
		findViewById(R.id.img_video_fav).setOnClickListener(new FavOnClickListener());
		
		// The initial heart icon comes from the locally stored favourites list that CheckFav
		// checks, not from the server.
		if(CheckFav.isFav(w_vid+"")){
			((ImageView)findViewById(R.id.img_video_fav)).setImageResource(R.drawable.videofav_r);
		}else {
			((ImageView)findViewById(R.id.img_video_fav)).setImageResource(R.drawable.videofav_w);
		}
	}
	
	/**
	 * Sets the source from value, so each call replaces what was playing. A url source hides the
	 * buffering bar here. When playback is not started, a vid source gets a first-start view,
	 * created once, whose start button begins playback. It is called only from requestGetDetail
	 * and setFullVideo, so every onResume that reloads the detail runs it again.
	 */
	public void playset(){
		//根据类型设置视频源
		switch (playType) {
		case vid:
			videoView.setVid(value);
			break;
		case url:
			progressBar.setVisibility(View.GONE);
			videoView.setVideoPath(value);
			break;
		}
		
		//播放控制
		if (startNow && !ispaused) {
			videoView.start();
		}else{
			if(playType == PlayType.vid && playerFirstStartView == null){
				playerFirstStartView = new PolyvPlayerFirstStartView(this);
				playerFirstStartView.setCallback(new PolyvPlayerFirstStartView.Callback() {
					@Override
					public void onClickStart() {
						videoView.start();
						playerFirstStartView.hide();
					}
				});
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pauses before the detail reload, which calls playset again. An "ok" stored under
		// wxpaystatus is overwritten with "nodata" before the WeChat confirmation, so that
		// confirmation runs once. Any other value reloads the detail directly.
		videoView.pause();
		String wxpaystatus = PrefUtils.getStringData("wxpaystatus","error");
		if("ok".equals(wxpaystatus)) {
			PrefUtils.saveStringData("wxpaystatus","nodata");
			queryWXOrderStatus("PAID");
		}else{
			
			requestGetDetail(w_vid);
		}
	}
	
	/**
	 * Sizes the container to the full-screen dimensions from ScreenTool and saves the position for
	 * onPrepared.
	 */
	public void changeToLandscape(){
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		int[] wh = ScreenTool.getNormalWH(this);
		LayoutParams p = new LayoutParams(wh[0], wh[1]);
		rl.setLayoutParams(p);
		stopPosition = videoView.getCurrentPosition();
	}
	
	/**
	 * Restores the width by adjusted_h size measured in onCreate and saves the position for
	 * onPrepared.
	 */
	public void changeToPortrait(){
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		LayoutParams p = new LayoutParams(w, adjusted_h);
		rl.setLayoutParams(p);
		stopPosition = videoView.getCurrentPosition();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		ScreenTool.reSetStatusBar(this);
	}
	
	/**
	 * An overlay that is showing is hidden and then refreshed; overlays that are not showing are
	 * left alone.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		//避免横竖屏切换时，画面模式保持切换屏幕之前的画面模式
		videoView.setVideoLayout(IjkVideoView.VIDEO_LAYOUT_SCALE);
		//竖屏切换横屏时，控制面板会显示在屏幕中
		mediaController.hide();
		//重新设置状态栏
		ScreenTool.reSetStatusBar(this);
		if(playerFirstStartView != null && playerFirstStartView.isShowing()){
			playerFirstStartView.hide();
			playerFirstStartView.refresh();
		}
		if(adView != null && adView.isShowing()){
			adView.hide();
			adView.refresh();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The controller gets the first chance at each key; the activity's default handling runs
		// only when the controller does not take the key.
		if (mediaController.dispatchKeyEvent(event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * super runs first and starts finishing the activity; the player is then destroyed and the
	 * overlays hidden. onDestroy repeats both steps, so they run twice on a back press.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (videoView != null) {
			videoView.destroy();//停止播放
		}
		if(playerFirstStartView != null){
			playerFirstStartView.hide();
		}
		if(adView != null){
			adView.hide();
		}
	}

	/**
	 * Unbinds the download notification service only if a download click created the binding.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (serconn != null) {
			unbindService(serconn);
		}
		if (videoView != null) {
			videoView.destroy();
		}
		if(playerFirstStartView != null){
			playerFirstStartView.hide();
		}
		if(adView != null){
			adView.hide();
		}
	}
	
	/**
	 * Puts the text in a Bundle under "msg", the key handler reads, so player callbacks can show
	 * toasts through it.
	 */
	private void sendMessage(String info){
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putString("msg", info);
		msg.setData(data);
		handler.sendMessage(msg);
	}

    /**
     * Any click pauses playback first, but only the pay button does more. With no stored user
     * token it opens login with type "login"; otherwise it opens the pay dialog.
     */
    @Override
    public void onClick(View v) {
        videoView.pause();

        String token = PrefUtils.getStringData("usertoken", "");
        switch (v.getId()) {
            case R.id.btn_pay:
                if("".equals(token)){
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("type", "login");
                    startActivity(intent);
                }else{
                    showPayDialog();
                }
                break;
            default:
                break;
        }
    }

	/**
	 * Opened when a server reply carries errorcode 98005399; unlike the pay button path, it passes
	 * no type extra.
	 */
	private void goLoginPage() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

	/**
	 * Shows a loading dialog, which onFinish dismisses on both success and failure. On errorcode
	 * "0" the signed order is handed to PayTask.payV2 on a new thread, because that call waits for
	 * the payment to finish. The result then goes to mHandler as SDK_PAY_FLAG. Other codes show
	 * errormsg, a JSON error shows a generic toast and other exceptions are only logged.
	 */
	protected void requestAlipayData(String video_id) {

		ShowLoadingDialog("生成订单中...");
		String url = "http://api.example:8081/sscv/getAliPaySignStr/"
				+ video_id;
		Log.d("SSCV", url);
		try {
			HttpUtil.get(context, url,new JsonHttpResponseHandler() {

				@Override
				public void onFailure(int code, Header[] headers,
						String rawJsonData, Throwable arg0) {
					Log.e("hck", " onFailure" + arg0.toString() + code
							+ rawJsonData);
				}

				@Override
				public void onFinish() {
					super.onFinish();
					DismissLoadingDialog();
				}

				@Override
				public void onSuccess(int code, Header[] headers,
						JSONObject jsonObj) {
					Log.i("hck", "onSuccess ");
					Log.i("CCSV", jsonObj.toString());

					try {
						try {
							if ("0".equals(jsonObj.getString("errorcode"))) {
								
								orderInfo = URLDecoder.decode(jsonObj.getString("signStr"));
								
								Runnable payRunnable = new Runnable() { 

									@Override
									public void run() {
									  PayTask alipay = new PayTask(IjkVideoActicity.this);
									  Map<String,String> result = alipay.payV2(orderInfo,true);
									  Log.i("msp", result.toString());
									  
									  // 1：支付宝支付结果
									  Message msg = new Message();
									  msg.what = Constants.SDK_PAY_FLAG;
									  msg.obj = result;
									  mHandler.sendMessage(msg);						
									}
								};
								
								// A new thread is started for each payment attempt; payV2 is given
								// true as its second argument.
								Thread payThread = new Thread(payRunnable);
								payThread.start();
							} else if("98005399".equals(jsonObj.getString("errorcode"))) {
								goLoginPage();
							}else {
								Toast.makeText(IjkVideoActicity.this,
										"生成订单失败"+ jsonObj.getString("errormsg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e1) {
							Toast.makeText(IjkVideoActicity.this, "生成订单失败", Toast.LENGTH_SHORT).show();
						}

					} catch (Exception e1) {
						
						Log.e("hck", e1.toString());
					}

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a WeChat PayReq from the payDic object. appid is read from the top level of the
	 * reply, and every other request field from payDic. prepayid and sign are saved to preferences
	 * because the payment result comes back outside this method, and queryWXOrderStatus later
	 * reads them from there.
	 */
	protected void requestWxpayData(String video_id) {
		
		ShowLoadingDialog("生成订单中...");
		String url = "http://api.example:8081/sscv/getWxPaySignStr/"
				+ video_id;
		Log.d("SSCV", url);
		try {
			HttpUtil.get(context, url,new JsonHttpResponseHandler() {

				@Override
				public void onFailure(int code, Header[] headers,
						String rawJsonData, Throwable arg0) {
					Log.e("hck", " onFailure" + arg0.toString() + code
							+ rawJsonData);
				}

				@Override
				public void onFinish() {
					super.onFinish();
					DismissLoadingDialog();
				}

				@Override
				public void onSuccess(int code, Header[] headers,
						JSONObject jsonObj) {
					Log.i("hck", "onSuccess ");
					Log.i("CCSV", jsonObj.toString());

					try {
						try {
							if ("0".equals(jsonObj.getString("errorcode"))) {
								
								// These reads discard their values, but getString still throws
								// JSONException when a key is missing, which aborts the order with
								// the generic failure toast.
								jsonObj.getString("prepay_id");
								String appid = jsonObj.getString("appid");
								jsonObj.getString("mch_id");
								jsonObj.getString("device_info");
								jsonObj.getString("nonce_str");
								
								jsonObj.getJSONObject("payDic").getString("appid");
								String partnerid = jsonObj.getJSONObject("payDic").getString("partnerid");
		
								String prepayid = jsonObj.getJSONObject("payDic").getString("prepayid");
								PrefUtils.saveStringData("wxprepayid", prepayid);
								String packagename = jsonObj.getJSONObject("payDic").getString("package");
								String noncestr = jsonObj.getJSONObject("payDic").getString("noncestr");
								String timestamp = jsonObj.getJSONObject("payDic").getString("timestamp");
								String sign = jsonObj.getJSONObject("payDic").getString("sign");
								PrefUtils.saveStringData("wxsign", sign);
								
								PayReq request = new PayReq();
								request.appId = appid;
								request.partnerId = partnerid;
								request.prepayId = prepayid;
								request.packageValue = packagename;
								request.nonceStr = noncestr;
								request.timeStamp = timestamp;
								request.sign = sign;
								// Only hands the request to WeChat. The outcome is picked up in
								// onResume through the wxpaystatus preference.
								SSCVApplication.msgApi.sendReq(request);
							}else if("98005399".equals(jsonObj.getString("errorcode"))) {
								goLoginPage();
							}else {
								Toast.makeText(IjkVideoActicity.this,
										"生成订单失败"+ jsonObj.getString("errormsg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e1) {
							Toast.makeText(IjkVideoActicity.this, "生成订单失败", Toast.LENGTH_SHORT).show();
						}

					} catch (Exception e1) {
						
						Log.e("hck", e1.toString());
					}

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Receives the Alipay result from the pay thread and runs it on the looper of the thread that
	 * built the activity. On success, resultInfo is sent to the server for confirmation; any other
	 * status shows a failure toast and makes no server call.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			PayResult payResult = null;
			switch (msg.what) {
			case Constants.SDK_PAY_FLAG: {
				
				payResult = new PayResult((Map<String, String>) msg.obj);
				// 支付宝返回此次支付结果及加签
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(IjkVideoActicity.this, "支付成功", Toast.LENGTH_SHORT)
							.show();
					queryAliOrderStatus(resultInfo);
				} else {
					Toast.makeText(IjkVideoActicity.this, "支付失败", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}
			}
		};
	};

	/**
	 * The Dialog object is reused, but its content is inflated fresh on every call, so the radio
	 * images start from the layout while payMode keeps its old value. The amount shown follows
	 * usertype: "3" uses the vip price, "2" the coach price, and anything else, including the
	 * default "1", the member price.
	 */
	public void showPayDialog(){
		if(payDialog==null){
			payDialog = new Dialog(context,
					R.style.dialog_tip);
		}
		
		View payView = minflater.inflate(R.layout.layout_pay_select_dailog,
				null);

		TextView amountView = (TextView) payView
				.findViewById(R.id.tv_paydailog_mount);
		String usertype = PrefUtils.getStringData("usertype","1");
		if("3".equals(usertype)){
			amountView.setText(videopriceforvip);
		}else if("2".equals(usertype)){
			amountView.setText(videopriceforcoach);
		}else{
            amountView.setText(videopriceformember);
		}
		
		payDialog.setContentView(payView);
		payDialog.setCancelable(true);
		payDialog.setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
			}
		});
	    
	    final ImageView wxRadio = (ImageView) payView.findViewById(R.id.img_wx_radio);
	    final ImageView aliRadio = (ImageView) payView.findViewById(R.id.img_ali_radio);
	    TextView paybtn = (TextView) payView.findViewById(R.id.tv_paydailog_btn);
	    
	    paybtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no method chosen it only prompts; 0 starts WeChat and 1 starts Alipay, each
				// dismissing the dialog before sending the order for w_vid.
				switch (payMode) {
				case -1:
					Toast.makeText(getApplicationContext(), "请选择支付方式", Toast.LENGTH_SHORT).show();
					break;
				case 0:
					payDialog.dismiss();
					requestWxpayData(w_vid+"");
					break;
				case 1:
					payDialog.dismiss();
					requestAlipayData(w_vid+"");
					break;
				}
			}
		});
	    payView.findViewById(R.id.rl_pay_wxpay).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				wxRadio.setImageResource(R.drawable.checkon);
				aliRadio.setImageResource(R.drawable.checkoff);
				payMode =0;
			}
		});
	    payView.findViewById(R.id.rl_pay_alipay).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				aliRadio.setImageResource(R.drawable.checkon);
				wxRadio.setImageResource(R.drawable.checkoff);
				payMode =1;
			}
		});
		payDialog.show();
		// If the video was playing, ispaused is set and startNow cleared. The playset run by the
		// next onResume then neither auto-starts nor plays until the viewer acts.
		if(videoView.isPlaying()){
             videoView.pause();

             ispaused = true;
             startNow =false;
		 }
	}
	
	/**
	 * Fetches the detail on each onResume and after each confirmed payment, and it alone decides
	 * what plays. It fills the description image, play count, ids, name, cover and the three
	 * prices. It then chooses full, demo or current playback from the purchase flag and the price
	 * for the stored user type, and finally loads the coach.
	 */
	protected void requestGetDetail(int video_id) {
		String url = "http://api.example:8081/sscv/getTSscvVideomainDetail/"
				+ video_id;
		Log.d("SSCV", url);
		try {
			HttpUtil.get(context, url,new JsonHttpResponseHandler() {

				@Override
				public void onFailure(int code, Header[] headers,
						String rawJsonData, Throwable arg0) {
					Log.e("hck", " onFailure" + arg0.toString() + code
							+ rawJsonData);
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}

				@Override
				public void onSuccess(int code, Header[] headers,
						JSONObject jsonObj) {
					Log.i("hck", "onSuccess ");
					Log.i("CCSV", jsonObj.toString());

					try {
						try {
							if ("0".equals(jsonObj.getString("errorcode"))) {
								JSONObject videoDetail = jsonObj.getJSONObject(
										"dataDic").getJSONObject("videoDetail");
								ImageLoader.getInstance().displayImage(
										videoDetail.getString("videodescimg")
												.trim(), videodes, options);
								int ptimes = 0;
								try {
									ptimes = videoDetail.getInt("videoplaytimes");
								} catch (Exception e) {}
								DecimalFormat df = new DecimalFormat("#.##");
								// Worked examples: 25000 plays show "2.5万次" and 1500 show "1.5千次".
								// Exactly 10000 gives 1.0, which is not above 1, so it shows
								// "10千次", and 1000 shows "1000次". A missing or non-integer count
								// stays zero.
								if( (ptimes/10000.0) >1){
									playtimes.setText("播放:"+ df.format(ptimes/10000.0f) + "万次");
								}else if( (ptimes/1000.0) >1){
									playtimes.setText("播放:"+ df.format(ptimes/1000.0f) + "千次");
								}else {
									playtimes.setText("播放:"+ptimes+"次");
								}
								videofullid = videoDetail.getString("videofullid");
								videoname = videoDetail.getString("videoname");
								coverimgurl = videoDetail.getString("videocover");
								
								videopriceforvip = videoDetail.getString("videopriceforvip");
								videopriceforcoach = videoDetail.getString("videopriceforcoach");
								videopriceformember = videoDetail.getString("videopriceformember");
								
								// "1" means bought: the button stays visible but disabled, greyed
								// and labelled "已购买", and the full video is loaded. Any other
								// value resets purchasedFlag and goes by the price for the current
								// user type.
								if("1".equals(videoDetail.getString("purchased"))){
									purchasedFlag=true;
									paybtn.setVisibility(View.VISIBLE);
									paybtn.setText("已购买");						
									paybtn.setEnabled(false);
									paybtn.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.font_gray));
									setFullVideo();
								}else {
									purchasedFlag=false;
									String usertype = PrefUtils.getStringData("usertype","1");
									if("3".equals(usertype)){
										// A price of 0 plays the full video free without a button.
										// A price of exactly 19999 sets iszhuanshu, hides the
										// button and plays the current value. Any other price
										// shows the pay button and plays the demo id. A price
										// string that is not a number throws, is logged by the
										// outer catch, and leaves no source set.
										if(Float.parseFloat(videopriceforvip)==0){
											isfreeFlag = true;
											paybtn.setVisibility(View.GONE);
											setFullVideo();
										}else if(Float.parseFloat(videopriceforvip)==19999){
											iszhuanshu=true;
											paybtn.setVisibility(View.GONE);
											playset();
										}else{
											paybtn.setEnabled(true);
											paybtn.setVisibility(View.VISIBLE);
											paybtn.setOnClickListener(IjkVideoActicity.this);
											value = videoDetail.getString("videodemoid");
											playset();											
										}
									}else if("2".equals(usertype)){
										if(Float.parseFloat(videopriceforcoach)==0){
											isfreeFlag=true;
											paybtn.setVisibility(View.GONE);
											setFullVideo();
										}else if(Float.parseFloat(videopriceforcoach)==19999){
											iszhuanshu=true;
											paybtn.setVisibility(View.GONE);
											playset();
										}else{
											paybtn.setEnabled(true);
											paybtn.setVisibility(View.VISIBLE);
											paybtn.setOnClickListener(IjkVideoActicity.this);
											value = videoDetail.getString("videodemoid");
											playset();											
										}
									}else{
										if(Float.parseFloat(videopriceformember)==0){
											isfreeFlag=true;
											paybtn.setVisibility(View.GONE);
											setFullVideo();
										}else if(Float.parseFloat(videopriceformember)==19999){
                                            iszhuanshu=true;
											paybtn.setVisibility(View.GONE);
                                            playset();
										}else{
											paybtn.setEnabled(true);
											paybtn.setVisibility(View.VISIBLE);
											paybtn.setOnClickListener(IjkVideoActicity.this);
											value = videoDetail.getString("videodemoid");
											playset();
										}
									}
								}
								// Runs for every successful detail, whatever branch was taken, but
								// it is skipped if anything above threw.
								getTSscvCoachmainDetail(videoDetail.getString("id_coachmain"));//显示教练信息
							}

						} catch (JSONException e1) {
							Toast.makeText(IjkVideoActicity.this, "视频信息获取失败", Toast.LENGTH_SHORT).show();
						}

					} catch (Exception e1) {
						
						Log.e("hck", e1.toString());
					}

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills the coach avatar, name and rating bar, parsing the rating from its string form. A
	 * non-zero errorcode and JSON errors are ignored silently.
	 */
	protected void getTSscvCoachmainDetail(String coach_id) {
		String url = "http://api.example:8081/sscv/getTSscvCoachmainDetail/"
				+ coach_id;
		Log.d("SSCV", url);
		try {
			HttpUtil.get(context,url, new JsonHttpResponseHandler() {

				@Override
				public void onFailure(int code, Header[] headers,
						String rawJsonData, Throwable arg0) {
					Log.e("hck", " onFailure" + arg0.toString() + code
							+ rawJsonData);
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}

				@Override
				public void onSuccess(int code, Header[] headers,
						JSONObject jsonObj) {
					Log.i("hck", "onSuccess ");
					Log.i("CCSV", jsonObj.toString());

					try {
						if ("0".equals(jsonObj.getString("errorcode"))) {
							JSONObject coachDetail = jsonObj.getJSONObject(
									"dataDic").getJSONObject("coachDetail");
							ImageLoader.getInstance().displayImage(
									coachDetail.getString("coachheader").trim(),
									coachicon, options);
							coachname.setText("金牌教练：" + coachDetail.getString("coachname"));
							coachRateBar.setRating(Float
									.parseFloat(coachDetail.getString("coachrate")));
						}

					} catch (JSONException e1) {
					} catch (Exception e1) {
						
						Log.e("hck", e1.toString());
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts the Alipay result string as "result" for the server to confirm. On "0" it reloads the
	 * detail, whose purchased flag then switches the player to the full video.
	 */
	protected void queryAliOrderStatus(String  param) {
		ShowLoadingDialog("查询支付状态");
		
		String url = "http://api.example:8081/sscv/queryAliOrderStatus";
		Log.d("SSCV", url);
		try {
			RequestParams params = new RequestParams();
			params.put("result", param);
			HttpUtil.post(context, url,params,new JsonHttpResponseHandler() {

				@Override
				public void onFailure(int code, Header[] headers,
						String rawJsonData, Throwable arg0) {
					Log.e("hck", " onFailure" + arg0.toString() + code
							+ rawJsonData);
				}

				@Override
				public void onFinish() {
					super.onFinish();
					DismissLoadingDialog();
				}

				@Override
				public void onSuccess(int code, Header[] headers,
						JSONObject jsonObj) {
					Log.i("hck", "onSuccess ");
					Log.i("CCSV", jsonObj.toString());

					try {
						try {
							if ("0".equals(jsonObj.getString("errorcode"))) {
								requestGetDetail(w_vid);
							} else if("98005399".equals(jsonObj.getString("errorcode"))){
								goLoginPage();
							}else{
								Toast.makeText(IjkVideoActicity.this,
										jsonObj.getString("errormsg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e1) {
						}
					} catch (Exception e) {
						Log.e("hck", e.toString());
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the prepayid and sign saved when the order was created, with empty placeholders for
	 * the other fields and status as given; onResume passes "PAID". onFinish resets both stored
	 * values to "-1" whatever the outcome, so a repeat call without a new order sends "-1".
	 */
	protected void queryWXOrderStatus(String  status) {
		ShowLoadingDialog("查询支付状态");
		
		String url = "http://api.example:8081/sscv/updateWXOrderStatus";
		Log.d("SSCV", url);
		try {
			RequestParams params = new RequestParams();
			params.put("appid","");
			params.put("partnerid", "");
			params.put("prepayid",PrefUtils.getStringData("wxprepayid","-1"));
			params.put("package", "");
			params.put("noncestr","");
			params.put("timestamp","");
			params.put("sign",PrefUtils.getStringData("wxsign","-1"));
			params.put("status", status);
			HttpUtil.post(context, url,params,new JsonHttpResponseHandler() {

				@Override
				public void onFailure(int code, Header[] headers,
						String rawJsonData, Throwable arg0) {
					Log.e("hck", " onFailure" + arg0.toString() + code
							+ rawJsonData);
				}

				@Override
				public void onFinish() {
					super.onFinish();
					PrefUtils.saveStringData("wxprepayid","-1");
					PrefUtils.saveStringData("wxsign", "-1");
					DismissLoadingDialog();
				}

				@Override
				public void onSuccess(int code, Header[] headers,
						JSONObject jsonObj) {
					Log.i("hck", "onSuccess ");
					Log.i("CCSV", jsonObj.toString());

					try {
						try {
							if ("0".equals(jsonObj.getString("errorcode"))) {
								requestGetDetail(w_vid);
							} else if("98005399".equals(jsonObj.getString("errorcode"))){
								goLoginPage();
							}else{
								Toast.makeText(IjkVideoActicity.this,
										jsonObj.getString("errormsg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e1) {
						}
					} catch (Exception e) {
						Log.e("hck", e.toString());
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The download icon is wired only here, so downloads are offered only when the full video
	 * plays as bought or free. The listener captures videofullid and videoname as they are at this
	 * moment.
	 */
	public void setFullVideo(){
		
		findViewById(R.id.img_video_download).setOnClickListener(new DownloadListener(videofullid,videoname));
		//设置vid到播放器
		value = videofullid;
		playset();
	}
	
	/**
	 * A flag of 0 shares to a chat session and any other value to the timeline. The current time
	 * in milliseconds serves as the transaction id.
	 */
	private void wechatShare(int flag){  
	     WXWebpageObject webpage = new WXWebpageObject();  
	        webpage.webpageUrl = "http://www.baidu.com";
             
	        WXMediaMessage msg = new WXMediaMessage(webpage);  
	        msg.title = "《"+videoname +"》";  
	        msg.description = "我看了蓝鲸运动课堂的《"+videoname +"》，推荐给你！";  
	  
	        SendMessageToWX.Req req = new SendMessageToWX.Req();  
	        req.transaction = String.valueOf(System.currentTimeMillis());  
	        req.message = msg;  
	        req.scene = (flag==0) ?  SendMessageToWX.Req.WXSceneSession :  SendMessageToWX.Req.WXSceneTimeline;
	        SSCVApplication.msgApi.sendReq(req);  
	}
	
	/**
	 * Sends a text-only message that embeds the video name; the result returns through onNewIntent
	 * and onResponse.
	 */
	private void sendMultiMessage() {  
		  
        Log.d("ccsv", "weibo share");
        // 1. 初始化微博的分享消息   
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();   
        TextObject  text = new TextObject();   
        text.text = "我看了蓝鲸运动课堂的《" + videoname + "》，推荐给你！http://203.0.113.10/app/download.html";
        text.actionUrl = "http://www.baidu.com";
        weiboMessage.textObject = text;  
        
        // 2. 初始化从第三方到微博的消息请求   
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();   
        // 用transaction唯一标识一个请求   
        request.transaction = String.valueOf(System.currentTimeMillis());   
        request.multiMessage = weiboMessage;   
        // 3. 发送请求消息到微博，唤起微博分享界面   
     
        SSCVApplication.mWeiboShareAPI.sendRequest(this, request);   
    }
	
	/**
	 * The Weibo client returns its share result as a new intent to this activity;
	 * handleWeiboResponse passes it on to onResponse.
	 */
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // 接收微博客户端返回的分享结果
        SSCVApplication.mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

	/**
	 * OK, cancel and fail each show a toast; any other error code is ignored.
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		 switch (baseResp.errCode) {
	        case WBConstants.ErrorCode.ERR_OK:
	            Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
	            break;
	        case WBConstants.ErrorCode.ERR_CANCEL:
	            Toast.makeText(this, "分享取消", Toast.LENGTH_SHORT).show();
	            break;
	        case WBConstants.ErrorCode.ERR_FAIL:
	            Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
	            break;
	        }
	}
	
	/**
	 * Builds the full-screen, transparent, focusable share popup. ShareOnClickListener calls this
	 * only while sharePop is null, so it is built once. Share targets dismiss without resuming
	 * playback; the background and the cancel button resume it when a pause set ispaused.
	 */
	public void sharePopup() {
		sharePop = new PopupWindow();
		View shareboard = LayoutInflater.from(this).inflate(
				R.layout.popwindow_share, null);
		sharePop.setContentView(shareboard);
		// 设置弹出窗体的背景、宽和高
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		sharePop.setBackgroundDrawable(dw);
		sharePop.setWidth(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		sharePop.setHeight(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		sharePop.setFocusable(true);
		sharePop.setOutsideTouchable(true);

		shareboard.findViewById(R.id.ll_share_wx).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				wechatShare(0);
				sharePop.dismiss();
			}
		});
		shareboard.findViewById(R.id.ll_share_wxc).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				wechatShare(1);
				sharePop.dismiss();
			}
		});
		shareboard.findViewById(R.id.ll_share_wb).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMultiMessage();
				sharePop.dismiss();
			}
		});
		// Tapping outside the share board dismisses the popup and resumes playback only when the
		// popup's own pause set ispaused.
		shareboard.findViewById(R.id.popup_rootview).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sharePop.dismiss();
				if(ispaused){
					videoView.start();
					ispaused=false;
				}
			}
		});
		shareboard.findViewById(R.id.ll_shareboard_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sharePop.dismiss();
				if(ispaused){
					videoView.start();
					ispaused=false;
				}
			}
		});
	}
	
	/**
	 * Set when the pay dialog or the share button pauses a playing video; only the popup's
	 * background and cancel taps clear it. While it is true, playset never auto-starts.
	 */
	protected boolean ispaused = false;


	/**
	 * On success the server's full favourites list replaces the "favs" preference. The icon is
	 * then set from whether vid appears in that list, so its state follows the server rather than
	 * a local toggle.
	 */
	public void fav(final String vid) {
		String url = "http://api.example:8081/sscv/addFav/"
				+ vid;
		Log.d("SSCV", url);
		try {
			HttpUtil.get(context, url,new JsonHttpResponseHandler() {

				@Override
				public void onFailure(int code, Header[] headers,
						String rawJsonData, Throwable arg0) {
					Log.e("hck", " onFailure" + arg0.toString() + code
							+ rawJsonData);
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}

				@Override
				public void onSuccess(int code, Header[] headers,
						JSONObject jsonObj) {
					Log.i("hck", "onSuccess ");
					Log.i("CCSV", jsonObj.toString());
					try {
						if ("0".equals(jsonObj.getString("errorcode"))) {
							PrefUtils.saveStringData("favs", jsonObj.getJSONObject("dataDic").getString("list"));
							if(CheckFav.isFav(vid)){
								((ImageView)findViewById(R.id.img_video_fav)).setImageDrawable(getResources().getDrawable(R.drawable.videofav_r));
							}else{
								((ImageView)findViewById(R.id.img_video_fav)).setImageDrawable(getResources().getDrawable(R.drawable.videofav_w));
							}
						}
					}catch (JSONException e) {
					} catch (Exception e) {
						Log.e("hck", e.toString());
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	/**
	 * Holds the full video's vid and title from setFullVideo. The first click creates the download
	 * database service and binds the notification service, and later clicks reuse both. Each click
	 * loads the video info and asks for a bit rate.
	 */
	class DownloadListener implements OnClickListener{
		private String vid;
		private String title;
		public DownloadListener(String vid,String title) {
			this.vid = vid;
			this.title = title;
		}
		@Override
		public void onClick(View v) {
			if (service == null) {
				service = new PolyvDBservice(context);
			}
			if(serconn == null){
				serconn = PolyvDLNotificationService.bindDownloadService(context, new BindListener() {
					@Override
					public void bindSuccess(PolyvDLNotificationService downloadService) {
							IjkVideoActicity.this.downloadService = downloadService;
					}
				});
			}
			
			Video.loadVideo(vid, new OnVideoLoaded() {
				@Override
				public void onloaded(final Video v) {
					// A null video means the info failed to load, and no dialog is shown.
					if (v == null) {
						return;
					}
					String[] items = BitRateEnum.getBitRateNameArray(v.getDfNum());
					AlertDialog.Builder selectDialog = new AlertDialog.Builder(context)
							.setTitle("选择下载码率")
							.setSingleChoiceItems(items, 0,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// The list is 0-based and bit rates start at 1, so the first
									// entry, at index 0, downloads bit rate 1; the size used is
									// the file size for that bit rate.
									final int bitrate = which + 1;
									final PolyvDownloadInfo downloadInfo = new PolyvDownloadInfo(DownloadListener.this.vid, v.getDuration(), v.getFilesize(bitrate),bitrate,getIntent().getStringExtra("jsonStr"));
									downloadInfo.setTitle(DownloadListener.this.title);
									Log.i("videoAdapter", downloadInfo.toString());
									// A new task is recorded in the database, linked to a
									// downloader and started. A task already in the database only
									// shows the "already queued" toast on the UI thread.
									if (service != null && !service.isAdd(downloadInfo)) {
										service.addDownloadFile(downloadInfo);
										final int id = PolyvDLNotificationService.getId(v.getVid(),bitrate);
										PolyvDownloader polyvDownloader = PolyvDownloaderManager.getPolyvDownloader(vid,bitrate);
										polyvDownloader.setPolyvDownloadProressListener(new PolyvDownloadProgressListener() {
											
											// Keeps the last total from onDownload, so success can
											// record the file as total out of total.
											private long total;
	
											@Override
											public void onDownloadSuccess() {
												service.updatePercent(downloadInfo, total, total );
												if(downloadService != null){
													downloadService.updateFinishNF(id);
												}
											}
											
											@Override
											public void onDownloadFail(PolyvDownloaderErrorReason reason) {
												if(downloadService != null){
													downloadService.updateErrorNF(id,false);
												}
											}
											
											@Override
											public void onDownload(long current, long total) {
												this.total = total;
												if(downloadService != null){
													// Percent uses long arithmetic before the int cast;
													// for example, 5,000,000 of 20,000,000 bytes gives
													// 25.
													downloadService.updateDownloadingNF(id , (int)(current*100/total) , false);
												}
											}
										});
										// downloadService stays null until bindSuccess runs; until
										// then every notification call is skipped while the
										// download itself still runs.
										if(downloadService != null){
											downloadService.updateStartNF(id, vid, bitrate,DownloadListener.this.title, 0);
										}
										polyvDownloader.start();
									} else {
										
										((Activity)context).runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(context, "下载任务已经增加到队列", Toast.LENGTH_SHORT).show();
											}
										});
									}
									dialog.dismiss();
								}
							});
					selectDialog.show().setCanceledOnTouchOutside(true);
				}
			});
		}
	}
	
	/**
	 * Builds the popup on first use and then toggles it, anchored at the bottom centre of the
	 * container. Any click that finds the video playing pauses it and sets ispaused, and closing
	 * the popup through this button does not resume playback.
	 */
	class ShareOnClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
		    if(sharePop != null){
		        if(sharePop.isShowing()) {
                    sharePop.dismiss();
                }else {
		            sharePop.showAtLocation((View) findViewById(R.id.container),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);} }else{
		        sharePopup();
                sharePop.showAtLocation(
                        (View) findViewById(R.id.container), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
			if(videoView.isPlaying()){
				videoView.pause();
				ispaused =true;
			}
		}
	}
	
	/**
	 * Sends the numeric video id as a string, so with no id in the intent the request carries
	 * "-1".
	 */
	class FavOnClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			fav(w_vid+"");
		}
	}
}
