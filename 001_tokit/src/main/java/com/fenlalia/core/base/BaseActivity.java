package com.fenlalia.core.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.utils.StatusBarUtil;

/**
 * Base of the screens: status bar setup, analytics helpers, back presses handed to the visible
 * BaseFragment first, and registration with CloseAllManager while the activity lives.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * True between onResume and onPause, when the window can host a popup.
     */
    protected boolean isCanShowPopupWindow;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置系统状态栏
        StatusBarUtil.setStatusBarTranslucent(this, false);
        CloseAllManager.addActivity(this);
    }

    /**
     * A content view must be set before onStart; the content root then keeps clear of the status
     * bar.
     */
    @Override
    protected void onStart() {
        super.onStart();
        //让内容根布局适配系统窗口（状态栏）
        View root = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        if (root != null) {
            root.setFitsSystemWindows(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isCanShowPopupWindow = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isCanShowPopupWindow = false;
    }

    @Override
    protected void onDestroy() {
        CloseAllManager.removeActivity(this);
        super.onDestroy();
    }

    protected void upScreen(String screen, String title, String data) {
        TokitManager.getPiwikManager().screen(screen, title, data);
    }

    protected void upEvent(String category, String action, String name, String data) {
        TokitManager.getPiwikManager().event(category, action, name, data);
    }

    protected void upSearch(String keyword, String category) {
        TokitManager.getPiwikManager().search(keyword, category);
    }

    protected void setPadding() {
    }

    @Override
    public void onBackPressed() {
        // The default back action runs only when no visible fragment consumed the press.
        if (!BackHandlerHelper.handleBackPress(this)) {
            super.onBackPressed();
        }
    }

    /**
     * The activity itself, so it can start activities and show dialogs.
     */
    protected Context getContext() {
        return this;
    }

    public <T extends View> T getView(int id) {
        return findViewById(id);
    }
}
