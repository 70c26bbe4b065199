/*
 * Base activity that adds each instance to the shared MyActivityStack, makes an optional back view
 * and the back key finish the screen, and offers one loading dialog that is built on first use.
 * Subclasses call ShowLoadingDialog with a message and DismissLoadingDialog when the work ends.
 * The dialog is kept in a field and reused, so it is shown and hidden again rather than rebuilt.
 */
package cn.belriza.android.sscv.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.belriza.android.sscv.R;
import cn.belriza.android.sscv.db.DBhelper;
import cn.belriza.android.sscv.utils.MyActivityStack;

/**
 * 基础activity，用来继承，供子类使用
 */
public class BaseActivityWithDialog extends FragmentActivity
{
    /**
     * Set to this activity in onCreate; the loading dialog is built on it.
     */
    protected Context context;
    /**
     * 加载时窗口
     */
    protected AlertDialog.Builder loadingDialogBuild;
    protected Dialog loadingDialog;

    /**
     * 更新窗口
     */
    protected Dialog updateDialog;

    /**
     * 布局Inflater
     */
    protected LayoutInflater minflater;

    /**
     * 数据库
     */
    protected DBhelper dbhelper;

    /**
     * 返回键
     */
    protected View backBtn;

    /**
     * Only whether this is null matters here: onKeyDown finishes on the back key while it is
     * non-null. Because it starts non-null, back finishes the screen unless a subclass sets it to
     * null.
     */
    public String father_action = "cn.com.gcks.smartcity.BaseActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each created activity is added to the shared stack before any other setup.
        MyActivityStack.getInstance().addActivity(this);
        context = this;
        minflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If no view with this id is in the content yet when this runs, backBtn stays null and no
        // click listener is attached.
        backBtn = findViewById(R.id.ibtn_left_rl);
        if (backBtn != null)
        {
            backBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returns true to consume the key after finish(); any other key, or back with
        // father_action null, goes to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) &&father_action!=null)
        {
            finish();
            return true;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 显示正在加载窗口
     *
     * @param message 显示的文字
     */
    public void ShowLoadingDialog(String message)
    {
        // The dialog is built only once; each call sets its message.
        if (loadingDialog == null)
        {
            // Inflated with no parent, because the Dialog becomes its container through
            // setContentView.
            View resultView = minflater.inflate(R.layout.networdloading_layout, null);
            loadingDialog = new Dialog(context, R.style.dialog_Translucent);
            loadingDialog.setContentView(resultView);
            loadingDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialoginterface) {

                }
            });
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
        }
        ((TextView) loadingDialog.findViewById(R.id.loadingdialog_text)).setText(message);
        loadingDialog.show();
    }

    /**
     * 取消正在加载窗口
     */
    public void DismissLoadingDialog()
    {
        // Calling this before the dialog was ever shown, or while it is hidden, does nothing.
        if (loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
        }
    }
}
