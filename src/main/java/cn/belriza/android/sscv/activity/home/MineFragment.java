/*
 * Builds the "mine" screen: a two-page ViewPager, with purchased at position 0 and downloads at 1,
 * kept in step with a TabSwitcher in both directions, plus a settings row that opens
 * SettingActivity. Swiping updates the tab, and tapping the tab moves the pager. Activity results
 * that reach this fragment are passed on to the purchased page.
 */
package cn.belriza.android.sscv.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.belriza.android.sscv.R;
import cn.belriza.android.sscv.widget.BaseFragment;
import cn.belriza.android.sscv.widget.TabSwitcher;

/**
 * "我的"页面：已购买、已下载两页，以及设置入口
 */
public class MineFragment extends BaseFragment {
    View rootView;
    TabSwitcher tabSwitcher;
    ViewPager pager;
    Fragment_mine_purchased purchasedFragment;
    Fragment_mine_download downloadFragment;

    public static MineFragment newInstance() {
        MineFragment f = new MineFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_mine, container, false);
        rootView.findViewById(R.id.ll_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                getActivity().startActivity(intent);
            }
        });

        tabSwitcher = (TabSwitcher) rootView.findViewById(R.id.tabSwitcher1);
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        // getItem returns these two fields rather than making new fragments, and onActivityResult
        // forwards to the same purchasedFragment instance.
        purchasedFragment = Fragment_mine_purchased.newInstance();
        downloadFragment = Fragment_mine_download.newInstance();

        // support-v4 r7没有getChildFragmentManager，用activity的FragmentManager。
        // The adapter sets the visible-page hint, which starts the purchased page's lazy load.
        pager.setAdapter(new FragmentPagerAdapter(getActivity().getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 yields the download page; getCount keeps positions to
                // 0 and 1.
                return position == 0 ? purchasedFragment : downloadFragment;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Swiping only updates the tab's selection through setSelectedPosition_notLisener;
                // taps on the tab, handled below, move the pager.
                tabSwitcher.setSelectedPosition_notLisener(position);
            }
        });
        tabSwitcher.setOnItemClickLisener(new TabSwitcher.OnItemClickLisener() {
            @Override
            public void onItemClickLisener(View v, int position) {
                // When the item changes, setCurrentItem fires onPageSelected above, which sets the
                // tab to the position it already shows.
                pager.setCurrentItem(position);
            }
        });

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // purchasedFragment is only assigned once onCreateView has run, so a result arriving
        // before that has no page to forward to.
        super.onActivityResult(requestCode, resultCode, data);
        // HomeActivity转来的登录结果（10000/100），交给已购买页刷新
        purchasedFragment.onActivityResult(requestCode, resultCode, data);
    }
}
