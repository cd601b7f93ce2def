/*
 * Lets the user pick a feed duration on a SeekBar that runs from a minimum to a maximum, with
 * close, not-now and confirm actions and a toggle that shows or hides a cooking-process image. The
 * bar's progress is an offset from the minimum, so the listener adds mMinDuration back before
 * showing the result. setInfo fills in the range, labels and starting value after construction.
 * Confirm hands the current duration to the listener and not-now calls onTempNotSetting, and both
 * then dismiss, as close does.
 */
package tokit.epcooker.widget.popup;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlalia.core.base.BasePopupWindow;

import tokit.epcooker.R;

public class FeedPopupWindow extends BasePopupWindow {
    private OnFeedPopupWindowListener mListener;

    private SeekBar seekBar;
    private TextView maxTime,minTime;
    private TextView tvHoldPressMessage;
    private TextView tvFrom,tvAfter;
    private ImageView ivCookingProcess,ivDropDown;
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // With a minimum of 5 and progress 10, the duration becomes 15. This also runs when
            // setInfo moves the progress.
            mFeedDuration = mMinDuration + progress;
            tvHoldPressMessage.setText(String.valueOf(mFeedDuration));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_close) {
                dismiss();
            } else if (id == R.id.tv_temp_not_setting) {
                if (mListener != null) {
                    mListener.onTempNotSetting();
                }
                dismiss();
            } else if (id == R.id.tv_confirm) {
                if (mListener != null) {
                    mListener.onConfirmClick(mFeedDuration);
                }
                dismiss();
            } else if (id == R.id.iv_drop_down) {
                // The arrow follows the image: drop-up while the image is shown, drop-down while
                // it is hidden.
                if (ivCookingProcess.getVisibility() == View.VISIBLE) {
                    ivDropDown.setImageResource(R.drawable.epc_ic_drop_down);
                    ivCookingProcess.setVisibility(View.GONE);
                } else {
                    ivDropDown.setImageResource(R.drawable.epc_ic_drop_up);
                    ivCookingProcess.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    private int mFeedDuration = 0;//喂养时长
    private int mMinDuration = 0;//最小喂养时长
    private int mMaxDuration = 100;//最大喂养时长

    public FeedPopupWindow(Activity activity) {
        super(activity, R.layout.epc_layout_feed);

        initView();
    }

    private void initView() {
        ImageView ivClose = (ImageView) view.findViewById(R.id.iv_close);
        TextView tvTempNotSetting = (TextView) view.findViewById(R.id.tv_temp_not_setting);
        TextView tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
        tvHoldPressMessage =  (TextView) view.findViewById(R.id.tv_hold_press_message);
        seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        maxTime = (TextView) view.findViewById(R.id.max_time);
        minTime = (TextView) view.findViewById(R.id.min_time);
        tvFrom = (TextView) view.findViewById(R.id.tv_from);
        tvAfter = (TextView) view.findViewById(R.id.tv_after);
        ivCookingProcess = (ImageView) view.findViewById(R.id.iv_cooking_process);
        ivDropDown = (ImageView) view.findViewById(R.id.iv_drop_down);

        // Before setInfo, the bar keeps its default range and shows 0; with mMinDuration at 0,
        // progress equals the duration.
        tvHoldPressMessage.setText(String.valueOf(mFeedDuration));
        seekBar.setProgress(mFeedDuration);

        ivClose.setOnClickListener(onClickListener);
        tvTempNotSetting.setOnClickListener(onClickListener);
        tvConfirm.setOnClickListener(onClickListener);
        ivDropDown.setOnClickListener(onClickListener);

        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }

    public void setOnFeedPopupWindowListener(OnFeedPopupWindowListener listener) {
        mListener = listener;
    }

    /**
     * With duration 5, min 1 and max 10, the bar gets max 9 and progress 4. The label and
     * mFeedDuration are set directly because setProgress reports a change only when the progress
     * actually moves.
     */
    public void setInfo(int duration, int minDuration, int maxDuration) {
        mFeedDuration = duration;
        mMinDuration = minDuration;
        mMaxDuration = maxDuration;

        tvFrom.setText(activity.getString(R.string.epc_hold_press));
        tvAfter.setText(activity.getString(R.string.epc_ready_feed_after_a_few_minute));

        tvHoldPressMessage.setText(String.valueOf(mFeedDuration));
        minTime.setText(String.valueOf(mMinDuration));
        maxTime.setText(String.valueOf(mMaxDuration));

        // setMax comes first so the new progress is not clamped to the old maximum.
        seekBar.setMax(mMaxDuration - mMinDuration);
        seekBar.setProgress(duration - minDuration);
    }

    /**
     * Anchors the popup to the activity's content root through the base class and returns this for
     * chaining.
     */
    public FeedPopupWindow show(Activity activity){
        showAtLocation(activity.findViewById(android.R.id.content));
        return this;
    }



    /**
     * Close reports nothing; only these two actions reach the listener.
     */
    public interface OnFeedPopupWindowListener {

        void onConfirmClick(int duration);

        void onTempNotSetting();//暂不设置
    }
}
