/*
 * Acts as the Tinker application delegate that starts crash reporting, networking, CiotManager,
 * TokitManager, the RePlugin host and Umeng push. onBaseContextAttached runs first and prepares
 * MultiDex, Tinker and RePlugin. onCreate then initializes the SDKs unconditionally. Only in the
 * main process does it register a download-complete receiver that installs the APK, open
 * TokitManager, and install and preload the plugin APK on background threads. Push notification
 * clicks are routed by their pageType extra to host screens or to the plugin recipe page.
 * onTerminate unregisters the receiver using the same main-process test that registered it.
 */
package com.fenlalia.app;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.RePluginCallbacks;
import com.qihoo360.replugin.RePluginConfig;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.tinker.loader.app.DefaultApplicationLike;
import com.fenlalia.app.db.TokitDatabase;
import com.fenlalia.app.manager.ActivityManager;
import com.fenlalia.app.manager.CiotManager;
import com.fenlalia.app.manager.TokitUserManager;
import com.fenlalia.app.ui.ActionDetailActivity2;
import com.fenlalia.app.ui.MainActivity;
import com.fenlalia.app.ui.SpecialTopicDetailActivity;
import com.fenlalia.app.utils.LogUtil;
import com.fenlalia.app.utils.NetWork;
import com.fenlalia.app.utils.SPUtils;
import com.fenlalia.app.utils.ServiceHelper;
import com.fenlalia.app.utils.Utils;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.config.AppConfig;
import com.fenlalia.core.config.SdkConfig;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

public class TokitApplication extends DefaultApplicationLike {

    /**
     * Holds the Application once onCreate sets it, and stays null before that. The Umeng init
     * below reads it.
     */
    public static Context context;
    /**
     * 下载完成广播接收器的功能，是安装apk包
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                // When the broadcast carries no download id, -1 is returned and passed to the
                // installer unchanged.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                //自动安装新版本
                Utils.installPackge(getApplication(), downloadId);
            }
        }
    };

    public TokitApplication(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.DEBUG = false;
        context = getApplication();
        //初始化原生Application
        RePlugin.App.onCreate();
        //监听所有Activity的状态
        getApplication().registerActivityLifecycleCallbacks(ActivityManager.getInstance());
        // 初始化全局崩溃信息采集：bugly
        Bugly.init(getApplication(), SdkConfig.getBuglyAppId(), AppConfig.DEBUG);
        Bugly.setIsDevelopmentDevice(getApplication(), false);
        //初始化网络请求工具类
        NetWork.init(getApplication());
        TokitUserManager.getInstance().init(getApplication());

        //初始米家
        CiotManager.getInstance().openMiot(getApplication());

        //初始化TokitManager
        TokitManager.getInstance().initialize(this.getApplication());

        TokitDatabase.getDefault(getApplication()).searchHistoryDao().resetFileState();
        // This runs only on API 28 and newer.
        if (Build.VERSION.SDK_INT > 27) {
            closeAndroidPDialog();
        }

        // Work inside this block runs only when the current process is the app's main process. Any
        // other process that runs onCreate skips it.
        if (shouldInit()) {
            getApplication().registerReceiver(downloadReceiver, new IntentFilter(DownloadManager
                    .ACTION_DOWNLOAD_COMPLETE));
            initTokitManager();
            //注册之前下载的插件
            rePluginApk();
            // Resets the download-tip flag to true on each main-process start.
            SPUtils.getInstance().putShowDownloadTip(true);
        }


        //友盟AppKey初始化
        UMConfigure.init(context, SdkConfig.getUmengAppkey(), null, UMConfigure.DEVICE_TYPE_PHONE, SdkConfig.getUmengSecret());
        UMConfigure.setLogEnabled(false);

        PushAgent mPushAgent = PushAgent.getInstance(getApplication());
        //注册推送服务 每次调用register都会回调该接口
        mPushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回 deviceToken
                //广播更新UI

                getApplication().sendBroadcast(new Intent("com.umeng.message.example.action.UPDATE_STATUS"));

                LogUtil.d("device token" + ":" + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                // Failure sends the same broadcast as success, so the broadcast alone cannot tell
                // the two apart.
                getApplication().sendBroadcast(new Intent("com.umeng.message.example.action.UPDATE_STATUS"));

            }
        });
        mPushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage uMessage) {
                // The library's default handling runs first, then the app's own routing by
                // pageType.
                super.dealWithCustomAction(context, uMessage);

                onNotificationClick(context, uMessage);

            }
        });

    }

    /**
     * 关闭Android P版本系统弹框
     */
    private void closeAndroidPDialog() {
        // Each reflective block catches its own exceptions. If a class, method or field is absent
        // on a given Android build, a stack trace is printed and startup continues.
        try {
            Class cls = Class.forName("android.content.pm.PackageParser$Package");
            Constructor constructor = cls.getDeclaredConstructor(String.class);
            constructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            // invoke takes null because currentActivityThread is static. The returned instance is
            // the one whose warning flag is then set.
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 打开TokitManager
     */
    private void initTokitManager() {
        @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Boolean> task = new
                AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... voids) {
                        // open() runs off the main thread, and a return of 0 becomes true.
                        return TokitManager.getInstance().open() == 0;
                    }

                    @Override
                    protected void onPostExecute(Boolean aBoolean) {
                        // Runs on the main thread and routes MiPush logs to Logcat under the tag
                        // "Push" and to a file, whatever open() returned.
                        super.onPostExecute(aBoolean);
                        //客户端推送日志
                        LoggerInterface newLogger = new LoggerInterface() {

                            @Override
                            public void setTag(String tag) {
                                // ignore
                            }

                            @Override
                            public void log(String content, Throwable t) {
                                Log.d("Push", content, t);
                            }

                            @Override
                            public void log(String content) {
                                Log.d("Push", content);
                            }
                        };
                        com.xiaomi.mipush.sdk.Logger.setLogger(getApplication(), newLogger);
                        com.xiaomi.mipush.sdk.Logger.enablePushFileLog(getApplication());

                    }
                };
        task.execute();
    }

