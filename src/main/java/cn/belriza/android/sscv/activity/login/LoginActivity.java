/*
 * Collects a phone number and password, checks that neither is empty, and posts them to the
 * server's login endpoint through HttpUtil while a loading dialog is shown. A JSON reply whose
 * errorcode is "0" has its token, icon, user type, VIP flag and mobile stored through PrefUtils.
 * The activity then finishes with result code 100, so the caller can tell the login worked. Every
 * rejection, from the local checks or from the server, goes through errorTip, which slides a tip
 * banner in and hides it three seconds later. A register link opens RegActivity.
 */
package cn.belriza.android.sscv.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cn.belriza.android.sscv.R;
import cn.belriza.android.sscv.httptool.HttpUtil;
import cn.belriza.android.sscv.utils.PrefUtils;
import cn.belriza.android.sscv.widget.BaseActivityWithDialog;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivityWithDialog implements
		OnClickListener {
	/**
	 * Bound in onCreate; login() sends its text as the username.
	 */
	EditText phoneNum;
	EditText password;
	RelativeLayout tipContent;
	TextView loginTip;
	Button loginBtn;
	JSONArray jsonArray = new JSONArray();

	/**
	 * Binds the login layout's views and wires both the submit button and the password field's
	 * editor action to login(), so both paths run the same checks.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_login);
		phoneNum = (EditText) findViewById(R.id.login_ph_editor);
		password = (EditText) findViewById(R.id.login_pw_editor);
		tipContent = (RelativeLayout) findViewById(R.id.login_errorcontent);
		loginTip = (TextView) findViewById(R.id.login_errortip);

		loginBtn = (Button) findViewById(R.id.login_log_submit);
		loginBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				login();
			}

		});

		password.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// Submit on the keyboard's Done action or the Enter key
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					login();
					handled = true;
				}
				return handled;
			}

		});

		// The register link is routed to this activity's onClick, which dispatches on the view id.
		findViewById(R.id.tv_reg).setOnClickListener(this);
		phoneNum.performClick();
		
	}

	/**
	 * Checks the fields in order, so an empty phone number is reported before an empty password
	 * and only one tip shows per attempt. Text is compared to "" as typed, so a field holding only
	 * spaces passes and is sent.
	 */
	public void login() {
		if ("".equals(phoneNum.getText().toString())) {
			errorTip("请填写用户名");
		} else if ("".equals(password.getText().toString())) {
			errorTip("请输入密码");
		} else {

			requestData(phoneNum.getText().toString(), password.getText()
					.toString());
		}
	}

	/**
	 * Sends username and password as form parameters and returns at once; the callbacks run later,
	 * and the loading dialog stays up until onFinish.
	 */
	protected void requestData(final String username, final String password) {

		ShowLoadingDialog("");
		String url = "http://app.server.example:8081/sscv/login";
		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("password", password);

		try {
			HttpUtil.post(context, url, params,
					new JsonHttpResponseHandler() {

						// Runs when the request fails with a text body; logs the throwable and
						// status code and shows the generic login-failed tip.
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							Log.e("hck", " onFailure" + throwable.toString()
									+ statusCode);
							errorTip("登录失败");
						}

						// Runs when the failure carries a JSON body; shows the same generic tip.
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							errorTip("登录失败");
						}

						// Runs after success and after failure, so the dialog opened in
						// requestData is closed on each path.
						@Override
						public void onFinish() {
							super.onFinish();
							LoginActivity.this.DismissLoadingDialog();

						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject jsonObj) {
							Log.i("hck", "onSuccess ");
							try {
								// All five values are read before any is saved, so a reply missing
								// any key throws JSONException, stores nothing and shows the
								// generic tip. Any errorcode other than "0" is reported as a wrong
								// password.
								if ("0".equals(jsonObj.getString("errorcode"))) {
									String token = jsonObj.getString("token");
									String icon = jsonObj.getString("icon");
									String usertype = jsonObj
											.getString("usertype");
									String vipflag = jsonObj
											.getString("vipflag");
									String mobile = jsonObj.getString("mobile");

									PrefUtils.saveStringData("usertoken", token);
									PrefUtils.saveStringData("usericon", icon);
									PrefUtils.saveStringData("usertype",
											usertype);
									PrefUtils.saveStringData("uservipflag",
											vipflag);
									PrefUtils.saveStringData("usermobile",
											mobile);

									// Result code 100 with the starting intent tells the caller,
									// through onActivityResult, that login succeeded.
									setResult(100, getIntent());
									finish();

								} else {
									errorTip("登录密码错误");
								}
							} catch (JSONException e) {
								errorTip("登录失败");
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
	 * Sets the text, then slides the banner down from one own-height above its place over 500 ms.
	 * A new Handler posts the hide 3000 ms later, which slides the banner back up and sets it
	 * GONE. Each call posts its own hide, so a second call within three seconds is hidden by the
	 * first call's timer.
	 */
	public void errorTip(String errorinfo) {
		loginTip.setText(errorinfo);

		TranslateAnimation mShowAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -1f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		mShowAction.setDuration(500);
		tipContent.startAnimation(mShowAction);
		tipContent.setVisibility(View.VISIBLE);
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {

			@Override
			public void run() {

				TranslateAnimation mHiddenAction = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, -1.0f);
				mHiddenAction.setDuration(500);
				tipContent.startAnimation(mHiddenAction);
				tipContent.setVisibility(View.GONE);

			}
		};
		handler.postDelayed(runnable, 3000);
	}

	/**
	 * Finishes on the back id and opens registration on the register id; other ids do nothing.
	 * onCreate attaches this listener only to the register link.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ibtn_left_rl) {
			finish();
		} else if (v.getId() == R.id.tv_reg) {
			Intent mIntent = new Intent(this,RegActivity.class);
			startActivity(mIntent);
		}

	}
}
