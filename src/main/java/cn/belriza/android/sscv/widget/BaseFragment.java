/*
 * Base fragment that builds a translucent loading dialog when it is created and, each time it
 * pauses, cancels HTTP work through HttpUtil and closes the database helper if one was set.
 * Subclasses show and hide the dialog and change its text through loadingText. The result and
 * feedback dialog fields are only declared here; nothing in this class builds them.
 */
package cn.belriza.android.sscv.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.belriza.android.sscv.R;
import cn.belriza.android.sscv.db.DBhelper;
import cn.belriza.android.sscv.httptool.HttpUtil;

/**
 * 用来继承，供子类使用
 */
public class BaseFragment extends Fragment {
	protected Context context;
	/**
	 * 加载时窗口
	 */
	protected AlertDialog.Builder dialogBuild;
	protected Dialog dialog;
	protected AnimationDrawable anim;
	protected TextView loadingText;

	/**
	 * 选择操作后窗口
	 */
	protected AlertDialog.Builder reulstDialogBuild;
	protected AlertDialog reulstDialog;
	protected TextView resultText;

	/**
	 * 反馈窗口
	 */
	protected AlertDialog.Builder feedbackDialogBuild;
	protected EditText feedbackContent;
	protected TextView feedbackContentSize;
	protected RatingBar ratingbar;
	protected AlertDialog feedbackDialog;
	/**
	 * 布局Inflater
	 */
	protected LayoutInflater minflater;
	/**
	 * 数据库
	 */
	protected DBhelper db;
	protected String backaction = "";
	protected Button back;

	protected String okaction = "";
	protected Button ok;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// In onCreate the fragment is already attached, so getActivity() gives the host activity
		// that the inflater and the dialog are built from.
		context = getActivity();
		minflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 加载数据弹出对话框
		if (dialog == null) {
			View resultView = minflater.inflate(R.layout.networdloading_layout, null);
			dialog = new Dialog(context, R.style.dialog_Translucent);
			dialog.setContentView(resultView);
			// Kept so subclasses can change the loading message without looking the view up again.
			loadingText = (TextView) resultView.findViewById(R.id.loadingdialog_text);
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface dialoginterface) {
				}
			});
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		Log.i("banma", "HttpUtil.cancel");
		// A static call with no reference to this fragment; it runs on every pause, before the
		// database is closed.
		HttpUtil.cancel();
		if (db != null) {
			// Errors on close are swallowed so that onPause always finishes. db is not set to null
			// afterwards, so a later pause calls close on it again.
			try {
				db.close();
			} catch (Exception e) {
				// 关闭失败时忽略
			}
		}
	}
}
