/*
 * Changes the user's password. It takes the old and new password, checks that neither is empty,
 * and posts both to the server's reset endpoint, with a loading dialog up until the request ends.
 * errorcode "0" shows a short toast and finishes. Other codes show the server's errormsg through
 * the sliding errorTip banner, as the local checks do. onClick finishes on the back id and opens
 * RegActivity on the register id.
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
import android.widget.Toast;

import cn.belriza.android.sscv.R;
import cn.belriza.android.sscv.httptool.HttpUtil;
import cn.belriza.android.sscv.widget.BaseActivityWithDialog;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetpwdActivity extends BaseActivityWithDialog implements
		OnClickListener {
	/**
	 * Holds the new password; the field bound to password holds the old one.
	 */
	EditText npassword;
	EditText password;
	RelativeLayout tipContent;
	TextView loginTip;
	Button loginBtn;
	JSONArray jsonArray = new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_activity_resetpwd);
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.title_textview)).setText("修改密码");
		npassword = (EditText) findViewById(R.id.login_npw_editor);
		password = (EditText) findViewById(R.id.login_pw_editor);
		tipContent = (RelativeLayout) findViewById(R.id.login_errorcontent);
		loginTip = (TextView) findViewById(R.id.login_errortip);

		loginBtn = (Button) findViewById(R.id.login_log_submit);
		loginBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				resetpwd();
			}

		});

		npassword.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// Submit on the keyboard's Done action or the Enter key
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					resetpwd();
					handled = true;
				}
				return handled;
			}

		});

		password.performClick();
		
	}

	/**
	 * Reports a missing old password before a missing new one. Nothing compares the two values, so
	 * the same text in both fields is still sent.
	 */
	public void resetpwd() {
		if ("".equals(password.getText().toString())) {
			errorTip("请输入原密码");
		} else if ("".equals(npassword.getText().toString())) {
			errorTip("请输入新密码");
		} else {
			requestData(password.getText()
					.toString(),npassword.getText().toString());
		}
	}

	/**
	 * The parameters shadow the EditText fields of the same names. Inside this method password and
	 * npassword are the typed strings, sent as the form fields password and npassword.
	 */
	protected void requestData(final String password, final String npassword) {

		ShowLoadingDialog("");
		String url = "http://app.server.example:8081/sscv/resetpwd";
		RequestParams params = new RequestParams();
		params.put("password", password);
		params.put("npassword", npassword);

		try {
			HttpUtil.post(context, url, params,
					new JsonHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							// Only logs, with the status code; the dialog still closes through
							// onFinish.
							Log.e("hck", " onFailure" + throwable.toString()
									+ statusCode);
						}

						@Override
						public void onFinish() {
							super.onFinish();
							// Runs after success and after failure, so the loading dialog never
							// outlives the request.
							ResetpwdActivity.this.DismissLoadingDialog();

						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject jsonObj) {
							Log.i("hck", "onSuccess ");
							Log.i("CCSV", jsonObj.toString());
							try {
								if ("0".equals(jsonObj.getString("errorcode"))) {
									// The toast uses the application context so it can still show
									// after finish() closes this screen.
									Toast.makeText(getApplicationContext(), "密码已修改", Toast.LENGTH_SHORT).show();
									finish();
								} else {
									// A non-zero code without errormsg throws here, and the
									// JSONException branch shows the generic change-failed tip.
									errorTip(jsonObj.getString("errormsg"));
								}
							} catch (JSONException e) {
								errorTip("修改密码失败");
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
	 * Slides the banner in over 500 ms, then hides it after 3000 ms through a Handler post. Each
	 * call schedules its own hide.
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
	 * Back finishes the screen and the register id opens RegActivity; other ids are ignored.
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
