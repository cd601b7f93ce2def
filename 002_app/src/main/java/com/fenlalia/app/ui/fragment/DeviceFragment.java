/*
 * Shows the device screen: one ViewPager page per product stored by DBManager, with custom tab
 * views that are bold and 28sp when selected. The add button records an analytics event, then
 * opens DeviceGroupActivity if isLoginXm is true; otherwise it offers to bind an account. On the
 * first visible call the product list is read again and the tabs are rebuilt. Each onResume asks
 * the device manager, if present, to request the device list and start reading device properties.
 */
package com.fenlalia.app.ui.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.adapter.DevicePageAdapter;
import com.fenlalia.app.manager.DBManager;
import com.fenlalia.app.manager.TokitUserManager;
import com.fenlalia.app.ui.DeviceGroupActivity;
import com.fenlalia.app.utils.LogUtil;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.widget.ToastUtils;
import com.fenlalia.core.widget.popup.ConfirmPopup;

/**
 * 设备页面
 */
public class DeviceFragment extends Fragment {

    private TabLayout tab_device_list;
    private ViewPager vp_device_list;
    private DevicePageAdapter adapter;
    /**
     * Cached view: later onCreateView calls return it as is, so the listeners, adapter and tabs
     * are set up only once per fragment instance.
     */
    private View rootView;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_device, container, false);

        tab_device_list = (TabLayout) rootView.findViewById(R.id.tab_device_list);
        vp_device_list = (ViewPager) rootView.findViewById(R.id.vp_device_list);
        rootView.findViewById(R.id.iv_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a tracking event through the Piwik manager before the login check, so it
                // is recorded whether or not the activity opens.
                TokitManager.getPiwikManager().event("厨房", "跳转", "厨房-跳转-添加设备", "");
                //添加设备
                if (TokitUserManager.getInstance().isLoginXm()) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), DeviceGroupActivity.class);
                    startActivity(intent);
                } else {
                    showHintXmOauth();
                }
            }
        });

        initData();
        initTab();

        tab_device_list.addOnTabSelectedListener(onTabSelectedListener);
        return rootView;
    }

    /**
     * True until the first visible call, which reloads the products and clears it, so the rebuild
     * happens at most once.
     */
    private boolean isCreate = true;



    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.d("lsf-test: " + isVisibleToUser);
        // 首次可见时重新加载设备列表并重建tab
        if (isVisibleToUser && isCreate) {
            // 模拟执行页面创建初始化
            adapter.setData(DBManager.getInstance().getProductList());
            // Setting the adapter again makes the TabLayout linked by setupWithViewPager recreate
            // its tabs, which drops their custom views; initTab is called right after to restore
            // them.
            vp_device_list.setAdapter(adapter);
            initTab();
            isCreate = false;
        }
    }

    /**
     * The result of the account-binding call: success does nothing here, and failure shows the
     * returned message as a toast.
     */
    TokitUserManager.UserCallback userCallback = new TokitUserManager.UserCallback() {
        @Override
        public void onSuccess(Object object) {
        }

        @Override
        public void onFailure(int code, String msg) {
            ToastUtils.showToast(getContext(), msg);
        }
    };

    /**
     * The confirm button starts bindXmAccount with userCallback; this fragment does not reopen the
     * add screen after binding.
     */
    private void showHintXmOauth() {
        new ConfirmPopup(getActivity())
                .setTitle("添加使用Tokit设备，需绑定小米账号")
                .setConfirmTitle("立即绑定")
                .setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TokitUserManager.getInstance().bindXmAccount(getActivity(), userCallback);
                    }
                })
                .show(getActivity());
    }

    /**
     * Tabs without a custom view are skipped; otherwise only the typeface and size change, with no
     * color change.
     */
    TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            //当tab被选中的时候改变对应字体的变化
            View customView = tab.getCustomView();
            if (customView != null) {
                TextView tv = (TextView) customView.findViewById(R.id.tv);
                //加粗设置
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            //当tab变回未选中状态的时候对应字体的变化
            View customView = tab.getCustomView();
            if (customView != null) {
                TextView tv = (TextView) customView.findViewById(R.id.tv);
                //取消加粗
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            }
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    private void initData() {
        // The pager adapter uses the child fragment manager, so its pages are owned by this
        // fragment.
        adapter = new DevicePageAdapter(getChildFragmentManager());
        adapter.setData(DBManager.getInstance().getProductList());

        // Linked before setAdapter with autoRefresh true, so the tabs follow the adapter's pages
        // and any later adapter change.
        tab_device_list.setupWithViewPager(vp_device_list, true);

        adapter.setData(DBManager.getInstance().getProductList());
        vp_device_list.setAdapter(adapter);
    }


    private void initTab() {
        // Creates one custom view per adapter page. The tab at getSelectedTabPosition gets the
        // selected style and the others get the unselected style, each labeled with getItemTitle.
        for (int i = 0; i < adapter.getCount(); i++) {
            TabLayout.Tab tabAt = tab_device_list.getTabAt(i);
            View customView = LayoutInflater.from(getContext()).inflate(R.layout.tab_device_item, null);
            TextView tv = (TextView) customView.findViewById(R.id.tv);
            if (i == tab_device_list.getSelectedTabPosition()) {
                //加粗设置
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
            } else {
                //取消加粗
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            }
            tv.setText(adapter.getItemTitle(i));
            tabAt.setCustomView(customView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.e("DeviceFragment onResume");
        // If no device manager exists, neither the device-list request nor property reading is
        // started.
        if (TokitManager.getDeviceManager() != null) {
            TokitManager.getDeviceManager().sendGetDevices();

            //持续获取设备状态
            TokitManager.getDeviceManager().startGetProp(getContext());
        }

    }

}
