/*
 * Loads a page into a full-screen WebView with JavaScript and the app cache enabled. The address
 * and title come from the TOKIT_URL and TOKIT_URL_TITLE string extras. When an extra is absent,
 * the activity falls back to "about:blank" and the app name. The back key walks the WebView's
 * history before leaving the activity.
 */
package com.fenlalia.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.utils.Constants;
import com.fenlalia.core.base.BaseActivity;

public class WebViewActivity extends BaseActivity implements View.OnClickListener{

    private WebView mWebView;
    /**
     * Default page used when no TOKIT_URL extra is supplied.
     */
    private String url = "about:blank";
    private String title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        mWebView = (WebView) findViewById(R.id.webview);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        Intent intent = getIntent();
        title = getResources().getString(R.string.app_name);
        if (intent != null) {
            // keep the defaults when the extras are missing
            String uri = intent.getStringExtra(Constants.TOKIT_URL);
            if (uri != null) {
                url = uri;
            }
            String uriTitle = intent.getStringExtra(Constants.TOKIT_URL_TITLE);
            if (uriTitle != null) {
                title = uriTitle;
            }
        }

        mWebView.loadUrl(url);
        tv_title.setText(title);
        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);

        mWebSettings.setAppCacheEnabled(true);
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    /**
     * Back steps through the WebView's history first; for example, after following two links, two
     * presses go back to the first page and a third is passed to the activity. Other keys are
     * passed on unchanged.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isBack;
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            isBack = true;
        } else {
            isBack = super.onKeyDown(keyCode, event);
        }
        return isBack;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }
}
