/*
 * Receives the WeChat pay response: both the first intent and any later one go to the SDK's
 * handleIntent, which calls onResp. For a pay response it records ok or fail in preferences under
 * wxpaystatus, shows the error code in a toast, and closes.
 */
package cn.belriza.android.sscv.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.belriza.android.sscv.R;
import cn.belriza.android.sscv.application.SSCVApplication;
import cn.belriza.android.sscv.utils.PrefUtils;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * 微信支付结果页：微信支付后打开此页，成功时保存 wxpaystatus=ok（IjkVideoActicity.onResume 读取）
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		// msgApi must already have been set by SSCVApplication.onCreate.
		SSCVApplication.msgApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() current when this instance is reused.
		setIntent(intent);
		SSCVApplication.msgApi.handleIntent(intent, this);
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("ccsv", "onPayFinish, errCode = " + resp.errCode);
		// Other response types are only logged, and the page stays open.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// 0 支付成功，-1 错误，-2 用户取消
			PrefUtils.saveStringData("wxpaystatus", resp.errCode == 0 ? "ok" : "fail");
			Toast.makeText(this, getString(R.string.pay_result_callback_msg, String.valueOf(resp.errCode)),
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}
}