    private void rePluginApk() {
        @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, String> task = new
                AsyncTask<Void, Void, String>() {
                    // Install must complete before preload, and both run in order on one
                    // background thread. The APK path is a fixed name under the app's private
                    // files directory.
                    @Override
                    protected String doInBackground(Void... voids) {

                        //第一步，安装插件
                        RePlugin.install(getApplication().getFilesDir().getAbsolutePath() + "/tokit_plugin-debug.apk");

                        //第二步，预加载插件 不然Activity无法启动
                        RePlugin.preload("com.fenlalia.plugin");

                        return "";
                    }
                };
        task.execute();
    }

    /**
     * 通知栏点击事件处理
     *
     * @param context uMessage
     */
    private void onNotificationClick(Context context, UMessage uMessage) {
        Map<String, String> extra = uMessage.extra;
        // pageType chooses the target. "4" opens the main screen with tab indices, "0" the plugin
        // recipe, "1" a special topic and "2" an action detail. Any other value, including null,
        // opens the main screen.
        String pageType = extra.get("pageType");
        Intent intent = new Intent();
        if ("4".equals(pageType)) {
            String fragment = extra.get("fragment");
            String fragment_chlid = extra.get("fragment_chlid");
            intent.setClass(getApplication(), MainActivity.class);
            // Integer.parseInt throws when the extra is missing or not numeric, which ends the
            // click handling. The same holds for each id parsed below.
            intent.putExtra("fragment", Integer.parseInt(fragment));
            intent.putExtra("fragment_chlid", Integer.parseInt(fragment_chlid));
        } else if ("0".equals(pageType)) {
            String recipe_id = extra.get("recipe_id");
            PluginNavigation.startRecipeActity(getApplication(), Integer.parseInt(recipe_id));
            // Returning here skips the process check below. For example, recipe_id "42" opens
            // "com.fenlalia.app.recipe.1" with id 42.
            return;
        } else if ("1".equals(pageType)) {
            String specialTopicId = extra.get("specialTopicId");
            intent.setClass(getApplication(), SpecialTopicDetailActivity.class);
            intent.putExtra("specialTopicId", Integer.parseInt(specialTopicId));
        } else if ("2".equals(pageType)) {
            String action_id = extra.get("action_id");
            intent.setClass(getApplication(), ActionDetailActivity2.class);
            intent.putExtra("action_id", Integer.parseInt(action_id));
        } else {
            intent.setClass(getApplication(), MainActivity.class);
        }


        // If the app's process is not found running, the prepared intent is discarded and the
        // launcher intent restarts the app. Otherwise the prepared intent starts in a new task,
        // because the context may not be an Activity.
        if (!ServiceHelper.isProessRunning(getApplication(), Utils.getPackageName(getApplication()))) {
            //这个intet肯定不为空
            final Intent mIntent = context.getPackageManager().getLaunchIntentForPackage("com.fenlalia.app");
            //给intent增加标志,FLAG_ACTIVITY_RESET_TASK_IF_NEEDED表明如果主线无存在,将会启动主线。
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(mIntent);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }


    }

    /**
     * 判断是否为应用的主进程
     */
    private boolean shouldInit() {
        android.app.ActivityManager am = ((android.app.ActivityManager) getApplication().getSystemService(Context.ACTIVITY_SERVICE));
        List<android.app.ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getApplication().getPackageName();
        int myPid = android.os.Process.myPid();
        // Requires both the current pid and a process name equal to the package name, which is the
        // default name of the main process. No match returns false.
        for (android.app.ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBaseContextAttached(Context base) {
        // This runs before onCreate, so MultiDex, Tinker and RePlugin are set up before any SDK
        // initialization there.
        super.onBaseContextAttached(base);
        //支持超过64K
        MultiDex.install(base);
        //安装tinker
        Beta.installTinker(this);
        // 插件模块初始化
        RePluginConfig c = createConfig();
        // RePlugin配置项
        if (c == null) {
            c = new RePluginConfig();
        }
        RePluginCallbacks cb = createCallbacks();
        // 配置接口的返回值
        if (cb != null) {
            c.setCallbacks(cb);
        }
        // RePlugin attaches here, before RePlugin.App.onCreate is called in onCreate.
        RePlugin.App.attachBaseContext(getApplication(), c);

        // Reads AppConfig.DEBUG as it stands at attach time, which is before onCreate assigns
        // false.
        RePlugin.enableDebugger(base, AppConfig.DEBUG);

        LogUtil.d("onBaseContextAttached");

    }


    protected RePluginConfig createConfig() {
        // Classes the plugin lacks are loaded from the host. A subclass may override this method,
        // and a null return falls back to a default config.
        RePluginConfig c = new RePluginConfig();
        /**
         * 插件中找不到的类从宿主中加载
         */
        c.setUseHostClassIfNotFound(true);
        return c;
    }


    protected RePluginCallbacks createCallbacks() {

        // Default RePlugin callbacks bound to the Application. A subclass returning null leaves
        // the config's callbacks unset.
        return new RePluginCallbacks(getApplication()) {
        };
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Uses the same main-process test as registration, so unregistering happens only where the
        // receiver was registered.
        if (shouldInit()) {
            getApplication().unregisterReceiver(downloadReceiver);
        }
    }
}
