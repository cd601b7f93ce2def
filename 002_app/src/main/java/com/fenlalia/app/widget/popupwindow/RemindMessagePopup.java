/*
 * Shows a confirm-or-acknowledge dialog whose title, button labels and callback payload are all
 * chosen by the integer type given to the constructor. The constructor binds the views and calls
 * updateUI(type) once. For two-button types, that call switches from the single acknowledge button
 * to the cancel/confirm row. Callers set the listener, and where needed childType or value, before
 * the user taps. A tap runs clickCancel or clickTrue, which switch on the same type field to
 * decide whether and with what to call OnClickSubmit, and then the popup dismisses itself.
 */
package com.fenlalia.app.widget.popupwindow;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.widget.listener.OnTouchAlphaClickListener;
import com.fenlalia.core.base.BasePopupWindow;

/**
 * Each TYPE_ constant is a value for the constructor's type argument; a value matching none of
 * them leaves the layout's texts untouched, and no tap ever reaches the listener.
 */
public class RemindMessagePopup extends BasePopupWindow {

    /**
     * 名字重复
     */
    public static final int TYPE_NAME_ISEXIST = 100;
    /**
     * 打电话
     */
    public static final int TYPE_CALL_PHONE = 101;
    /**
     * 解绑账户
     */
    public static final int TYPE_UNBIND = 102;
    /**
     * 退出登录
     */
    public static final int TYPE_LOGOUT = 103;
    /**
     * 清理缓存
     */
    public static final int TYPE_CACHE = 104;
    /**
     * 删除评论
     */
    public static final int TYPE_COMMENT_DELETE = 105;
    /**
     * 举报评论
     */
    public static final int TYPE_COMMENT_REPORT = 106;
    /**
     * 放弃上传作品
     */
    public static final int TYPE_UPLOAD_OPUS = 107;
    /**
     * 取消收货地址
     */
    public static final int TYPE_CANCLE_ADDRESS = 108;
    /**
     * 解绑小米账户
     */
    public static final int TYPE_UNBIND_XIAOMI = 109;
    /**
     * 作品不存在
     */
    public static final int TYPE_OPUS_INVALID = 110;
    /**
     * 食谱不存在
     */
    public static final int TYPE_RECIPE_INVALID = 111;
    /**
     * 取消编辑视频
     */
    public static final int TYPE_EDIT_VIDEO = 112;
    /**
     * 取消与设备的分享
     */
    public static final int TYPE_DEVICE_CANCEL = 113;

    /**
     * 分享错误
     */
    public static final int TYPE_SHARE_ERROR = 114;
    /**
     * 下载app
     */
    public static final int TYPE_DOWNLOAD = 115;
    /**
     * 网络提醒
     */
    public static final int TYPE_REMIND_NETWORK = 116;

    private TextView tv_title;
    private TextView tv_cancel;
    private TextView tv_true;
    private TextView tv_cancel2;
    private TextView tv_content;

    private LinearLayout ll_two;
    private OnClickSubmit onClickSubmit;
    /**
     * Set only in the constructor; updateUI(int), clickCancel and clickTrue all switch on it, so
     * the labels and the callback behaviour always match.
     */
    private int type;
    /**
     * Becomes the callback argument for the unbind, Xiaomi unbind, comment delete and comment
     * report types; if setChildType is never called, the listener receives -1 boxed as an Integer.
     */
    private int childType = -1;
    /**
     * Payload handed to the listener only for TYPE_DEVICE_CANCEL; null until setValue is called.
     */
    private Object value;


    /**
     * The onTouchAlphaClickListener field initializer has already run once super returns, so it is
     * non-null when attached below; all three buttons share it, and updateUI(type) fills in the
     * texts last.
     */
    public RemindMessagePopup(Activity context, int type) {
        super(context, R.layout.popup_remind_message);
        this.tv_title = view.findViewById(R.id.tv_title);
        this.tv_cancel = view.findViewById(R.id.tv_cancel);
        this.tv_true = view.findViewById(R.id.tv_true);
        this.tv_cancel2 = view.findViewById(R.id.tv_cancel2);
        this.ll_two = view.findViewById(R.id.ll_two);
        this.tv_content = view.findViewById(R.id.tv_content);
        tv_cancel.setOnTouchListener(onTouchAlphaClickListener);
        tv_cancel2.setOnTouchListener(onTouchAlphaClickListener);
        tv_true.setOnTouchListener(onTouchAlphaClickListener);
        this.type = type;
        updateUI(type);
    }


