/*
 * Shows one system message with its content and time, taken from a SystemMessageInfo passed in the
 * launching Intent. On every start it refetches the full message by id and redraws the view from
 * the reply. When the message is a prize notice, it also shows the activity name and one of three
 * states: an expiry notice, a prompt to add an address, or the saved address with a confirm button
 * or an already-confirmed label. Confirming the address posts to the server and then refetches, so
 * the view always reflects the server's reply.
 */
package com.fenlalia.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.bean.AddressInfo;
import com.fenlalia.app.bean.SystemMessageInfo;
import com.fenlalia.app.manager.NetWorkManager;
import com.fenlalia.app.utils.LogUtil;
import com.fenlalia.app.utils.Utils;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.widget.LoadingView;

public class SystemMessageDetail extends BaseActivity implements View.OnClickListener {

    /**
     * Begins as the Intent extra, whose title and id are read. Each successful fetch replaces it
     * with the server copy, which the rl_address click check then uses.
     */
    private SystemMessageInfo systemMessageInfo;
    private TextView tv_title;
    private TextView tv_content;
    private TextView tv_time;
    private TextView tv_join;
    private TextView tv_action_title;
    private LinearLayout ll_add_address;
    private LinearLayout ll_confirm_address;
    private TextView tv_prize_timeout;
    private TextView tv_add_address;
    private TextView tv_confirm_time;
    private TextView tv_user_name;
    private TextView tv_user_moble;
    private TextView tv_address_name;
    private TextView tv_confirm_time2;
    private TextView tv_confirm;
    private LoadingView mLoadingView;
    private RelativeLayout rl_address;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message_detail);
        // If the "system_message" extra is missing, this is null and initView fails when it reads
        // the title.
        systemMessageInfo = getIntent().getParcelableExtra("system_message");
        initView();

    }

    /**
     * onStart runs again when the user comes back from AddAddressActivity. Fetching here means a
     * newly added address shows up without any result callback.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mLoadingView.setLoading(View.VISIBLE);
        getSysDetail();
    }

    /**
     * Only rl_address gets its click listener here. The add-address and confirm views get theirs
     * later, once the state that shows them is known.
     */
    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(systemMessageInfo.title);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_join = (TextView) findViewById(R.id.tv_join);
        tv_action_title = (TextView) findViewById(R.id.tv_action_title);

        ll_add_address = (LinearLayout) findViewById(R.id.ll_add_address);
        ll_confirm_address = (LinearLayout) findViewById(R.id.ll_confirm_address);
        tv_prize_timeout = (TextView) findViewById(R.id.tv_prize_timeout);
        tv_add_address = (TextView) findViewById(R.id.tv_add_address);
        tv_confirm_time = (TextView) findViewById(R.id.tv_confirm_time);

        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tv_user_moble = (TextView) findViewById(R.id.tv_user_moble);
        tv_address_name = (TextView) findViewById(R.id.tv_address_name);
        tv_confirm_time2 = (TextView) findViewById(R.id.tv_confirm_time2);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        rl_address = (RelativeLayout) findViewById(R.id.rl_address);
        rl_address.setOnClickListener(this);
    }

    private void getSysDetail() {

        // Uses the id of the current message. Before the first reply, that is the id from the
        // Intent.
        NetWorkManager.getInstance().getSysDetail(systemMessageInfo.id, new HttpCallback<SystemMessageInfo>() {

            @Override
            public void onSuccess(SystemMessageInfo info) {
                systemMessageInfo = info;
                mLoadingView.hide();
                updateData(info);
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure the loader hides and the views keep whatever they showed before, such
                // as the Intent title with empty content.
                mLoadingView.hide();
            }
        });

    }

    private void updateData(SystemMessageInfo info) {
        // Only prizeType "1" turns on the prize views. For other types, the join label, action
        // title and address sections are never set visible here, so they keep their layout
        // visibility.
        if ("1".equals(info.prizeType)) {
            tv_join.setVisibility(View.VISIBLE);
            tv_action_title.setVisibility(View.VISIBLE);
            tv_action_title.setText(info.activityName);
            updateAddress(info);
        }
        tv_content.setText(info.content);
        tv_time.setText(Utils.showDate(info.createTime));
    }

    private void updateAddress(SystemMessageInfo info) {
        // All three sections are hidden first, so a refetch that moves from one state to another
        // never leaves two showing at once.
        ll_confirm_address.setVisibility(View.GONE);
        ll_add_address.setVisibility(View.GONE);
        tv_prize_timeout.setVisibility(View.GONE);
        LogUtil.e("  currentTimeMillis  :: " + System.currentTimeMillis()
                + "   Utils.stringToDate(info.endTime)  :: " + Utils.stringToDate(info.endTime));
        // Once the current time is past the prize end time, only the expiry notice shows and no
        // address UI appears.
        if (System.currentTimeMillis() > Utils.stringToDate(info.endTime)) {
            tv_prize_timeout.setVisibility(View.VISIBLE);
        } else {
            showAddress(info);
        }
    }

    private void showAddress(SystemMessageInfo info) {
        // Inserts the end date, formatted as yyyy.MM.dd, into the confirm-address string resource.
        // The add-address prompt and the unconfirmed state both show this text.
        String format = String.format(getResources().getString(R.string.confirm_address), Utils.showDate(info.endTime, "yyyy.MM.dd"));
        AddressInfo receiveAddress = info.receiveAddress;
        // hasAddress must be "1" and an address object must be present; if either is missing, the
        // add-address prompt is shown instead.
        if ("1".equals(info.hasAddress) && receiveAddress != null) {
            ll_confirm_address.setVisibility(View.VISIBLE);
            tv_user_name.setText(receiveAddress.recipientsName);
            tv_user_moble.setText(receiveAddress.mobile);
            tv_address_name.setText(receiveAddress.sendArea + "  " + receiveAddress.detailedAddress);
            showConfirmState(info, format);
        } else {
            ll_add_address.setVisibility(View.VISIBLE);
            tv_confirm_time.setText(format);
            tv_add_address.setOnClickListener(this);
        }
    }

    private void showConfirmState(SystemMessageInfo info, String format) {
        // confirm "1" hides the button and shows the fixed already-confirmed text in place of the
        // deadline.
        if ("1".equals(info.confirm)) {
            tv_confirm.setVisibility(View.GONE);
            tv_confirm_time2.setText(R.string.already_confirm);
        } else {
            tv_confirm_time2.setText(format);
            tv_confirm.setVisibility(View.VISIBLE);
            tv_confirm.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_confirm:
                sysAddressConfim();
                break;
            case R.id.tv_add_address:
                startAddAddressActivity();
                break;
            // Once the server marks the address as confirmed, tapping the address row does
            // nothing. Until then it opens the address editor.
            case R.id.rl_address:
                if (!"1".equals(systemMessageInfo.confirm)) {
                    startAddAddressActivity();
                }
                break;
        }
    }

    private void startAddAddressActivity() {
        startActivity(new Intent(getContext(), AddAddressActivity.class));
    }

    /**
     * The loader stays visible on success, because getSysDetail hides it when the refetch
     * finishes.
     */
    private void sysAddressConfim() {
        mLoadingView.setLoading(View.VISIBLE);
        NetWorkManager.getInstance().sysAddressTrue(systemMessageInfo.id, new HttpCallback<String>() {

            @Override
            public void onSuccess(String result) {
                getSysDetail();
            }

            @Override
            public void onFailure(int code, String msg) {
                mLoadingView.hide();
            }
        });
    }

}
