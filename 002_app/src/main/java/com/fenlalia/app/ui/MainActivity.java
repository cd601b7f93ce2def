/*
 * Hosts the four-tab home screen: a TabLayout bound to a non-swiping ViewPager whose pages come
 * from MainPageAdapter, with custom tab views whose icon and text color swap on selection. On
 * creation it also starts AppService, sets push tags and an alias for the signed-in user, checks
 * for an app update and caches the full product list in the local database. Two receivers feed it:
 * one refreshes the red dot on tab 2 and is registered from onStart to onStop, and one shows or
 * hides the oven float window on device-property broadcasts and is registered from onCreate to
 * onDestroy. Navigation requests arrive as intent extras and are applied from onNewIntent and
 * onResume.
 */
package com.fenlalia.app.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.adapter.MainPageAdapter;
import com.fenlalia.app.bean.ProductInfo;
import com.fenlalia.app.bean.PushNotifyStateInfo;
import com.fenlalia.app.bean.UserInfo;
import com.fenlalia.app.bean.VersionControl;
import com.fenlalia.app.manager.ActivityManager;
import com.fenlalia.app.manager.CookRoomManager;
import com.fenlalia.app.manager.DBManager;
import com.fenlalia.app.manager.NetWorkManager;
import com.fenlalia.app.manager.ShareManager;
import com.fenlalia.app.manager.TokitUserManager;
import com.fenlalia.app.service.AppService;
import com.fenlalia.app.ui.fragment.MyFragment;
import com.fenlalia.app.ui.login.LoginActivity;
import com.fenlalia.app.utils.LogUtil;
import com.fenlalia.app.utils.PermissionUtils;
import com.fenlalia.app.utils.SPUtils;
import com.fenlalia.app.utils.Utils;
import com.fenlalia.app.widget.NoScrollViewPager;
import com.fenlalia.app.widget.floatview.FloatWindowManager;
import com.fenlalia.app.widget.popupwindow.RemindMessagePopup;
import com.fenlalia.core.Constants;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.status.OvenCookStatus;
import com.fenlalia.core.utils.CookUtils;
import com.fenlalia.core.widget.ToastUtils;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.tag.TagManager;
import com.yanzhenjie.permission.Action;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.List;

