/*
 * Drives the settings screen: the share row toggles a bottom popup offering a WeChat chat, the
 * WeChat timeline and Weibo as targets. Another row opens the password reset screen, and the
 * logout button blanks the stored login fields and closes the screen. The popup is built on first
 * use and kept in sharePop for later toggles. A Weibo share leaves the app. Its result returns
 * through onNewIntent, which hands the intent to the shared Weibo API so that it calls onResponse
 * here and a toast reports the outcome.
 */
package cn.belriza.android.sscv.activity.home;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.belriza.android.sscv.R;
import cn.belriza.android.sscv.activity.login.ResetpwdActivity;
import cn.belriza.android.sscv.application.SSCVApplication;
import cn.belriza.android.sscv.utils.PrefUtils;
import cn.belriza.android.sscv.widget.BaseActivityWithDialog;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.constant.WBConstants;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public class SettingActivity extends BaseActivityWithDialog implements IWeiboHandler.Response{

	/**
	 * Null until the first share tap. After that the same popup is reused, so its listeners are
	 * wired only once.
	 */
	private PopupWindow sharePop;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_activity_setting);
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.title_textview)).setText("应用设置");
		findViewById(R.id.rl_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Later taps toggle: a visible popup closes and a hidden one reopens at the bottom
				// of the container.
				if(sharePop!=null){
					if(sharePop.isShowing()){
						sharePop.dismiss();
					}else{
						sharePop.showAtLocation((View) findViewById(R.id.container),
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					}
				}else {
					// sharePopup assigns sharePop, so it must run before showAtLocation or that
					// call would hit null.
					sharePopup();
					sharePop.showAtLocation((View) findViewById(R.id.container),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}

			}
		});
		findViewById(R.id.rl_resetpwd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,ResetpwdActivity.class);
				startActivity(intent);

			}
		});
		findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 清除登录时保存的用户信息
				PrefUtils.saveStringData("usertoken", "");
				PrefUtils.saveStringData("usericon", "");
				PrefUtils.saveStringData("usertype", "");
				PrefUtils.saveStringData("uservipflag", "");
				PrefUtils.saveStringData("usermobile", "");
				PrefUtils.saveStringData("favs", "");
				// The emptied fields include favs, the same key the video list fills from its
				// favourites request.
				finish();
			}
		});

	}

	/**
	 * A flag of 0 sends to a WeChat chat. Any other value, such as 1 from the second share item,
	 * posts to the timeline.
	 */
	private void wechatShare(int flag) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl ="http://203.0.113.10/app/download.html";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "示例应用";
		msg.description = "我正在使用示例应用，你也来吧！";

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction id, giving one id per share
		// tap.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = flag==0? SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
		// Uses the WeChat API object held as a static on the application class. No reply from this
		// call is handled in this class.
		SSCVApplication.msgApi.sendReq(req);
	}

	private void sendMultiMessage() {
		Log.d("ccsv","weibo share");
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		TextObject textObject = new TextObject();
		// Weibo receives plain text only, with the download link appended to the same sentence
		// used for WeChat.
		textObject.text = "我正在使用示例应用，你也来吧！ http://203.0.113.10/app/download.html";
		weiboMessage.textObject = textObject;

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		// Passes this activity so the Weibo client can be launched. Its answer comes back later
		// through onNewIntent.
		SSCVApplication.mWeiboShareAPI.sendRequest(SettingActivity.this, request);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// 处理微博客户端返回的分享结果，回调 onResponse
		SSCVApplication.mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	/**
	 * 收到微博的响应
	 *
	 * @param baseResp
	 *            微博请求响应传递过来的数据
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		// Only OK, cancel and fail show a toast; any other code passes silently.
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
	 * Builds the full-screen share popup and wires its five clickable areas. Each share item sends
	 * first and then dismisses, while the backdrop and the cancel item only dismiss.
	 */
	public void sharePopup() {
		sharePop = new PopupWindow();
		View shareboard = LayoutInflater.from(this).inflate(R.layout.popwindow_share, null);
		sharePop.setContentView(shareboard);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		sharePop.setBackgroundDrawable(dw);
		sharePop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		// Both dimensions match the parent, so the popup covers the screen and its root view acts
		// as a backdrop whose tap closes it.
		sharePop.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		// Being focusable, the popup receives key events such as back while it is shown.
		sharePop.setFocusable(true);
		sharePop.setOutsideTouchable(true);

		shareboard.findViewById(R.id.ll_share_wx).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wechatShare(0);
				sharePop.dismiss();
			}
		});
		shareboard.findViewById(R.id.ll_share_wxc).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wechatShare(1);
				sharePop.dismiss();
			}
		});
		shareboard.findViewById(R.id.ll_share_wb).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMultiMessage();
				sharePop.dismiss();
			}
		});
		shareboard.findViewById(R.id.popup_rootview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sharePop.dismiss();
			}
		});
		shareboard.findViewById(R.id.ll_shareboard_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sharePop.dismiss();
			}
		});


	}

}
