/*
 * Hosts the community screen: a ViewPager with two tabs whose custom views are restyled on
 * selection, red dots driven by stored push state, and a refresh of the visible child list. While
 * the fragment is visible it listens for Constants.ACTION_NOTIFY broadcasts and redraws the dots.
 * isCreate keeps setUserVisibleHint from touching views before onCreateView. isRegistered makes
 * sure the receiver is unregistered at most once, whether the fragment is hidden or destroyed.
 */
package com.fenlalia.app.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.adapter.CommunityPageAdapter;
import com.fenlalia.app.bean.PushNotifyStateInfo;
import com.fenlalia.app.utils.Constants;
import com.fenlalia.app.utils.SPUtils;
import com.fenlalia.core.base.BaseFragment;

import java.util.List;

public class CommunityFragment extends BaseFragment {

    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    /**
     * Set once the view exists; setUserVisibleHint does nothing before that, because mTabLayout
     * would still be null.
     */
    private boolean isCreate;
    /**
     * Tracks whether broadcastReceiver is currently registered, so hiding and onDestroy never
     * unregister it twice.
     */
    private boolean isRegistered;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_community, null);
        upScreen("/摄区", "摄区", "");
        mViewPager = (ViewPager) rootView.findViewById(R.id.viewpager_community);
        mTabLayout = (TabLayout) rootView.findViewById(R.id.tab_community);
        initTab();
        isCreate = true;
        return rootView;
    }

    private void initTab() {
        // setupWithViewPager is called before setAdapter, so TabLayout builds its tabs from the
        // adapter once it is attached; getTabAt(0) and getTabAt(1) below need the adapter to
        // supply at least two pages.
        mTabLayout.setupWithViewPager(mViewPager);
        CommunityPageAdapter pageAdapter = new CommunityPageAdapter(getChildFragmentManager());
        mViewPager.setAdapter(pageAdapter);
        TabLayout.Tab actionTab = mTabLayout.getTabAt(0);
        // Tab 0 starts selected, so it gets the selected style (dark color, 28sp, bold), and tab 1
        // gets the unselected style (grey, 20sp, normal), matching what the listener below applies
        // later.
        View actionView = LayoutInflater.from(getContext()).inflate(R.layout.tab_item_custom, null);
        TextView actionTv = (TextView) actionView.findViewById(R.id.tv);
        actionTv.setTextColor(getResources().getColor(R.color.color_1c1f1c));
        actionTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        //加粗设置
        actionTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        actionTv.setText(R.string.action);
        // The tag is a type marker; updateNitify checks it with instanceof to decide which red-dot
        // field applies to this tab.
        actionTab.setTag(new ActionFragment());
        actionTab.setCustomView(actionView);
        //给第一个tab设置一个标识
        View actionCustomView = (View) actionView.getParent();
        actionCustomView.setTag(0);
        actionCustomView.setOnClickListener(onClickListener);

        TabLayout.Tab personTab = mTabLayout.getTabAt(1);
        View personView = LayoutInflater.from(getContext()).inflate(R.layout.tab_item_custom, null);
        TextView personTv = (TextView) personView.findViewById(R.id.tv);
        personTv.setTextColor(getResources().getColor(R.color.color_a1a1a1));
        personTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        personTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        personTv.setText(R.string.person);
        personTab.setTag(new PersonFragment());
        personTab.setCustomView(personView);
        View personCustomView = (View) personView.getParent();
        personCustomView.setTag(1);
        personCustomView.setOnClickListener(onClickListener);

        // Selection restyles only the TextView inside each custom view; the red-dot ImageView is
        // left to updateNitify.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //当tab被选中的时候改变对应字体的变化
                TextView tv = (TextView) tab.getCustomView().findViewById(R.id.tv);
                tv.setTextColor(getResources().getColor(R.color.color_1c1f1c));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                //加粗设置
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                //当tab变回未选中状态的时候对应字体的变化
                TextView tv = (TextView) tab.getCustomView().findViewById(R.id.tv);
                tv.setTextColor(getResources().getColor(R.color.color_a1a1a1));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                //取消加粗
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
        }
    };
    /**
     * Registered and unregistered in setUserVisibleHint and onDestroy, so dots update from
     * broadcasts only while this fragment is visible.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Constants.ACTION_NOTIFY.equals(action)) {
                //收到通知广播时更新小红点
                updateNitify();
            }
        }
    };

    /**
     * 根据保存的推送状态更新各tab的小红点
     */
    public void updateNitify() {
        // Walks every tab and uses the iv_read ImageView in its custom view. Action tabs read
        // activityRed and person tabs read kolRed from the state saved by SPUtils; tabs with other
        // tags are left alone.
        int tabCount = mTabLayout.getTabCount();
        PushNotifyStateInfo pushNotifyStateInfo = SPUtils.getInstance().getRed();

        for (int index = 0; index < tabCount; index++) {
            //小红点要更新的tab标识
            TabLayout.Tab tabAt = mTabLayout.getTabAt(index);
            //拿到小红点标识
            ImageView iv = (ImageView) tabAt.getCustomView().findViewById(R.id.iv_read);

            //index 0 代表第一个 1 代表第二个
            Object tag = tabAt.getTag();
            if (tag instanceof ActionFragment) { //第一个frgment ActionFragment 0代表未读；1代表已读
                showRedDot(iv, pushNotifyStateInfo.activityRed);
            } else if (tag instanceof PersonFragment) { //PersonFragment 0代表未读；1代表已读
                showRedDot(iv, pushNotifyStateInfo.kolRed);
            }
        }

    }

    /**
     * 如果当前有显示fragmnt 刷新fragment数据
     * @param isAction true 刷新ActionFragment，false 刷新PersonFragment
     */
    public void setUserVisble(boolean isAction) {
        // Only fragments already held by the child manager are refreshed; if no matching fragment
        // is attached, the call does nothing.
        FragmentManager childFragmentManager = getChildFragmentManager();
        List<Fragment> fragments = childFragmentManager.getFragments();
        for (int j = 0; j < fragments.size(); j++) {
            Fragment fragment = fragments.get(j);
            if (isAction && fragment instanceof ActionFragment) {
                ((ActionFragment) fragment).updateData();
            } else if (!isAction && fragment instanceof PersonFragment) {
                ((PersonFragment) fragment).updateData();

            }
        }
    }

    //展示是否状态
    private void showRedDot(ImageView iv, String unMsg) {
        // Only the exact string "0" (unread) shows the dot; "1", null or any other value hides it.
        if ("0".equals(unMsg)) {
            iv.setVisibility(View.VISIBLE);
        } else {
            iv.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility changes that arrive before onCreateView are ignored entirely, including any
        // need to unregister.
        if (isCreate) {
            if (isVisibleToUser) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Constants.ACTION_NOTIFY);
                // After registering, updateNitify runs at once so the dots reflect any state saved
                // while the fragment was hidden.
                getActivity().registerReceiver(broadcastReceiver, intentFilter);
                isRegistered = true;
                updateNitify();
                //只要是摄区刷新 就更新对应显示的摄区数据
                int selectedTabPosition = mTabLayout.getSelectedTabPosition();
                // Position 0 refreshes the action list; any other position, including -1 when
                // nothing is selected, refreshes the person list.
                if (selectedTabPosition == 0) {
                    setUserVisble(true); //更新第一个Fragment
                } else {
                    setUserVisble(false);
                }
            } else {
                if (isRegistered) {
                    getActivity().unregisterReceiver(broadcastReceiver);
                    isRegistered = false;
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only if still registered, and clears isCreate so visibility calls made after
        // destruction are ignored.
        if (isRegistered) {
            getActivity().unregisterReceiver(broadcastReceiver);
            isRegistered = false;
        }
        isCreate = false;
    }
}
