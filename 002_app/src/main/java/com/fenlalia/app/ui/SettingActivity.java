/*
 * Settings screen that stores a "play video on WiFi" flag through SPUtils, shows and clears the
 * cache, shows the version and offers an app update, opens other settings screens, and logs out.
 * Cache work runs in the static MyTask, which shares the static fields tv_cache_size, isSize,
 * isClean and cacheStr with the activity. So a running task updates whichever settings view is
 * current, and skips the UI once onDestroy has nulled the field. An update check runs silently on
 * open. Tapping the version row either reuses the URL it found or checks again with feedback.
 * Logout is confirmed in a popup, then handled by TokitUserManager.
 */
package com.fenlalia.app.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.bugly.beta.Beta;
import com.fenlalia.app.BuglyTinkerApplicarion;
import com.fenlalia.app.R;
import com.fenlalia.app.bean.VersionControl;
import com.fenlalia.app.manager.NetWorkManager;
import com.fenlalia.app.manager.TokitUserManager;
import com.fenlalia.app.test.TokitAppTestActivity;
import com.fenlalia.app.ui.login.LoginActivity;
import com.fenlalia.app.utils.CacheUtil;
import com.fenlalia.app.utils.SPUtils;
import com.fenlalia.app.utils.Utils;
import com.fenlalia.app.widget.popupwindow.RemindMessagePopup;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.base.CloseAllManager;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.widget.ToastUtils;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;

