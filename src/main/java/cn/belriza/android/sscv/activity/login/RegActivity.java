/*
 * Registers a new account in two steps: the user first asks for an SMS code for an 11-digit phone
 * number, then submits phone, password and code. getVercode disables the code button and starts
 * smsTimer, a Runnable reposted every second on smsTimerhandler, which counts timernum down and
 * restores the button at zero. onDestroy removes that Runnable, so no tick runs after the screen
 * is gone. createVercode and requestData each show the loading dialog and close it in onFinish.
 * Local check failures and server messages appear through the sliding errorTip banner, and a
 * successful registration just finishes the activity.
 */
package cn.belriza.android.sscv.activity.login;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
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
import cn.belriza.android.sscv.widget.BaseActivityWithDialog;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegActivity extends BaseActivityWithDialog {
	EditText phoneNum;
	EditText password;
	EditText vercode;
	RelativeLayout tipContent;
	TextView loginTip;
	Button loginBtn;
	Button vercodeBtn;
	/**
	 * Seconds left before the code button is enabled again. getVercode and smsTimer share it, and
	 * it is reset to 60 when the countdown ends.
	 */
	int timernum=60;
	JSONArray jsonArray = new JSONArray();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_reg);
		phoneNum = (EditText) findViewById(R.id.login_ph_editor);
		phoneNum.setHint("请输入手机号码");
		password = (EditText) findViewById(R.id.login_pw_editor);
		password.setHint("请输入密码");
		
		// Cut the password down to six characters
		password.addTextChangedListener(new TextWatcher() {

			private Editable temp;
			private int editStart;
			private int editEnd;

			// When the text grows past six characters, it is cut to its first six and the cursor
			// goes to the end; pasting eight characters keeps characters 0 to 5. setText calls
			// this watcher again, but the new text has length 6, so the branch does not repeat.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				editStart = password.getSelectionStart();
				editEnd = password.getSelectionEnd();

				if (s.length() > 6) {
					s = s.subSequence(0, 6);
					password.setText(s);
					password.setSelection(6);					
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {				
				temp = s;
			}
		});
		
		
		vercode = (EditText) findViewById(R.id.login_pw_vercodeeditor);
		vercode.setHint("短信验证码");
		tipContent = (RelativeLayout) findViewById(R.id.login_errorcontent);
		loginTip = (TextView) findViewById(R.id.login_errortip);
		
		vercodeBtn =(Button) findViewById(R.id.login_getvercode_btn);
		vercodeBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getVercode();
			}
		});

		loginBtn = (Button) findViewById(R.id.login_log_submit);
		loginBtn.setText("注册");
		loginBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				reg();
			}

		});
		
		vercode.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// Submit on the keyboard's Done action or the Enter key
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					reg();
					handled = true;
				}
				return handled;
			}

		});

	}

	/**
	 * Checks phone, password and code in that order and stops at the first empty one. The 11-digit
	 * length rule applies only in getVercode, not here.
	 */
	public void reg() {
		if ("".equals(phoneNum.getText().toString())) {
			errorTip("请填写用户名");
		} else if ("".equals(password.getText().toString())) {
			errorTip("请输入密码");
		} else if("".equals(vercode.getText().toString())) {
			errorTip("请输入验证码");
		} else {

			requestData(phoneNum.getText().toString(), password.getText()
					.toString(),vercode.getText().toString());
		}
	}
	
	/**
	 * Requires exactly 11 characters, so a 10-digit number gets the invalid-number tip and no
	 * request is made. If the number passes, the button is disabled and shows 60 before the first
	 * tick. It stays disabled until the countdown ends, whatever the request returns.
	 */
	public void getVercode() {
		if ("".equals(phoneNum.getText().toString())) {
			errorTip("请输入手机号码");
		} 
		else if (phoneNum.getText().toString().length()!=11) {
			errorTip("请输入正确的手机号码");
		} 
		else {
			vercodeBtn.setEnabled(false);
			vercodeBtn.setText(timernum+"");
			// The first tick comes after one second, and smsTimer then reposts itself.
			smsTimerhandler.postDelayed(smsTimer, 1000);
			createVercode(phoneNum.getText().toString());
		}
	}
	
	Handler smsTimerhandler = new Handler();
	// Counts the resend button down once a second, then re-enables it
	Runnable smsTimer = new Runnable() {
		// Shows the current count, then decrements and reposts while the count is above zero. The
		// run that sees 0 resets timernum to 60 and re-enables the button. Trace from 60: the tick
		// at k seconds shows 61 minus k, so the button returns after about 61 seconds.
		@Override
		public void run() {
			vercodeBtn.setText(timernum+"");
			 if (timernum > 0) {
				 timernum--;
				 smsTimerhandler.postDelayed(this, 1000);
			 }else {
				 timernum=60;
				 vercodeBtn.setText("获取验证码");
				 vercodeBtn.setEnabled(true);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Drops any pending tick, so smsTimer does not touch the button after the activity is
		// destroyed.
		smsTimerhandler.removeCallbacks(smsTimer);
		super.onDestroy();
	}
	

	/**
	 * The one password field is sent both as password and as repassword, so the two values always
	 * match. errorcode "0" closes the screen; any other code shows the server's errormsg.
	 */
	protected void requestData(final String username, final String password,final String vcode) {

		ShowLoadingDialog("");
		String url = "http://app.server.example:8081/sscv/register";
		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("password", password);
		params.put("repassword", password);
		params.put("vcode", vcode);

		HttpUtil.post(context, url, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Only logs; the user sees no tip, and the dialog closes in onFinish.
						Log.e("hck", " onFailure" + throwable.toString());
					}

					@Override
					public void onFinish() {
						super.onFinish();
						RegActivity.this.DismissLoadingDialog();

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject jsonObj) {
						Log.i("hck", "onSuccess ");
						try {
							if ("0".equals(jsonObj.getString("errorcode"))) {
								finish();
							} else {
								// If errormsg is missing, getString throws and the JSONException
								// branch shows the generic registration-failed tip.
								errorTip(jsonObj.getString("errormsg"));
							}
						} catch (JSONException e) {
							errorTip("注册失败");
						} catch (Exception e) {
							Log.e("hck", e.toString());
						}
					}
				});
	}
	
	/**
	 * Puts the phone number in the URL path and sends a GET. The reply's errorcode picks the tip:
	 * "0" says the code was sent, "-3" has its own message, and anything else is a generic
	 * failure.
	 */
	public void createVercode(String tel) {

		ShowLoadingDialog("");
		String url = "http://app.server.example:8081/sscv/sendVerifyCode/" + tel;

		HttpUtil.get(url,
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Log.e("hck", " onFailure" + throwable.toString());
					}

					@Override
					public void onFinish() {
						super.onFinish();
						RegActivity.this.DismissLoadingDialog();

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject jsonObj) {
						Log.i("hck", "onSuccess ");
						
						try {
							if ("0".equals(jsonObj.getString("errorcode"))) {
								errorTip("验证码已发送，请查收短信");
							} else if ("-3".equals(jsonObj.getString("errorcode"))) {
								errorTip("图形验证码错误，请重新输入");
							} else {
								errorTip("验证码获取失败");
							}
						} catch (JSONException e) {
						} catch (Exception e) {
							Log.e("hck", e.toString());
						}
					}
				});
	}

	/**
	 * Slides the tip banner in over 500 ms and posts its slide-out and GONE 3000 ms later on a new
	 * Handler. Overlapping calls each post their own hide.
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

}
