/*
 * Shows a settings screen with three notification switches: cooking reminders, featured-recipe
 * pushes and activity pushes. Their starting states come from the server, where "1" means on. Each
 * tap sends only the changed flag back to the server. A tap that tries to switch one on while the
 * system blocks this app's notifications is refused. After the server accepts a change, the
 * matching push tag is added or removed, and if the server rejects it the switch is flipped back.
 */
package com.fenlalia.app.ui;

import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.fenlalia.app.R;
import com.fenlalia.app.bean.InformationInfo;
import com.fenlalia.app.manager.NetWorkManager;
import com.fenlalia.app.utils.Constants;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.widget.ToastUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.tag.TagManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared by the three switches. Each switch's tag constant and server key are wired separately in
 * onClick.
 */
public class SubNotifActivity extends BaseActivity implements View.OnClickListener {

    private CheckBox cb_cook;
    private CheckBox cb_choice_msg;
    private CheckBox cb_active;


    /**
     * The listeners are set before the fetch starts. Until the server answers, the switches show
     * their layout defaults and can already be tapped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_notif);
        upScreen("/消息通知页", "消息通知页","");
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.setting_msg);

        cb_cook = (CheckBox) findViewById(R.id.cb_cook);
        cb_choice_msg = (CheckBox) findViewById(R.id.cb_choice_msg);
        cb_active = (CheckBox) findViewById(R.id.cb_active);

        cb_cook.setOnClickListener(this);
        cb_choice_msg.setOnClickListener(this);
        cb_active.setOnClickListener(this);

        // Only a successful reply changes the switches. A failed fetch leaves the defaults in
        // place with no message.
        getMessageNotiData();
    }


    /**
     * The callback decides what happens next; this method only forwards the parameters.
     */
    private void updateMessageNoti(Map<String, String> params, StringCallback httpCallback) {
        NetWorkManager.getInstance().updateMessageNoti(params, httpCallback);
    }

    private void getMessageNotiData() {
        NetWorkManager.getInstance().getMessageNoti(new HttpCallback<InformationInfo>() {
            @Override
            public void onSuccess(InformationInfo info) {
                // Any value other than "1", including null, shows the switch as off.
                cb_cook.setChecked("1".equals(info.cookFinishMsg));
                cb_choice_msg.setChecked("1".equals(info.choiceMsg));
                cb_active.setChecked("1".equals(info.activityMsg));
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }


    /**
     * By the time this runs, the tapped CheckBox has already toggled itself, so isChecked() is the
     * state the user just chose. For example, tapping an unchecked cooking switch sends
     * cookFinishMsg=1.
     */
    @Override
    public void onClick(View view) {
        // A new map is built for each click, so each request carries exactly one key.
        Map<String, String> params = new HashMap<>();
        switch (view.getId()) {
            // Finishes the screen when a view with this id sends its click here. No such listener
            // is set in this class.
            case R.id.iv_back:
                finish();
                break;
            case R.id.cb_cook:
                // The event label ends in the open or closed word, based on the state just chosen.
                upEvent("消息通知页", "开关", "消息通知页-开关-烹饪提示." + (cb_cook.isChecked() ? "开" : "关"),"");
                if (!refusedWhileNotificationsOff(cb_cook)) {
                    params.put("cookFinishMsg", cb_cook.isChecked() ? "1" : "0");
                    updateMessageNoti(params, new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            // The switch is read when the reply arrives, not when it was tapped. A
                            // second tap before the reply changes which tag is applied.
                            if (cb_cook.isChecked())
                                setTag(Constants.COOK_REMIND);
                            else
                                deleteTag(Constants.COOK_REMIND);
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            // Flipping the switch back restores what it showed before the tap,
                            // since the server did not store the change. setChecked does not fire
                            // onClick, so no new request goes out.
                            cb_cook.setChecked(!cb_cook.isChecked());
                        }
                    });
                }
                break;
            case R.id.cb_choice_msg:
                upEvent("消息通知页", "开关", "消息通知页-开关-精选食谱推送." + (cb_choice_msg.isChecked() ? "开" : "关"),"");
                if (!refusedWhileNotificationsOff(cb_choice_msg)) {
                    params.put("choiceMsg", cb_choice_msg.isChecked() ? "1" : "0");
                    updateMessageNoti(params, new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            if (cb_choice_msg.isChecked())
                                setTag(Constants.RECIPE_REMIND);
                            else
                                deleteTag(Constants.RECIPE_REMIND);
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            cb_choice_msg.setChecked(!cb_choice_msg.isChecked());
                        }
                    });
                }
                break;
            case R.id.cb_active:
                upEvent("消息通知页", "开关", "消息通知页-开关-活动推送." + (cb_active.isChecked() ? "开" : "关"),"");
                if (!refusedWhileNotificationsOff(cb_active)) {
                    params.put("activityMsg", cb_active.isChecked() ? "1" : "0");
                    updateMessageNoti(params, new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            if (cb_active.isChecked())
                                setTag(Constants.ACTIVE_REMIND);
                            else
                                deleteTag(Constants.ACTIVE_REMIND);

                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            cb_active.setChecked(!cb_active.isChecked());
                        }
                    });
                }
                break;

        }

    }

    /**
     * Returns true only when system notifications are off and the user tried to turn a switch on.
     * In that case the switch is unchecked again and a toast is shown. Turning a switch off is
     * always let through, even while notifications are blocked.
     */
    private boolean refusedWhileNotificationsOff(CheckBox cb) {
        boolean isOpen = NotificationManagerCompat.from(getApplication()).areNotificationsEnabled();
        if (!isOpen) {
            if (cb.isChecked()) {
                cb.setChecked(false);
                ToastUtils.showToast(SubNotifActivity.this, R.string.notify_enable);
                return true;
            }
        }
        return false;
    }


    /**
     * The result callback is empty, so a failed tag change is ignored. The switch and the server
     * state stay as they are.
     */
    private void setTag(String tag) {
        PushAgent.getInstance(getApplication()).getTagManager().addTags(
                new TagManager.TCallBack() {
                    @Override
                    public void onMessage(boolean b, ITagManager.Result result) {

                    }
                }
                //可以指定多个tag
                , tag);

    }

    /**
     * Same as setTag but removes the tag. Its result is also ignored.
     */
    private void deleteTag(String tag) {
        PushAgent.getInstance(getApplication()).getTagManager().deleteTags(
                new TagManager.TCallBack() {
                    @Override
                    public void onMessage(boolean b, ITagManager.Result result) {

                    }
                }
                //可以指定多个tag
                , tag);
    }

}
