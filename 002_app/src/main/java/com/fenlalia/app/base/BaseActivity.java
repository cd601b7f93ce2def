/*
 * Base activity for the app's screens. onCreate makes the status bar translucent, and onStart then
 * makes the content root fit system windows so that content is not drawn under the bar. Back
 * presses go first to BackHandlerHelper. Subclasses get helpers that pass screen and event reports
 * to the manager returned by TokitManager.getPiwikManager().
 */
package com.fenlalia.app.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BackHandlerHelper;
import com.fenlalia.core.utils.StatusBarUtil;

/**
 * activity基类
 */
public class BaseActivity extends AppCompatActivity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置系统状态栏
        StatusBarUtil.setStatusBarTranslucent(this, false);
    }

    protected void upScreen(String screen, String title, String data) {
        TokitManager.getPiwikManager().screen(screen, title, data);
    }

    protected void upEvent(String category, String action, String name, String data) {
        TokitManager.getPiwikManager().event(category, action, name, data);
    }


    @Override
    protected void onStart() {
        super.onStart();
        //让内容根布局适配系统窗口（状态栏）
        ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).setFitsSystemWindows(true);
    }

    protected void setPadding() {
    }


    @Override
    public void onBackPressed() {
        // The default back behaviour runs only when no handler consumed the press.
        if (!BackHandlerHelper.handleBackPress(this)) {
            super.onBackPressed();
        }
    }

    protected Context getContext() {
        return getApplicationContext();
    }
}
