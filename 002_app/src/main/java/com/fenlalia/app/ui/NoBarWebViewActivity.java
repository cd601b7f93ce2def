/*
 * Shows a full-screen WebView with no other chrome, loading the URL passed under
 * Constants.TOKIT_URL, or about:blank when the intent lacks it. The back key walks back through
 * the page history before it closes the screen.
 */
package com.fenlalia.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fenlalia.app.utils.Constants;
import com.fenlalia.core.base.BaseActivity;

public class NoBarWebViewActivity extends BaseActivity {

    private WebView mWebView;

    /**
     * Kept when the intent carries no URL extra.
     */
    private String url = "about:blank";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        setContentView(mWebView);
        Intent intent = getIntent();
        if (intent != null) {
            String uri = intent.getStringExtra(Constants.TOKIT_URL);
            if (uri != null) {
                url = uri;
            }
        }
        mWebView.loadUrl(url);
        WebSettings settings = mWebView.getSettings();
        // 开启 JavaScript 支持
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}
