/*
 * Drives the "my" tab screen: a header with avatar, nickname and device count, red-dot badges for
 * messages, device shares and app updates, and a three-tab ViewPager of child pages. Badges are
 * read from SPUtils preferences on start, resume and visibility changes. A broadcast receiver,
 * registered between onStart and onStop, refreshes the message dot and the device count when
 * notify or device actions arrive. When the fragment becomes visible it pulls incoming
 * device-share requests from CiotManager, compares them with a JSON list cached in the database,
 * and raises the device dot for new pending shares. Header clicks log an event and open the
 * matching activity.
 */
package com.fenlalia.app.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miot.common.share.SharedRequest;
import com.fenlalia.app.R;
import com.fenlalia.app.adapter.MyPageAdapter;
import com.fenlalia.app.bean.CacheData;
import com.fenlalia.app.bean.PushNotifyStateInfo;
import com.fenlalia.app.bean.ShareDeviceInfo;
import com.fenlalia.app.bean.UserInfo;
import com.fenlalia.app.db.SearchHistoryDao;
import com.fenlalia.app.db.TokitDatabase;
import com.fenlalia.app.manager.CiotManager;
import com.fenlalia.app.manager.TokitUserManager;
import com.fenlalia.app.ui.MyDevicesActivity;
import com.fenlalia.app.ui.NewsActivity;
import com.fenlalia.app.ui.SettingActivity;
import com.fenlalia.app.ui.UserInfoActivity;
import com.fenlalia.app.utils.Constants;
import com.fenlalia.app.utils.GlideUtils;
import com.fenlalia.app.utils.LogUtil;
import com.fenlalia.app.utils.SPUtils;
import com.fenlalia.app.utils.Utils;
import com.fenlalia.core.base.BaseFragment;
import com.fenlalia.core.http.GsonUtils;
import com.fenlalia.core.iot.device.CDevice;

import java.util.ArrayList;
import java.util.List;

public class MyFragment extends BaseFragment implements View.OnClickListener {