    /**
     * Only clickTrue reads this, so it must be set before the confirm tap to have any effect.
     */
    public void setChildType(int childType){
        this.childType = childType;
    }

    /**
     * Read when the confirm button is tapped, not when it is set, so it may be assigned any time
     * before that tap.
     */
    public void setValue(Object value){
        this.value = value;
    }

    /**
     * Acknowledge-only types (name exists, opus or recipe invalid, share error) label tv_cancel
     * alone and keep the visibility the layout gives it. Every other case calls updateUI(false) to
     * show the two-button row, then labels tv_cancel2 and tv_true; for example TYPE_LOGOUT yields
     * the logout title, a cancel button and a confirm button labelled sure.
     */
    private void updateUI(int type) {
        switch (type) {
            case TYPE_NAME_ISEXIST:
                tv_title.setText(R.string.user_name_isexist);
                tv_cancel.setText(R.string.know);
                break;
            case TYPE_CALL_PHONE:
                tv_title.setText(R.string.setting_phone_call_value);
                updateUI(false);
                tv_cancel2.setText(R.string.cancel);
                tv_true.setText(R.string.call);
                break;
            case TYPE_UNBIND:
                tv_title.setText(R.string.setting_cancle_bind_account);
                updateUI(false);
                tv_cancel2.setText(R.string.cancel);
                tv_true.setText(R.string.setting_cancle_bind);
                break;
            case TYPE_LOGOUT:
                tv_title.setText(R.string.setting_logout_remind);
                updateUI(false);
                tv_cancel2.setText(R.string.cancel);
                tv_true.setText(R.string.sure);
                break;
            case TYPE_CACHE:
                tv_title.setText(R.string.clean_cache_pop);
                updateUI(false);
                tv_cancel2.setText(R.string.cancel);
                tv_true.setText(R.string.quick_clean);
                break;
            case TYPE_COMMENT_DELETE:
                tv_title.setText(R.string.comment_delete);
                updateUI(false);
                tv_cancel2.setText(R.string.cancel);
                tv_true.setText(R.string.delete);
                break;
            case TYPE_COMMENT_REPORT:
                tv_title.setText(R.string.comment_report);
                updateUI(false);
                tv_cancel2.setText(R.string.cancel);
                tv_true.setText(R.string.report);
                break;
            case TYPE_UPLOAD_OPUS:
                tv_title.setText(R.string.give_up_upload_opus);
                updateUI(false);
                tv_cancel2.setText(R.string.cancel);
                tv_true.setText(R.string.give_up);
                break;
            case TYPE_CANCLE_ADDRESS:
                tv_title.setText(R.string.confirm_cancle_address);
                updateUI(false);
                tv_cancel2.setText(R.string.cancel);
                tv_true.setText(R.string.give_up);
                break;
            case TYPE_UNBIND_XIAOMI:
                tv_title.setText(R.string.setting_cancle_bind_account_xiao);
                updateUI(false);
                tv_cancel2.setText(R.string.cancel);
                tv_true.setText(R.string.setting_cancle_bind_xiao);
                break;
            case TYPE_OPUS_INVALID:
                tv_title.setText(R.string.opus_invalid);
                tv_cancel.setText(R.string.know);
                break;
            case TYPE_RECIPE_INVALID:
                tv_title.setText(R.string.recipe_invalid);
                tv_cancel.setText(R.string.know);
                break;
            case TYPE_EDIT_VIDEO:
                tv_title.setText(R.string.cancle_edit_video);
                updateUI(false);
                tv_cancel2.setText(R.string.cancel);
                tv_true.setText(R.string.give_up);
                break;
            case TYPE_DEVICE_CANCEL:
                tv_title.setText(R.string.device_cancel_share);
                updateUI(false);
                tv_cancel2.setText(R.string.cancel);
                tv_true.setText(R.string.cancel_share);
                break;
            case TYPE_SHARE_ERROR:
                tv_title.setText(R.string.share_error);
                tv_cancel.setText(R.string.know);
                // Share error is the only type that fills and shows the extra content line; other
                // types leave tv_content as the layout has it.
                tv_content.setText(R.string.other_not_xiao_mi);
                tv_content.setVisibility(View.VISIBLE);
                break;
            case TYPE_DOWNLOAD:
                tv_title.setText(R.string.app_download_tip);
                updateUI(false);
                tv_cancel2.setText(R.string.cancel);
                tv_true.setText(R.string.sure);
                break;
            case TYPE_REMIND_NETWORK:
                tv_title.setText(R.string.network_remind_tips);
                updateUI(false);
                tv_cancel2.setText(R.string.cancel);
                tv_true.setText(R.string.sure);
                break;
            default:
                break;
        }
    }

