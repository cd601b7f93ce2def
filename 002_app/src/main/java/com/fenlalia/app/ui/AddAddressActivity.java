/*
 * Lets the user enter or edit a receiving address. The saved address is fetched at start and
 * filled in, and the submit button stays grey and disabled until all four fields hold non-blank
 * text. The region field is filled by picking from AddressPopup. The phone number is checked with
 * Utils.isMobile before the address is sent, and a successful save shows a toast and closes the
 * screen. The back key asks for confirmation before leaving.
 */
package com.fenlalia.app.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlalia.app.BuglyTinkerApplicarion;
import com.fenlalia.app.R;
import com.fenlalia.app.bean.AddressInfo;
import com.fenlalia.app.manager.NetWorkManager;
import com.fenlalia.app.utils.Utils;
import com.fenlalia.app.widget.listener.OnItemClickListener;
import com.fenlalia.app.widget.popupwindow.AddressPopup;
import com.fenlalia.app.widget.popupwindow.RemindMessagePopup;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.widget.ToastUtils;

public class AddAddressActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_address_people, et_address_phone, et_all_address;
    private TextView tv_title;
    private TextView tv_btn_finish, et_address;
    private LinearLayout ll_address;
    /**
     * Holds the last fetched address; submitting reads the text fields, not this object.
     */
    private AddressInfo addressInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_adress);
        initView();
        initData();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_btn_finish = (TextView) findViewById(R.id.tv_btn_finish);
        tv_btn_finish.setVisibility(View.VISIBLE);
        et_address_people = (EditText) findViewById(R.id.et_address_people);
        et_address_phone = (EditText) findViewById(R.id.et_address_phone);
        et_address = (TextView) findViewById(R.id.et_address);
        ll_address = (LinearLayout) findViewById(R.id.ll_address);
        et_all_address = (EditText) findViewById(R.id.et_all_address);
        //添加监听事件
        et_address_people.addTextChangedListener(textWatcher);
        // All four fields share one watcher, so any edit, including text set from code, re-checks
        // the submit button.
        et_address_phone.addTextChangedListener(textWatcher);
        et_address.addTextChangedListener(textWatcher);
        et_all_address.addTextChangedListener(textWatcher);
        ll_address.setOnClickListener(this);
    }

    private void initData() {
        getAddress();
        tv_title.setText(R.string.receiving_address);
        tv_btn_finish.setText(R.string.submit);
        // Uses the same grey as an incomplete form in updateSubmitUI; the enabled state itself
        // changes only in updateSubmitUI.
        tv_btn_finish.setTextColor(getResources().getColor(R.color.color_1c1f1c_40));
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            updateSubmitUI();
        }
    };

    /**
     * 判断信息是否填写完整
     */
    private void updateSubmitUI() {
        boolean isPeople = false;
        boolean isPhone = false;
        boolean isAddress = false;
        boolean isAllAddress = false;
        // A field counts as filled only if it holds something besides whitespace, so a field of
        // spaces keeps submit disabled.
        if (et_address_people.getText().toString().trim().length() > 0) {
            isPeople = true;
        }
        if (et_address_phone.getText().toString().trim().length() > 0) {
            isPhone = true;
        }
        if (et_address.getText().toString().trim().length() > 0) {
            isAddress = true;

        }
        if (et_all_address.getText().toString().trim().length() > 0) {
            isAllAddress = true;
        }
        if (isPeople && isPhone && isAddress && isAllAddress) {
            // Orange and enabled only when all four checks pass; any blank field switches back to
            // grey and disabled.
            tv_btn_finish.setTextColor(getResources().getColor(R.color.color_ff4a1a));
            tv_btn_finish.setEnabled(true);
        } else {
            tv_btn_finish.setTextColor(getResources().getColor(R.color.color_1c1f1c_40));
            tv_btn_finish.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                showPopup();
                break;
            case R.id.ll_address:
                // Each tap builds a new popup. The picked value is written into the region field,
                // which also fires the watcher.
                AddressPopup addressPopup = new AddressPopup(this);
                addressPopup.showAtLocation(ll_address);
                addressPopup.setOnItemClickListener(new OnItemClickListener<String>() {
                    @Override
                    public void onSuccess(String s) {
                        et_address.setText(s);
                    }
                });
                break;
            case R.id.tv_btn_finish:
                addAddress();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and sent to the confirmation popup. Its confirm calls
        // onBackPressed directly, which does not come back through onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showPopup();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showPopup() {
        RemindMessagePopup remindMessagePopup = new RemindMessagePopup(this, RemindMessagePopup.TYPE_CANCLE_ADDRESS);
        remindMessagePopup.showAtLocation(et_address_people);
        remindMessagePopup.setOnClickSubmit(new RemindMessagePopup.OnClickSubmit() {
            @Override
            public void onClick(Object o) {
                onBackPressed();
            }
        });
    }

    /**
     * 提交地址
     */
    private void addAddress() {
        // Values are trimmed before the phone check and the request, so surrounding spaces are
        // never sent.
        String userName = et_address_people.getText().toString().trim();
        String userPhone = et_address_phone.getText().toString().trim();
        String area = et_address.getText().toString().trim();
        String detailedAddress = et_all_address.getText().toString().trim();
        //判断手机号是否正确
        if (!Utils.isMobile(userPhone)) {
            ToastUtils.showToast(this, R.string.check_moble_true);
        } else {
            NetWorkManager.getInstance().addAddress(userName, userPhone, area, detailedAddress, new HttpCallback<String>() {
                @Override
                public void onSuccess(String msg) {
                    // The toast uses the application context because finish() runs right after it.
                    ToastUtils.showToast(BuglyTinkerApplicarion.context, R.string.toast_address_keep);
                    finish();
                }

                @Override
                public void onFailure(int code, String msg) {
                    // Shows the server's message and keeps the form open so the user can retry.
                    ToastUtils.showToast(AddAddressActivity.this, msg);
                }
            });
        }
    }

    /**
     * 获取地址
     */
    private void getAddress() {
        NetWorkManager.getInstance().getAddress(new HttpCallback<AddressInfo>() {
            @Override
            public void onSuccess(AddressInfo addressInfo) {
                // A null result leaves the form empty. Otherwise all four fields are filled, the
                // cursor is placed after the name, and the button is re-checked once all fields
                // are set.
                if (addressInfo != null) {
                    AddAddressActivity.this.addressInfo = addressInfo;
                    et_address_people.setText(addressInfo.recipientsName);
                    et_address_people.setSelection(addressInfo.recipientsName.length());
                    et_address_phone.setText(addressInfo.mobile);
                    et_address.setText(addressInfo.sendArea);
                    et_all_address.setText(addressInfo.detailedAddress);
                    updateSubmitUI();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.showToast(AddAddressActivity.this, msg);
            }
        });
    }


}