/**
 * 设置页面
 */

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private CheckBox cb_wifi_play_video;
    /**
     * Static so the static MyTask can reach it. It outlives this activity until onDestroy clears
     * it.
     */
    private static TextView tv_cache_size;
    private TextView tv_version;
    /**
     * Set in a task's onPreExecute and cleared in its onPostExecute, each only while a view
     * exists. cleanCache refuses to start another task while it is true.
     */
    private static boolean isSize; //计算缓存大小中
    /**
     * Last size string the task displayed; onClick compares it with "0K" to tell the user there is
     * nothing to clear.
     */
    private static String cacheStr; //缓存

    private MyTask myTask;   //计算缓存文件夹大小
    /**
     * Set on the background thread when a clearing run starts, so a click during clearing shows
     * the "cleaning" toast instead of the popup.
     */
    private static boolean isClean; //是否清理
    /**
     * Stays null until an update check reports a newer version. Once set, tapping the version row
     * opens the download popup without another request.
     */
    private String downloadUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        upScreen("/设置", "设置", "");
        initView();
        initData();

        // The test row is hidden, although initView gives it a click listener.
        findViewById(R.id.ll_test).setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Reference comparison: the static field is cleared only if it still points to this
        // instance's view, so a newer settings screen's view is left in place.
        if (tv_cache_size == findViewById(R.id.tv_cache_size)) {
            tv_cache_size = null;
        }
        super.onDestroy();
    }

    private void initView() {
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getString(R.string.setting));
        cb_wifi_play_video = (CheckBox) findViewById(R.id.cb_wifi_play_video);
        tv_cache_size = (TextView) findViewById(R.id.tv_cache_size);
        tv_version = (TextView) findViewById(R.id.tv_version);
        cb_wifi_play_video.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is saved at once; there is no separate save step.
                SPUtils.getInstance(SettingActivity.this).putWIFISetting(isChecked);
            }
        });

        getView(R.id.ll_test).setOnClickListener(this);
        LinearLayout ll_cache_size = (LinearLayout) findViewById(R.id.ll_cache_size);
        LinearLayout ll_update_version = (LinearLayout) findViewById(R.id.ll_update_version);

        ll_cache_size.setOnClickListener(this);
        ll_update_version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadUrl != null) {
                    showDownloadPop(downloadUrl);
                }else {
                    getAppUpdate(true);
                }
            }
        });
    }

    private void initData() {
        isClean = false;

        Beta.init(getApplicationContext(), true);
        cb_wifi_play_video.setChecked(SPUtils.getInstance(SettingActivity.this).getWIFISetting());
        // The label first shows the installed version name; getAppUpdate may replace it with the
        // update text.
        String version = String.format(getResources().getString(R.string.setting_version_name), Utils.getVerName(this));
        tv_version.setText(version);
        getCacheSize();

        // false makes this check silent: no popup on a newer version and no toast on failure.
        getAppUpdate(false);
    }

    /**
     * isUpdate is true only for a tap on the version row. It then opens the download popup when a
     * newer version exists and shows the failure message as a toast.
     */
    private void getAppUpdate(final boolean isUpdate) {
        NetWorkManager.getInstance().appUpdate(new HttpCallback<VersionControl>() {
            @Override
            public void onSuccess(VersionControl o) {
                // On failure the label keeps the installed version and downloadUrl stays null.
                if(o.isUpdate(Utils.getVersionCode(SettingActivity.this))){
                    // Kept so a later tap on the version row goes straight to showDownloadPop.
                    downloadUrl = o.downloadUrl;
                    String version = String.format(getResources().getString(R.string.setting_version_update), Utils.getVerName(SettingActivity.this));
                    tv_version.setText(version);
                    if(isUpdate){
                        showDownloadPop(o.downloadUrl);
                    }

                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (isUpdate) {
                    ToastUtils.showToast(SettingActivity.this, message);
                }
            }


        });
    }

    /**
     * On confirm, Utils.getNetWorkState decides: 1 downloads straight away, 0 first asks again
     * through the network popup, and any other value does nothing.
     */
    private void showDownloadPop(final String url) {
        RemindMessagePopup remindMessagePopup = new RemindMessagePopup(SettingActivity.this, RemindMessagePopup.TYPE_DOWNLOAD);
        remindMessagePopup.show();
        remindMessagePopup.setOnClickSubmit(new RemindMessagePopup.OnClickSubmit() {
            @Override
            public void onClick(Object o) {
                int networkState = Utils.getNetWorkState(SettingActivity.this);
                if(networkState==1) {
                    Utils.downloadApp(getApplicationContext(), url);
                }else if(networkState==0){
                  showNetWorkPop(url);
                }
            }
        });
    }

    private void showNetWorkPop(final String url){
        RemindMessagePopup remindMessagePopup = new RemindMessagePopup(SettingActivity.this, RemindMessagePopup.TYPE_REMIND_NETWORK);
        remindMessagePopup.show();
        remindMessagePopup.setOnClickSubmit(new RemindMessagePopup.OnClickSubmit() {
            @Override
            public void onClick(Object o) {
                Utils.downloadApp(getApplicationContext(), url);
            }
        });
    }

    /**
     * -1 only measures; MyTask clears first only when its argument is 1.
     */
    private void getCacheSize() {
        myTask = new MyTask();
        myTask.execute(-1);
    }

    private void cleanCache() {
        // While a task is running, isSize is true, so a second request shows a toast instead of
        // starting a parallel task.
        if (!isSize) {
            myTask = new MyTask();
            myTask.execute(1);
        } else {
            ToastUtils.showToast(this, R.string.already_clean_cache);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_back:    //返回
                this.finish();
                return;
            case R.id.ll_address://收货地址
                upEvent("设置", "跳转", "设置-跳转-收货地址", "");
                intent.setClass(this, AddAddressActivity.class);
                break;
            case R.id.ll_user://账号管理
                upEvent("设置", "跳转", "设置-跳转-账号管理", "");
                intent.setClass(this, UserManagerActivity.class);
                break;
            case R.id.ll_good_opus://我点赞的作品
                upEvent("设置", "跳转", "设置-跳转-我点赞的作品", "");
                intent.setClass(this, MyGoodOpusActivity.class);
                break;
            case R.id.ll_msg://消息通知
                upEvent("设置", "跳转", "设置-跳转-消息通知", "");
                intent.setClass(this, SubNotifActivity.class);
                break;
            case R.id.ll_cache_size:  //清理缓存
                // Checks run in order: an ongoing clear wins, then a known "0K" size. A null
                // cacheStr, before the first result or after a failed measure, still opens the
                // confirmation popup.
                if (isClean) {
                    ToastUtils.showToast(this, R.string.cleaning_cache);
                    return;
                } else if ("0K".equals(cacheStr)) {
                    ToastUtils.showToast(this, getString(R.string.no_cache));
                    return;
                } else {
                    RemindMessagePopup remindMessagePopup = new RemindMessagePopup(this, RemindMessagePopup.TYPE_CACHE);
                    remindMessagePopup.showAtLocation(findViewById(R.id.tv_logout));
                    // Confirming the popup runs onCleanCacheConfirmed, which calls cleanCache().
                    remindMessagePopup.setOnClickSubmit(onCleanCacheConfirmed);
                    return;
                }
            case R.id.ll_faq://常见问题
                upEvent("设置", "跳转", "设置-跳转-常见问题", "");
                intent.setClass(this, FAQDeviceListActivity.class);
                break;
            case R.id.ll_feedback://建议反馈
                upEvent("设置", "跳转", "设置-跳转-建议反馈", "");
                intent.setClass(this, UserFeedbackActivity.class);
                break;
            case R.id.ll_contact_us://联系我们
                upEvent("设置", "跳转", "设置-跳转-联系我们", "");
                intent.setClass(this, ContactUsActivity.class);
                break;

            case R.id.ll_license:
                intent.setClass(this, SelectLicenseActivity.class);
                break;


            case R.id.ll_test:
                intent.setClass(this, TokitAppTestActivity.class);
                break;

            case R.id.tv_logout://注销
                RemindMessagePopup remindMessagePopup = new RemindMessagePopup(this, RemindMessagePopup.TYPE_LOGOUT);
                remindMessagePopup.showAtLocation(findViewById(R.id.tv_logout));
                remindMessagePopup.setOnClickSubmit(onLogoutConfirmed);
                return;
        }
        // Only cases that break reach this line; the back, cache and logout cases return early
        // because they open a popup or finish.
        startActivity(intent);
    }

    RemindMessagePopup.OnClickSubmit onLogoutConfirmed = new RemindMessagePopup.OnClickSubmit() {
        @Override
        public void onClick(Object o) {
            // userCallback receives the result of the logout request.
            TokitUserManager.getInstance().logOut(getContext(), userCallback);

        }
    };

    RemindMessagePopup.OnClickSubmit onCleanCacheConfirmed = new RemindMessagePopup.OnClickSubmit() {
        @Override
        public void onClick(Object o) {
            cleanCache();
        }
    };

    /**
     * On success it shows a toast, starts LoginActivity, disables push and then calls
     * CloseAllManager.finishAll, in that order. On failure it shows the server message and stays
     * on this screen.
     */
    TokitUserManager.UserCallback userCallback = new TokitUserManager.UserCallback() {
        @Override
        public void onSuccess(Object o) {
            ToastUtils.showToast(getContext(), "" + getString(R.string.setting_logout));
            startActivity(new Intent(SettingActivity.this, LoginActivity.class));
            disablePush();
            CloseAllManager.finishAll();
        }

        @Override
        public void onFailure(int code, String message) {
            ToastUtils.showToast(getContext(), message);
        }
    };

    //解绑向友盟记录解绑
    private void disablePush() {
        // Both callbacks are empty, so the outcome of disabling push is ignored and logout goes
        // ahead either way.
        PushAgent.getInstance(getApplication()).disable(new IUmengCallback() {

            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(String s, String s1) {
            }
        });
    }


    /**
     * Static, so it holds no reference to the activity. It reaches the UI only through the static
     * fields and uses BuglyTinkerApplicarion.context for the cache files.
     */
    public static class MyTask extends AsyncTask<Integer, Integer, String> { //测试文件大小
        public MyTask() {
            super();
        }

        @Override
        protected void onPreExecute() { //开始前动作
            super.onPreExecute();
            // With no view present, the label and isSize are left unchanged and only the
            // background work runs.
            if (tv_cache_size != null) {
                tv_cache_size.setText("计算中...");
                isSize = true;
            }
        }


        @Override
        protected String doInBackground(Integer... params) {
            String temp = null;
            try {
                // With 1 the cache is cleared first, so the size measured next is what remains
                // after clearing. With -1 only the measurement runs.
                if (params[0] == 1) {
                    isClean = true;
                    CacheUtil.clearAllCache(BuglyTinkerApplicarion.context);
                }
                temp = CacheUtil.getTotalCacheSize(BuglyTinkerApplicarion.context);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Stays null if clearing or measuring throws, and onPostExecute then stores and shows
            // null.
            return temp;
        }


        @Override
        protected void onPostExecute(String value) {
            super.onPostExecute(value);
            // The flags are reset only while a view exists. A task that finishes after the screen
            // is destroyed leaves isSize and isClean as they were.
            if (tv_cache_size != null) {
                isSize = false;
                if (isClean) {
                    isClean = false;
                    ToastUtils.showToast(BuglyTinkerApplicarion.context, R.string.clean_cache_finish);
                }
                // Saved for the "0K" check in onClick, after the clear-finished toast has been
                // shown for a clearing run.
                cacheStr = value;
                tv_cache_size.setText(value);
            }
        }

    }
}