/**
 * 首页
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private MainPageAdapter mainPageAdapter;
    private TabLayout tl_tab;
    private NoScrollViewPager fl_content;
    /**
     * Unselected icons indexed by tab position, except position 0, which holds its selected icon
     * because the first tab is selected on launch; after that the selection listener sets icons
     * per position.
     */
    private int[] tab_pic = {R.mipmap.find_select, R.mipmap.device, R.mipmap.community, R.mipmap.my};
    /**
     * Time in milliseconds of the last back press that only showed the exit toast; it stays zero
     * until the first press.
     */
    private long backTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        setContentView(R.layout.activity_main);
        upScreen("/首页", "首页", "");
        initView();
        initData();
        setPushTag();
        enablePush();
        // Started here and stopped in onDestroy, so the service runs as long as this activity
        // exists.
        startService(new Intent(this, AppService.class));
        IntentFilter mOven = new IntentFilter();
        mOven.addAction("GET_DEVICE_PROP_ACTION");
        // Registered in onCreate and unregistered in onDestroy, so oven updates keep arriving
        // while the activity is stopped, unlike broadcastReceiver.
        registerReceiver(ovenFloatView, mOven);
        getAppUpdate();
    }

    //下载
    public void checkReadPermission(final String url) {
        PermissionUtils.checkPermission(this, new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                // Only network states 1 and 0 are handled: 1 downloads at once, 0 first shows a
                // network prompt, and any other value does nothing.
                int i = Utils.getNetWorkState(MainActivity.this);
                if (i == 1) {
                    Utils.downloadApp(getApplicationContext(), url);
                } else if (i == 0) {
                    showNetWorkPop(url);
                }
            }
        }, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");

    }

    private void getAppUpdate() {
        NetWorkManager.getInstance().appUpdate(new HttpCallback<VersionControl>() {
            @Override
            public void onSuccess(final VersionControl versionControl) {
                // isUpdate compares the server version with the installed version code; only then
                // is the prompt shown and the server version saved. A failure is ignored, so
                // launch goes on without a prompt.
                if (versionControl.isUpdate(Utils.getVersionCode(MainActivity.this))) {
                    showDownloadPop(versionControl.downloadUrl);
                    SPUtils.getInstance().putAppUpdate(versionControl.version);
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    /**
     * 版本升级
     *
     * @param url
     */
    private void showDownloadPop(final String url) {
        SPUtils.getInstance().putShowDownloadTip(false);
        final RemindMessagePopup remindMessagePopup = new RemindMessagePopup(this, RemindMessagePopup.TYPE_DOWNLOAD);
        remindMessagePopup.show();
        // Confirming the prompt goes through the permission and network checks rather than
        // downloading directly.
        remindMessagePopup.setOnClickSubmit(new RemindMessagePopup.OnClickSubmit() {
            @Override
            public void onClick(Object o) {
                checkReadPermission(url);
            }
        });
    }

    /**
     * 网络提示
     */
    private void showNetWorkPop(final String url) {
        RemindMessagePopup remindMessagePopup = new RemindMessagePopup(this, RemindMessagePopup.TYPE_REMIND_NETWORK);
        remindMessagePopup.show();
        remindMessagePopup.setOnClickSubmit(new RemindMessagePopup.OnClickSubmit() {
            @Override
            public void onClick(Object o) {
                // Confirming this prompt downloads no matter which network state led to it.
                Utils.downloadApp(getApplicationContext(), url);
            }
        });
    }

    private void setPushTag() {
        // Push tagging needs the user record; if it cannot be fetched, no tags or alias are set.
        TokitUserManager.getInstance().getUserInfo(new TokitUserManager.UserCallback<UserInfo>() {
            @Override
            public void onSuccess(final UserInfo result) {
                SPUtils.getInstance().putId(result.getId());
                final PushAgent mPushAgent = PushAgent.getInstance(getApplication());
                // Adds the user's three reminder settings as push tags; the tag result is ignored.
                mPushAgent.getTagManager().addTags(new TagManager.TCallBack() {
                    @Override
                    public void onMessage(boolean b, ITagManager.Result result) {
                    }
                }, result.cookRemind, result.activityRemind, result.selectedRecipe);
                // The alias (user id, type TOKIT) is deleted first and set again only when the
                // delete reports success, so a failed delete leaves the alias unset by this call.
                mPushAgent.deleteAlias("" + result.getId(), "TOKIT", new UTrack.ICallBack() {
                    @Override
                    public void onMessage(boolean b, String s) {
                        if (b) {
                            setAlias(mPushAgent, result);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int i, String s) {

            }
        });
    }

    private void setAlias(PushAgent mPushAgent, final UserInfo result) {
        // The result is only logged.
        mPushAgent.setAlias("" + result.getId(), "TOKIT", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean b, String s) {
                LogUtil.e("this b :: " + b + "    s ::  " + s);
            }
        });
    }

    private void enablePush() {
        PushAgent.getInstance(getApplication()).enable(new IUmengCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(String s, String s1) {

            }
        });
    }

    protected void initView() {
        tl_tab = (TabLayout) findViewById(R.id.tl_tab);
        fl_content = (NoScrollViewPager) findViewById(R.id.fl_content);
    }

    protected void initData() {
        // Binding before setAdapter lets the TabLayout build one tab per adapter page, which the
        // loop below then decorates; each index in the name array needs a tab and an entry in
        // tab_pic.
        tl_tab.setupWithViewPager(fl_content);
        mainPageAdapter = new MainPageAdapter(getSupportFragmentManager());
        // With four pages, a limit of 3 keeps every page alive once created, whichever tab is
        // showing.
        fl_content.setOffscreenPageLimit(3);
        fl_content.setAdapter(mainPageAdapter);
        String[] stringArray = getResources().getStringArray(R.array.mian_tag_name);
        for (int i = 0; i < stringArray.length; i++) {
            TabLayout.Tab tab = tl_tab.getTabAt(i);
            View view = LayoutInflater.from(this).inflate(R.layout.tab_main_item, null);
            TextView tv = (TextView) view.findViewById(R.id.tv);
            ImageView iv = (ImageView) view.findViewById(R.id.tab_pic);
            ImageView iv_read = (ImageView) view.findViewById(R.id.iv_read);
            tv.setText(stringArray[i]);
            // The saved dot state is read for each tab, but only tab 2 uses it. Example: photoRed
            // "0" shows the dot on tab 2, while any other value, or any other tab, hides it.
            PushNotifyStateInfo red = SPUtils.getInstance().getRed();
            if (i == 2 && "0".equals(red.photoRed)) {
                iv_read.setVisibility(View.VISIBLE);
            } else {
                iv_read.setVisibility(View.GONE);
            }
            // Tab 0 gets the selected color because it starts selected; the listener recolors tabs
            // on later changes.
            if (i == 0) {
                tv.setTextColor(getResources().getColor(R.color.color_1c1f1c));
            } else {
                tv.setTextColor(getResources().getColor(R.color.color_d9d9d9));
            }
            iv.setBackgroundResource(tab_pic[i]);
            tab.setCustomView(view);
            // Attaches the reflective login gate to this tab's view.
            setTabTouch(tab);
        }
        tl_tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Relies on the custom view set for every tab in the loop above.
                View customView = tab.getCustomView();
                ImageView tab_pic = (ImageView) customView.findViewById(R.id.tab_pic);
                TextView tv = (TextView) customView.findViewById(R.id.tv);
                tv.setTextColor(getResources().getColor(R.color.color_1c1f1c));
                switch (tab.getPosition()) {
                    case 0:
                        upEvent("首页", "首页模块切换", "首页-首页模块切换-发现", "");
                        tab_pic.setBackgroundResource(R.mipmap.find_select);
                        break;
                    case 1:
                        upEvent("首页", "首页模块切换", "首页-首页模块切换-厨房", "");
                        tab_pic.setBackgroundResource(R.mipmap.device_select);
                        break;
                    case 2:
                        upEvent("首页", "首页模块切换", "首页-首页模块切换-摄区", "");
                        // Opening tab 2 marks both photo and activity items as seen by saving "1",
                        // then updateNitify hides the dot because photoRed is no longer "0".
                        PushNotifyStateInfo red = SPUtils.getInstance().getRed();
                        red.photoRed = "1";
                        red.activityRed = "1";
                        SPUtils.getInstance().putRed(red);
                        updateNitify();
                        tab_pic.setBackgroundResource(R.mipmap.community_select);
                        break;
                    case 3:
                        upEvent("首页", "首页模块切换", "首页-首页模块切换-我的", "");
                        tab_pic.setBackgroundResource(R.mipmap.my_select);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                ImageView tab_pic = (ImageView) customView.findViewById(R.id.tab_pic);
                TextView tv = (TextView) customView.findViewById(R.id.tv);
                tv.setTextColor(getResources().getColor(R.color.color_d9d9d9));
                switch (tab.getPosition()) {
                    case 0:
                        tab_pic.setBackgroundResource(R.mipmap.find);
                        break;
                    case 1:
                        tab_pic.setBackgroundResource(R.mipmap.device);
                        break;
                    case 2:
                        tab_pic.setBackgroundResource(R.mipmap.community);
                        break;
                    case 3:
                        tab_pic.setBackgroundResource(R.mipmap.my);
                        break;
                }

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The product fetch starts after the tabs are built and does not touch the UI.
        getProductAll();

    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Looks up the tab's "view" field (its TabView) by reflection to attach a touch gate. If the
     * support library has no such field, the exceptions are caught and this tab has no login
     * check.
     */
    private void setTabTouch(final TabLayout.Tab tab) {
        Class<?> tabClass = tab.getClass();
        try {
            Field mViewField = tabClass.getDeclaredField("view");
            mViewField.setAccessible(true);
            View mView = (View) mViewField.get(tab);
            mView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int position = tab.getPosition();
                    String token = SPUtils.getInstance().getAccountToken();
                    // Tabs 1 and 3 need a saved account; with no account token, the touch is
                    // consumed so the tab never switches. Tabs 0 and 2 always pass through.
                    if (position != 0 && position != 2 && TextUtils.isEmpty(token)) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            LoginActivity.startActivity(MainActivity.this);
                        }

                        return true;
                    }

                    return false;
                }
            });
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void updateNitify() {
        // Only tab 2 carries a dot, so the loop acts at index 2 and skips the rest; the saved
        // state is read once before it.
        int i1 = tl_tab.getTabCount();
        PushNotifyStateInfo red = SPUtils.getInstance().getRed();
        for (int i = 0; i < i1; i++) {
            if (i == 2) {
                TabLayout.Tab tabAt = tl_tab.getTabAt(i);
                View view = tabAt.getCustomView();
                ImageView iv_read = (ImageView) view.findViewById(R.id.iv_read);
                if ("0".equals(red.photoRed)) {
                    iv_read.setVisibility(View.VISIBLE);
                } else {
                    iv_read.setVisibility(View.GONE);
                }
            }
        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the notify action refreshes the dot; other actions are ignored.
            if ("com.fenlalia.app.notify".equals(action)) {
                updateNitify();
            }

        }
    };

    private BroadcastReceiver ovenFloatView = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateOvenFloatView(intent);
        }
    };

    private void updateOvenFloatView(Intent intent) {
        if ("GET_DEVICE_PROP_ACTION".equals(intent.getAction())) {
            String did = intent.getStringExtra("did");
            // Without a device manager there is no device data, so the float window is left as it
            // is.
            if (TokitManager.getDeviceManager() == null) {
                return;
            }

            // With no resumed activity the window is hidden.
            if (ActivityManager.getInstance().resumeCount <= 0) {
                FloatWindowManager.getInstance().dismissWindow();
            } else {
                SoftReference<Activity> softReference = ActivityManager.getInstance().resumeActivity;
                // A live-play screen in front also hides the window.
                if (softReference != null && softReference.get() != null && softReference.get() instanceof LivePlayActivity) {
                    FloatWindowManager.getInstance().dismissWindow();
                } else {
                    List<CDevice> devices = TokitManager.getDeviceManager().getDevices();
                    // Shows the window at the first oven-model device whose cook status is
                    // running, then stops. Example: with two ovens where only the second is
                    // running, both are checked and the window is shown.
                    for (CDevice cDevice : devices) {
                        if (CookUtils.isInGroupModels(cDevice.getModel(), Constants.OVEN_MODELS)) {
                            OvenCookStatus replyCookStatus = TokitManager.getDeviceManager().getCookStatus(cDevice.getDid()).toOvenCookStatus();
                            if (replyCookStatus.isRunning()) {
                                FloatWindowManager.getInstance().applyOrShowFloatWindow(getContext());
                                return;
                            }
                        }
                    }
                    //没有正在烹饪的烤箱时关闭悬浮窗
                    FloatWindowManager.getInstance().dismissWindow();
                }
            }

        }
    }


    private void getProductAll() {
        CookRoomManager.getInstance().getProductAll(new HttpCallback<List<ProductInfo>>() {
            @Override
            public void onSuccess(List<ProductInfo> result) {
                // Stores the fetched products in the local database; a failure skips the insert.
                DBManager.getInstance().insertProduct(result);
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps the new intent for onResume, which reads getIntent;
        // handleNavigationIntent has already removed the extra, so onResume does not repeat the
        // jump.
        setIntent(intent);
        handleNavigationIntent(intent);
    }

    private void handleNavigationIntent(Intent intent) {
        // A "fragment" extra of -1 or missing means no navigation request. A missing or negative
        // child index falls back to 2. The request is removed once read, so it is applied once.
        int fragment = intent.getIntExtra("fragment", -1);
        intent.removeExtra("fragment");
        int fragment_chlid = intent.getIntExtra("fragment_chlid", -1);
        if (fragment >= 0) {
            if(fragment_chlid<0){
                fragment_chlid = 2;
            }
            toMyFragment(fragment,fragment_chlid);
        }
    }

    private void toMyFragment(final int fragment_index, final int my_index) {
        // Posted to the tab layout's queue, so the tab switch and child switch run after the
        // current UI work.
        tl_tab.post(new Runnable() {
            @Override
            public void run() {
                TabLayout.Tab tabAt = tl_tab.getTabAt(fragment_index);
                tabAt.select();
                // The child index is passed on only when the page at that index is a MyFragment.
                // Example: fragment 3 with no child extra selects tab 3 and, if that page is a
                // MyFragment, calls toOpusFrament(2).
                Fragment item = mainPageAdapter.getItem(fragment_index);
                if (item instanceof MyFragment) {
                    MyFragment myFragment = (MyFragment) item;
                    myFragment.toOpusFrament(my_index);
                }

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b;
        // The back key-down is consumed here and routed to onBack; all other keys use the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            b = true;
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    private void onBack() {
        // Two back presses within one second exit. Example: presses at 5000 ms and 5600 ms are 600
        // apart, so the second finishes; presses 1500 ms apart only show the toast again and reset
        // backTime.
        if (System.currentTimeMillis() - backTime > 1000) {
            backTime = System.currentTimeMillis();
            ToastUtils.showToast(this, R.string.back_fist_time);
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        // Applies a navigation request that the current intent still holds.
        handleNavigationIntent(intent);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fenlalia.app.notify");
        // Paired with unregisterReceiver in onStop, so dot refreshes arrive only while the
        // activity is started.
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases what onCreate started: the service, the device manager's property fetching when
        // a manager exists, and the oven receiver.
        stopService(new Intent(this, AppService.class));
        if (TokitManager.getDeviceManager() != null) {
            TokitManager.getDeviceManager().stopGetProp(getContext());
        }
        unregisterReceiver(ovenFloatView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10103 with RESULT_OK reaches ShareManager; other results stop at the
        // base class.
        if (requestCode == 10103) {
            if (resultCode == RESULT_OK) {
                ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