    private ImageView ivPic;
    private TextView tvName;
    private TextView tvDevice;
    private TabLayout tabLayout;
    private ViewPager vp_my_content;
    private ImageView ivBtnSetting;
    /**
     * Set only at the end of onCreateView; setUserVisibleHint checks it because the framework can
     * call that method before any view exists.
     */
    private boolean isCreate;
    /**
     * String resources for the tab labels; array order is tab order, and initTab styles index 0 as
     * the selected tab.
     */
    private int[] tabTitle = {R.string.my_history, R.string.my_collection, R.string.my_opus};
    private ImageView iv_read;
    private ImageView iv_setting;
    private ImageView iv_read_device;
    private UserInfo userInfo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);

        upScreen("/我的页", "我的页", "");

        ivPic = (ImageView) view.findViewById(R.id.iv_pic);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        iv_setting = (ImageView) view.findViewById(R.id.iv_setting);
        tvDevice = (TextView) view.findViewById(R.id.tv_device);
        iv_read = (ImageView) view.findViewById(R.id.iv_read);
        iv_read_device = (ImageView) view.findViewById(R.id.iv_read_device);
        ivBtnSetting = (ImageView) view.findViewById(R.id.iv_btn_setting);
        vp_my_content = (ViewPager) view.findViewById(R.id.vp_my_content);

        ivPic.setOnClickListener(this);
        tvName.setOnClickListener(this);
        ivBtnSetting.setOnClickListener(this);
        tvDevice.setOnClickListener(this);
        view.findViewById(R.id.iv_btn_msg).setOnClickListener(this);

        tabLayout = (TabLayout) view.findViewById(R.id.tl_tab);

        initTab();
        isCreate = true;
        return view;
    }

    /**
     * Asks TokitUserManager for the profile and fills the nickname and circular avatar on success;
     * the result is dropped if the user is no longer logged in, and a failure leaves the header
     * unchanged.
     */
    private void getUserInfo() {
        TokitUserManager.getInstance().getUserInfo(new TokitUserManager.UserCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo result) {
                if (TokitUserManager.getInstance().isLogin()) {
                    userInfo = result;
                    tvName.setText(userInfo.getNickName());
                    GlideUtils.showCircle(ivPic.getContext(), userInfo.getIconUrl(), ivPic);
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    /**
     * The message dot is shown only when the stored msgRed value is exactly "0"; onClick writes
     * "1" when messages are opened, which hides it on the next refresh.
     */
    private void updateNitify() {
        if ("0".equals(SPUtils.getInstance().getRed().msgRed)) {
            iv_read.setVisibility(View.VISIBLE);
        } else {
            iv_read.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors the stored device-share flag, which shareDeviceList sets to true.
     */
    private void updateDeviceRed() {
        if (SPUtils.getInstance().getDeviceShareRed()) {
            iv_read_device.setVisibility(View.VISIBLE);
        } else {
            iv_read_device.setVisibility(View.GONE);
        }
    }

    private void initTab() {
        // Linking before setAdapter lets the TabLayout build its tabs from the adapter's pages, so
        // getTabAt below finds them.
        tabLayout.setupWithViewPager(vp_my_content);
        // With three pages, a limit of two keeps every page alive whichever one is shown.
        vp_my_content.setOffscreenPageLimit(2);
        MyPageAdapter myPageAdapter = new MyPageAdapter(getChildFragmentManager());
        vp_my_content.setAdapter(myPageAdapter);
        // Each index below tabTitle.length needs an existing tab, so the adapter must supply at
        // least three pages, otherwise getTabAt returns null.
        for (int i = 0; i < tabTitle.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            TextView tv = new TextView(getContext());
            tv.setText(tabTitle[i]); // 标题文字
            tv.setTextColor(getResources().getColor(R.color.color_1c1f1c));
            // Tab 0 starts selected, so it gets the same 16sp bold style the listener applies on
            // selection; the rest get the unselected 12sp normal style.
            if (i == 0) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
            tab.setCustomView(tv);
        }
        tabLayout.addOnTabSelectedListener(onTabSelectedListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so the receiver only updates views while the
        // fragment is started; the two calls must stay paired.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.ACTION_NOTIFY);
        intentFilter.addAction("GET_DEVICE_ACTION");
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
        // Broadcasts sent while the fragment was stopped are not replayed, so both dots are
        // re-read from preferences on every start.
        updateNitify();
        updateDeviceRed();
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume so the header and the setting dot reflect whatever was stored
        // while another screen was in front.
        getUserInfo();
        updateSettingRed();
    }

    /**
     * Shows the setting dot when the stored update version code is higher than the installed one,
     * e.g. stored "12" against installed 10 shows it, while "10" against 10 hides it; an empty
     * stored value or a non-positive installed code also hides it.
     */
    private void updateSettingRed() {
        String appUpdate = SPUtils.getInstance().getAppUpdate();
        int versionCode = Utils.getVersionCode(getContext());
        if (versionCode > 0 &&
                !TextUtils.isEmpty(appUpdate) &&
                Integer.parseInt(appUpdate) > versionCode) {
            iv_setting.setVisibility(View.VISIBLE);
        } else {
            iv_setting.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.d("isVisibleToUser ::  " + isVisibleToUser);
        // Before onCreateView finishes there are no views or child pages to update, so the whole
        // block is skipped.
        if (isCreate) {
            if (isVisibleToUser) {
                getSharedRequests();
                updateSettingRed();
            }
            // Each child gets its own current hint re-applied so its visibility logic runs again
            // now that the parent's state changed; when the parent is hidden, an OpusFragment
            // child also drops its upload listener.
            FragmentManager childFragmentManager = getChildFragmentManager();
            List<Fragment> fragments = childFragmentManager.getFragments();
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = fragments.get(i);
                fragment.setUserVisibleHint(fragment.getUserVisibleHint());
                if (fragment instanceof OpusFragment) {
                    if (!isVisibleToUser) {
                        ((OpusFragment) fragment).removeUploadListener();
                    }
                }
            }
        }

    }

    /**
     * Results go to shareDeviceList; failures are ignored, leaving the device dot as it was.
     */
    private void getSharedRequests() {
        CiotManager.getInstance().getSharedRequests(new CiotManager.CommonHandler<List<SharedRequest>>() {
            @Override
            public void onSucceed(List<SharedRequest> result) {
                shareDeviceList(result);
            }

            @Override
            public void onFailed(int errorCode, String message) {

            }
        });
    }

    /**
     * Reduces each request to sender name plus status name, then compares the result against the
     * list cached under "device_list". A pending entry with no cache, or one whose name-and-status
     * pair is absent from the cache, sets the share flag and overwrites the cache with the whole
     * current list. Example: cache [A pending] and fresh [A pending, B pending] give a dot and a
     * cache holding both, while fresh [A accept] alone changes nothing.
     */
    private void shareDeviceList(List<SharedRequest> result) {
        List<ShareDeviceInfo> shareDeviceInfos = new ArrayList<>();
        for (SharedRequest request : result) {
            ShareDeviceInfo shareDeviceInfo = new ShareDeviceInfo();
            shareDeviceInfo.deviceName = request.getSenderName();
            shareDeviceInfo.deviceState = request.getShareStatus().name();
            shareDeviceInfos.add(shareDeviceInfo);
        }
        SearchHistoryDao searchHistoryDao = TokitDatabase.getDefault(getContext()).searchHistoryDao();
        CacheData device_list = searchHistoryDao.getCacheData("device_list");
        List<ShareDeviceInfo> list = null;
        if (device_list != null) {
            list = new Gson().fromJson(device_list.content, new TypeToken<List<ShareDeviceInfo>>() {
            }.getType());
        }
        for (ShareDeviceInfo request : shareDeviceInfos) {
            // contains is reached only with a non-null list: a null list with a pending state is
            // caught by the first clause, and a non-pending state stops the second clause at its
            // first test.
            if ((list == null && "pending".equals(request.deviceState)) || ("pending".equals(request.deviceState) && !contains(list, request))) {
                SPUtils.getInstance().putDeviceShareRed(true);
                CacheData cacheData = new CacheData();
                cacheData.content = GsonUtils.toJson(shareDeviceInfos);
                cacheData.name = "device_list";
                // The row exists only if the earlier read returned it, so that read decides
                // between insert and update.
                if (device_list == null) {
                    searchHistoryDao.insertCacheData(cacheData);
                } else {
                    searchHistoryDao.updateCacheData(cacheData);
                }
                // One match is enough, since the cache now holds the full list and the flag is
                // already set.
                break;
            }
        }

        // The view change goes through the fragment's handler so it runs on that handler's looper
        // thread rather than on the thread that delivered the callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateDeviceRed();
            }
        });
    }

    /**
     * Linear match on both sender name and status name, so the same sender with a different status
     * counts as a new entry.
     */
    private boolean contains(List<ShareDeviceInfo> list, ShareDeviceInfo request) {
        boolean isContains = false;
        for (ShareDeviceInfo shareDeviceInfo : list) {
            boolean name = request.deviceName.equals(shareDeviceInfo.deviceName);
            boolean state = request.deviceState.equals(shareDeviceInfo.deviceState);
            if (name && state) {
                isContains = true;
                break;
            }
        }
        return isContains;
    }

    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    private Handler handler = new Handler();

    /**
     * Notify actions re-read the message dot; the device action shows the WAN device count from
     * CiotManager, or a no-device label when the list is empty.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Constants.ACTION_NOTIFY.equals(action)) {
                updateNitify();
            }

            switch (action) {
                case "GET_DEVICE_ACTION":
                    List<CDevice> devices = CiotManager.getInstance().getWanDevices();
                    if (devices.size() > 0) {
                        tvDevice.setText(devices.size() + "个设备");
                    } else {
                        tvDevice.setText("无设备");
                    }

                    break;
            }
        }
    };

    /**
     * Keeps the custom tab text in step with selection: the selected tab is 16sp bold and the
     * others 12sp normal, matching the initial styling in initTab.
     */
    TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            TextView tv = (TextView) tab.getCustomView();
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            TextView tv = (TextView) tab.getCustomView();
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * Posting to the TabLayout defers the selection until after its current UI work; the count
     * check skips it when no tabs exist yet, and index must still be below the tab count.
     */
    public void toOpusFrament(final int index) {
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                if (tabLayout.getTabCount() > 0) {
                    tabLayout.getTabAt(index).select();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // One intent serves every branch; only its target class differs per clicked view.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_pic:
            case R.id.tv_name:
                upEvent("我的页", "跳转", "我的页-跳转-个人信息", "");
                intent.setClass(getContext(), UserInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_btn_msg:
                upEvent("我的页", "跳转", "我的页-跳转-消息", "");
                // Opening messages marks both message flags as read before leaving, so the dot is
                // hidden when updateNitify next runs.
                PushNotifyStateInfo redInfo = SPUtils.getInstance().getRed();
                redInfo.msgRed = "1";
                redInfo.sysMsgRed = "1";
                SPUtils.getInstance().putRed(redInfo);
                intent.setClass(getContext(), NewsActivity.class);
                startActivity(intent);
                break;

            case R.id.iv_btn_setting:
                upEvent("我的页", "跳转", "我的页-跳转-设置", "");
                intent.setClass(getContext(), SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_device:
                upEvent("我的页", "跳转", "我的页-跳转-设备", "");
                intent.setClass(getContext(), MyDevicesActivity.class);
                startActivity(intent);
                break;
        }
    }
}
