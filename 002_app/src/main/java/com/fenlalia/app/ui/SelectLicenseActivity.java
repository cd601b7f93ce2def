/*
 * Shows the license choices: back and cancel close the page, and the terms and privacy rows open
 * WebViewActivity with a fixed page address and a localized title in the extras.
 */
package com.fenlalia.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.utils.Constants;
import com.fenlalia.core.base.BaseActivity;

/**
 * function：协议选择页面
 */

public class SelectLicenseActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_license);
        TextView textView = (TextView) getView(R.id.tv_title);
        textView.setText(R.string.setting_license);
    }

    /**
     * Back and cancel return before startActivity; the document rows fill in the address, title
     * and WebViewActivity target first.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                return;
            case R.id.tv_btn_cancel:
                finish();
                return;
            case R.id.ll_terms:
                // Each row passes its own page address and title under the Constants keys.
                intent.putExtra(Constants.TOKIT_URL, "https://img.docs.example/subject/832bf9c406b1407c9f22f620c64ae5f2.html");
                intent.putExtra(Constants.TOKIT_URL_TITLE, getResources().getString(R.string.setting_terms));
                intent.setClass(getContext(), WebViewActivity.class);
                break;
            case R.id.ll_privacy:
                intent.putExtra(Constants.TOKIT_URL, "https://img.docs.example/subject/36ebf36adb764307bd20e42cef825040.html");
                intent.putExtra(Constants.TOKIT_URL_TITLE, getResources().getString(R.string.setting_privacy));
                intent.setClass(getContext(), WebViewActivity.class);
                break;
            default:
                break;
        }
        startActivity(intent);
    }
}
