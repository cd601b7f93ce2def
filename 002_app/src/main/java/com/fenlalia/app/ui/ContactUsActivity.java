/*
 * Contact page with phone, WeChat, mail and two web links. Tapping the number shows a confirm
 * popup; submitting it checks the CALL_PHONE permission and then dials the text of tv_call
 * directly. Tapping the WeChat line copies its text to the clipboard. Mail opens an email composer
 * only if some app can handle it, and the terms and privacy links open WebViewActivity with a URL
 * and a title.
 */
package com.fenlalia.app.ui;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.utils.Constants;
import com.fenlalia.app.utils.PermissionUtils;
import com.fenlalia.app.widget.popupwindow.RemindMessagePopup;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.widget.ToastUtils;
import com.yanzhenjie.permission.Action;

import java.util.List;

public class ContactUsActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_call;
    private TextView tv_wechat;
    private TextView tv_mail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.setting_telephony);
        tv_call = findViewById(R.id.tv_call);
        tv_call.setOnClickListener(this);
        tv_wechat = findViewById(R.id.tv_wechat);
        tv_wechat.setOnClickListener(this);
        tv_mail = findViewById(R.id.tv_mail);
        tv_mail.setOnClickListener(this);
    }

    private void showRemind(View view) {
        // Submitting the popup starts the permission check and then dismisses the popup;
        // cancelling it never reaches the dialer.
        final RemindMessagePopup remindMessagePopup = new RemindMessagePopup(this, RemindMessagePopup.TYPE_CALL_PHONE);
        remindMessagePopup.showAtLocation(view);
        remindMessagePopup.setOnClickSubmit(new RemindMessagePopup.OnClickSubmit() {
            @Override
            public void onClick(Object s) {
                requestPermission();
                remindMessagePopup.dismiss();
            }
        });
    }


    private void requestPermission() {
        // The dial happens inside the Action passed to checkPermission, so the number is read from
        // tv_call only at that moment.
        PermissionUtils.checkPermission(this, Manifest.permission.CALL_PHONE, new Action<List<String>>() {
            @Override
            public void onAction(List<String> data) {
                callPhone(tv_call.getText().toString().trim());
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Request code 100 dials the same number when the first result is granted; any other
            // code is ignored.
            case 100:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    callPhone(tv_call.getText().toString().trim());
                }
                break;
            default:
                break;
        }

    }

    /**
     * ACTION_CALL with a tel: URI places the call at once instead of opening the dialer, and it
     * needs CALL_PHONE.
     */
    public void callPhone(String phoneNum) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        startActivity(intent);
    }

    public void sendMail() {
        // ACTION_SENDTO with a mailto: URI limits the choice to email apps; the recipient goes in
        // EXTRA_EMAIL as a one-element array.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        String[] email = {"support@contact.example"};
        intent.putExtra(Intent.EXTRA_EMAIL, email);
        // Without this check startActivity would throw when no email app exists; the no_email_app
        // toast is shown instead.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            ToastUtils.showToast(this, R.string.no_email_app);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_wechat:
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip holds the trimmed WeChat text under the label "weChat", replacing
                // whatever the clipboard held.
                ClipData clipData = ClipData.newPlainText("weChat", tv_wechat.getText().toString().trim());
                cm.setPrimaryClip(clipData);
                ToastUtils.showToast(this, getResources().getString(R.string.weChat_copy));
                break;
            case R.id.tv_mail:
                sendMail();
                break;
            case R.id.tv_call:
                showRemind(view);
                break;
            case R.id.tv_user_protocol:
                startWebActivity("https://static.example/subject/832bf9c406b1407c9f22f620c64ae5f2.html", R.string.setting_terms);
                break;
            case R.id.tv_privacy_agreement:
                startWebActivity("https://static.example/subject/36ebf36adb764307bd20e42cef825040.html", R.string.setting_privacy);
                break;
        }
    }

    /**
     * WebViewActivity reads the page address from TOKIT_URL and the resolved title string from
     * TOKIT_URL_TITLE.
     */
    private void startWebActivity(String url, int titleRes) {
        Intent intent = new Intent();
        intent.putExtra(Constants.TOKIT_URL, url);
        intent.putExtra(Constants.TOKIT_URL_TITLE, getResources().getString(titleRes));
        intent.setClass(getContext(), WebViewActivity.class);
        startActivity(intent);
    }
}