    /**
     * true shows only tv_cancel and hides the ll_two row; false does the opposite, so exactly one
     * of the two button sets is visible after the call.
     */
    private void updateUI(boolean isRemind) {
        if (isRemind) {
            ll_two.setVisibility(View.GONE);
            tv_cancel.setVisibility(View.VISIBLE);
        } else {
            ll_two.setVisibility(View.VISIBLE);
            tv_cancel.setVisibility(View.GONE);
        }
    }

    /**
     * tv_cancel2, the cancel inside the two-button row, closes without any callback. tv_cancel and
     * tv_true run their handler first and dismiss afterwards, so the listener runs before the
     * popup closes.
     */
    OnTouchAlphaClickListener onTouchAlphaClickListener = new OnTouchAlphaClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancel:
                    clickCancel();
                    dismiss();
                    break;
                case R.id.tv_cancel2:
                    dismiss();
                    break;
                case R.id.tv_true:
                    clickTrue();
                    dismiss();
                    break;
            }
        }
    };

    /**
     * On acknowledge, only the opus-invalid and recipe-invalid types notify, both passing null; a
     * missing listener is tolerated here.
     */
    private void clickCancel() {
        if (onClickSubmit != null) {
            switch (type) {
                case TYPE_OPUS_INVALID:
                    onClickSubmit.onClick(null);
                    break;
                case TYPE_RECIPE_INVALID:
                    onClickSubmit.onClick(null);
                    break;
            }
        }
    }

    /**
     * The payload is childType for unbind, Xiaomi unbind, comment delete and comment report, value
     * for device cancel, and null for the other listed types. The name-exists, opus-invalid,
     * recipe-invalid and share-error types have no case and send nothing. For every type that has
     * a case, setOnClickSubmit must have been called, because the listener is called directly
     * here.
     */
    private void clickTrue() {
        switch (type) {
            case TYPE_CALL_PHONE:
                onClickSubmit.onClick(null);
                break;
            case TYPE_UNBIND:
                onClickSubmit.onClick(childType);
                break;
            case TYPE_CANCLE_ADDRESS:
                onClickSubmit.onClick(null);
                break;
            case TYPE_LOGOUT:
                onClickSubmit.onClick(null);
                break;
            case TYPE_CACHE:
                onClickSubmit.onClick(null);
                break;
            case TYPE_COMMENT_DELETE:
                onClickSubmit.onClick(childType);
                break;
            case TYPE_COMMENT_REPORT:
                onClickSubmit.onClick(childType);
                break;
            case TYPE_UPLOAD_OPUS:
                onClickSubmit.onClick(null);
                break;
            case TYPE_UNBIND_XIAOMI:
                onClickSubmit.onClick(childType);
                break;
            case TYPE_EDIT_VIDEO:
                onClickSubmit.onClick(null);
                break;
            case TYPE_DEVICE_CANCEL:
                onClickSubmit.onClick(value);
                break;
            case TYPE_DOWNLOAD:
                onClickSubmit.onClick(null);
                break;
            case TYPE_REMIND_NETWORK:
                onClickSubmit.onClick(null);
                break;
        }
    }


    /**
     * Replaces any earlier listener; the one listener serves both the cancel and the confirm
     * paths.
     */
    public void setOnClickSubmit(OnClickSubmit onClickSubmit) {
        this.onClickSubmit = onClickSubmit;
    }

    /**
     * Receives the type-dependent payload chosen in clickTrue or clickCancel: null, an Integer, or
     * the object given to setValue.
     */
    public interface OnClickSubmit {
        void onClick(Object o);
    }
}
