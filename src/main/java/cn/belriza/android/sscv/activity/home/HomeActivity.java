/*
 * Hosts the main screen. A tab bar, whose ids match the FragmentTag ordinals, picks one of three
 * tab fragments; these share one container and are switched by hiding and showing. Selection
 * reaches onTabItemClicked through the TabBarWidget delegate, which records curtab and calls
 * switchContent. getCurFragment creates each tab fragment once and keeps it in a field. The Mine
 * tab opens only when a user token is stored, and otherwise starts the login screen. A 10000/100
 * login result is passed on to the current tab's fragment, and the back key must be pressed twice
 * within two seconds to exit.
 */
package cn.belriza.android.sscv.activity.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import cn.belriza.android.sscv.R;
import cn.belriza.android.sscv.activity.login.LoginActivity;
import cn.belriza.android.sscv.httptool.HttpUtil;
import cn.belriza.android.sscv.utils.MyActivityStack;
import cn.belriza.android.sscv.utils.PrefUtils;
import cn.belriza.android.sscv.widget.BaseActivityWithDialog;
import cn.belriza.android.sscv.widget.BaseFragment;
import cn.belriza.android.sscv.widget.TabBarWidget;

/**
 * 首页主页面
 */
public class HomeActivity extends BaseActivityWithDialog implements TabBarWidget.TabItemClickDeleaget {

    Context context;
    LayoutInflater minflater;
    protected AlertDialog quitDialog;
    protected AlertDialog.Builder quitDialogBuild;
    TabBarWidget mTabWidget;
    /**
     * Index of the tab last shown; it stays -1 until a tab is chosen, so onResume reselects a tab
     * only after that.
     */
    int curtab = -1;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    long exitTime = 0;
    String adurl = "";

    enum FragmentTag {
        VedioListFragment, ClassListFragment, MineFragment
    }

    private VedioListFragment vedioListFragment;
    private ClassListFragment classListFragment;
    private MineFragment mineFragment;

    /**
     * Tag of the fragment now shown, also used as its FragmentManager tag; it is empty until the
     * first switchContent call.
     */
    String curFragmentTag = "";

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.baseview_layout);
        minflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        init();

    }

    @Override
    protected void onPause() {
        super.onPause();
        HttpUtil.cancel();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i("banma", "baseActivity restart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("banma", "baseActivity stop");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On return the tab bar is set back to curtab. curtab does not change when the Mine tab
        // only opened the login screen, so the previous tab is selected again.
        if (curtab != -1) {
            mTabWidget.setSelectedTab(curtab);
        }

    }


    public void init() {

        mTabWidget = (TabBarWidget) findViewById(R.id.index_tabbar);
        // The delegate is set before tab 0 is selected; 0 is the ordinal of VedioListFragment.
        mTabWidget.delegate = this;
        mTabWidget.tab_selected = -1;
        mTabWidget.setSelectedTab(0);


    }

    public void onClick(View v) {
    }




    public int[] title_position = new int[2];




    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A press more than 2000 ms after the last toast shows the toast again and restarts
            // the timer. E.g. a press at t shows the toast; a press at t+1500 exits, while one at
            // t+2500 shows the toast again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次就拜拜啦～", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                // On the second press, the activity stack's exit runs first and the key then goes
                // to the default handler.
                MyActivityStack.getInstance().exit();
                return super.onKeyDown(keyCode, event);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 10000 && resultCode == 100){
            // Only the login result is passed on, to the cached fragment for curFragmentTag as
            // returned by getCurFragment.
            getCurFragment(curFragmentTag).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onTabItemClicked(int id) {
        if (id == FragmentTag.VedioListFragment.ordinal()) {
            curtab = id;
            switchContent(FragmentTag.VedioListFragment.toString());
        } else if (id == FragmentTag.ClassListFragment.ordinal()) {
            curtab = id;
            switchContent(FragmentTag.ClassListFragment.toString());
        } else if (id == FragmentTag.MineFragment.ordinal()) {
            // An empty stored token counts as logged out. The login screen then starts, and curtab
            // and the shown fragment stay as they were.
            String token = PrefUtils.getStringData("usertoken", "");
            if("".equals(token)){
                Intent intent2Login = new Intent(this, LoginActivity.class);
                intent2Login.putExtra("type","login");
                startActivity(intent2Login);
            }else{
                curtab = id;
                switchContent(FragmentTag.MineFragment.toString());
            }
        }

    }


    public void switchContent(String to) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Choosing the tab already shown changes nothing. On the first call nothing is shown yet,
        // so the fragment is only added. Later calls hide the current fragment and either show the
        // target if it is already added or add it, which keeps each tab's views and state alive.
        if (!curFragmentTag.equals(to)) {
            if ("".equals(curFragmentTag)) {
                transaction.add(R.id.tabbar_fragment_content, getCurFragment(to), to);
            } else {
                if (fragmentManager.findFragmentByTag(to) != null && fragmentManager.findFragmentByTag(to).isAdded()) {
                    transaction.hide(fragmentManager.findFragmentByTag(curFragmentTag)).show(fragmentManager.findFragmentByTag(to));
                } else {
                    transaction.hide(fragmentManager.findFragmentByTag(curFragmentTag)).add(R.id.tabbar_fragment_content, getCurFragment(to), to);
                }
            }
            transaction.commit();
            curFragmentTag = to;
        }
    }

    /**
     * Returns the cached fragment for a tag and creates it on first use; an unknown tag gives
     * null.
     */
    private Fragment getCurFragment(String tag) {
        BaseFragment baseFragment = null;
        if (FragmentTag.VedioListFragment.toString().equals(tag)) {
            if (vedioListFragment == null) {
                vedioListFragment = VedioListFragment.newInstance();
            }
            baseFragment = vedioListFragment;
        } else if (FragmentTag.ClassListFragment.toString().equals(tag)) {
            if (classListFragment == null) {
                classListFragment = ClassListFragment.newInstance();
            }
            baseFragment = classListFragment;
        } else if (FragmentTag.MineFragment.toString().equals(tag)) {
            if (mineFragment == null) {
                mineFragment = MineFragment.newInstance();
            }
            baseFragment = mineFragment;
        }
        return baseFragment;
    }

}
