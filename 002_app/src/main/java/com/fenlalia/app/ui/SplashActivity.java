/*
 * Shows a splash screen and routes the user. When the guide flag is set it opens the guide at
 * once. Otherwise, after 1.5 s, it asks TokitUserManager for the user: success opens the main
 * screen. Failure clears the token and the find cache, opens login or main depending on the guide
 * flag, and disables push. onStop removes the pending runnable, so routing cannot fire after the
 * screen is left.
 */
package com.fenlalia.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.fenlalia.app.R;
import com.fenlalia.app.bean.UserInfo;
import com.fenlalia.app.manager.DBManager;
import com.fenlalia.app.manager.TokitUserManager;
import com.fenlalia.app.ui.login.LoginActivity;
import com.fenlalia.app.utils.Constants;
import com.fenlalia.app.utils.SPUtils;
import com.fenlalia.core.base.BaseActivity;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;

/**
 * 启动页
 */
public class SplashActivity extends BaseActivity {

    /**
     * Created in onCreate on the main thread, so the delayed runnable runs on the main thread.
     */
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        handler = new Handler();
        boolean guideFirst = SPUtils.getInstance().getGuideFirst();
        if (guideFirst) {
            Intent intent = new Intent();
            intent.setClass(getContext(), GuideActivity.class);
            startActivity(intent);
            finish();
        } else {
            handler.postDelayed(runnable, 1500);
        }
        upScreen("/启动", "启动", "");
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Runs 1500 ms after onCreate, unless onStop has removed it.
            tokenExit();
        }
    };

    /**
     * 判断用户的token是否过期
     */
    private void tokenExit() {
        TokitUserManager.getInstance().getUserInfo(new TokitUserManager.UserCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                startMainActivity();
            }

            @Override
            public void onFailure(int code, String message) {
                //Token过期后清空用户信息 清空缓存
                clearAccount();
                // The guide flag is read again here, after the failure, to choose between login
                // and main.
                if (SPUtils.getInstance().getGuideFirst()) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), LoginActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    startMainActivity();
                }
                disablePush();
            }
        });
    }

    /**
     * 清空缓存
     */
    public void clearAccount() {
        // An empty account token marks the user as logged out. The cached find data is dropped
        // along with it.
        SPUtils.getInstance().putAccountToken("");
        DBManager.getInstance().deleteCacheData(Constants.FIND_CACHE_NAME);
    }

    private void startMainActivity() {
        Intent intent = new Intent();
        intent.setClass(getContext(), MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * token过期后关闭友盟推送
     */
    private void disablePush() {
        PushAgent pushAgent = PushAgent.getInstance(this.getApplication());
        // Both push callbacks are empty, so the outcome of disabling push is ignored.
        pushAgent.disable(new IUmengCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(String s, String s1) {

            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing the callback here means a splash stopped before 1.5 s never checks the token.
        handler.removeCallbacks(runnable);
    }

}
