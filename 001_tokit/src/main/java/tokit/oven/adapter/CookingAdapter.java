/*
 * Shows each step of an oven cooking program as a card and restyles all cards from the oven status
 * given to setStatus. Binding resets each recycled card, fills temperatures and fan icons from the
 * step's mode codes, and then dims or marks cards by pause, preheat, cooling and cooking states.
 * One CookingTimer counts down live, only on the card that is both the running phase and the
 * selected step. The other cards show static times. setStatus also tracks phase changes and
 * reports them to the OnNextStep listener, while setSelectStep decides which card may run the live
 * timer.
 */
package tokit.oven.adapter;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.iot.status.OvenCookStatus;
import com.fenlalia.core.utils.Utils;

import tokit.net.bean.OvenFunctionStep;
import tokit.oven.R;

public class CookingAdapter extends BaseAdapter<OvenFunctionStep> {
    /**
     * Starts with an empty status so cards bound before the first setStatus call do not hit a null
     * status.
     */
    private OvenCookStatus status = new OvenCookStatus("", "");
    /**
     * selectStep is the card the caller has chosen; cookingStep is the last phase seen from the
     * device.
     */
    private int selectStep = 0;
    private int cookingStep = 0;
    /**
     * Set while binding a paused program's editable cards and cleared once the device reports
     * running; read through isEdit().
     */
    private boolean isEdit = false;
    private CookingTimer cookingTimer;
    private OnNextStep onNextStep;

    @Override
    public BaseViewHolder onCreateView(ViewGroup parent, int viewType) {

        BaseViewHolder holder = BaseViewHolder.create(parent, R.layout.oven_recycle_item_cooking_run);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        Context context = parent.getContext();
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // Cards are the screen width minus 42dp, so on a 1080px screen at 3x density each card is
        // 954px wide.
        params.width = width - Utils.dipToPx(context, 42);
        holder.itemView.setLayoutParams(params);

        return holder;
    }

    @Override
    public void onBindView(BaseViewHolder holder, int position) {
        // Every visual property changed below is reset first, because holders are recycled and
        // would otherwise keep another card's dimming or icons.
        holder.itemView.setBackgroundResource(R.drawable.bg_cooking_card_cooking);
        holder.setGone(R.id.group_phase);
        holder.setGone(R.id.iv_next_icon);
        OvenFunctionStep functionStep = getData().get(position);
        // Writes the card's position back into the step object, so the data carries its current
        // list index.
        functionStep.index = position;
        Log.d("CookingAdapter", functionStep.toString());
        setCardView(functionStep, holder, position);
        holder.itemView.setAlpha(1.0f);
        holder.setAlpha(R.id.tv_type, 1.0f);
        holder.setAlpha(R.id.tv_tar, 1.0f);
        holder.setAlpha(R.id.tv_time_lab, 1.0f);
        holder.setAlpha(R.id.tv_tag_top, 1.0f);
        holder.setAlpha(R.id.tv_tag_bottom, 1.0f);

        //多段烹饪显示
        if (status.isMoreCook()) {
            holder.setVisible(R.id.group_phase);
            holder.setText(R.id.tv_index, String.format("第%d段", position + 1));
            // Phases before the device's current phase index are marked done, so with phase 2 the
            // cards at positions 0 and 1 show completed and dimmed.
            if (position < status.getCookPhase()) {
                holder.setText(R.id.tv_state, "已完成");
                holder.itemView.setAlpha(0.4f);
            } else {
                holder.setText(R.id.tv_state, "");
            }
        }

        // While paused, the current and later steps get an edit arrow and dimmed text, and binding
        // any of them flags the adapter as editable.
        if ((status.isPause() || status.isPreheatPause()) && cookingStep <= position) {//暂停也能调整之后的程序
            holder.setVisible(R.id.iv_next_icon);
            holder.setAlpha(R.id.tv_type, 0.4f);
            holder.setAlpha(R.id.tv_tar, 0.4f);
            holder.setAlpha(R.id.tv_time_lab, 0.4f);
            holder.setAlpha(R.id.tv_tag_top, 0.4f);
            holder.setAlpha(R.id.tv_tag_bottom, 0.4f);
            isEdit = true;
        } else if (status.isUnpackPause()) {
            holder.itemView.setAlpha(0.4f);
        } else if (status.isPreheating()) {
            holder.itemView.setAlpha(0.4f);
        } else if (status.isUnpackCooling()) {
            holder.itemView.setAlpha(0.4f);
        } else if (status.isPreheatCooling()) {
            holder.itemView.setAlpha(0.4f);
        } else if (status.isCoolFinish()) {
            holder.itemView.setAlpha(0.4f);
        } else if (status.isCooking()) {
            holder.itemView.setBackgroundResource(R.drawable.bg_cooking_card_cooking_15);
            holder.setAlpha(R.id.tv_type, 0.4f);
            holder.setAlpha(R.id.tv_tar, 0.4f);
            holder.setAlpha(R.id.tv_time_lab, 0.4f);
            holder.setAlpha(R.id.tv_tag_top, 0.4f);
            holder.setAlpha(R.id.tv_tag_bottom, 0.4f);
        } else if (status.isPreheatFinish()) {//投放食物的
            holder.itemView.setAlpha(0.4f);
        }
        // Any non-cooking status stops the live countdown, whichever card is being bound.
        if (!status.isCooking()) {//停止计时
            if (cookingTimer != null) {
                cookingTimer.cancel();
            }
        }
    }

    private void setCardView(OvenFunctionStep functionStep, BaseViewHolder holder, int position) {
        holder.setVisible(R.id.group_temp_top);
        ImageView iv_heat_type = (ImageView) holder.getView(R.id.iv_heat_type);
        ImageView iv_fan = (ImageView) holder.getView(R.id.iv_fan);
        TextView tv_time = (TextView) holder.getView(R.id.tv_time);

        //计时器
        Log.d("CookingAdapter", "setCardView: ");
        // The live timer is used only when the oven is cooking, this card is the current phase,
        // and this card is also the selected step; every other case shows a fixed time.
        if (!status.isCooking() || !(position == status.getCookPhase() && selectStep == position)) {
            // Only the countdown that writes into this card stops; binding another card must not
            // stop the running phase's countdown.
            if (cookingTimer != null && cookingTimer.tv_time == tv_time) {
                cookingTimer.cancel();
            }
            // Duration is in minutes, so 25 gives 1500 seconds. The device's remaining time
            // replaces it, unless paused or this is not the current phase.
            int currentSecond = functionStep.duration * 60;
            if (status != null && status.getCountDownTimer() > 0) {
                currentSecond = (int) status.getCountDownTimer();
            }
            if (status != null && (status.isPause() || status.isPreheatPause())) {
                currentSecond = functionStep.duration * 60;
            }
            if (position != status.getCookPhase())
                currentSecond = functionStep.duration * 60;

            // Splits seconds into hours, minutes and seconds: 3725 gives 1, 2 and 5 and shows
            // "01:02:05".
            int HH = currentSecond / 60 / 60;
            int MM = currentSecond / 60 - HH * 60;
            int SS = currentSecond % 60;
            tv_time.setText(String.format("%02d:%02d:%02d", HH, MM, SS));
        } else {
            // The running countdown follows this card's time view when the card moves to another holder.
            if (cookingTimer != null && cookingTimer.tv_time != null) {
                // A finished timer has a null view and is left alone here.
                cookingTimer.tv_time = tv_time;
            }
            // 与设备剩余时间相差3秒以上时重新计时
            if (cookingTimer == null || cookingTimer.isNewTime(status.getCountDownTimer())) {
                if (cookingTimer != null) {
                    cookingTimer.cancel();
                }
                cookingTimer = new CookingTimer(status.getCountDownTimer(), tv_time);
                cookingTimer.start();
            }
        }

        //工作方式
        iv_heat_type.setVisibility(View.VISIBLE);
        // Heating codes: "0" shows both tube temperatures, "1" the top only, "2" the bottom only,
        // with "- -" for the unused tube; any other code hides the heating icon.
        if ("0".equals(functionStep.warmMode)) {
            iv_heat_type.setImageResource(R.mipmap.ic_heat_all);
            holder.setText(R.id.tv_tag_top, "上管");
            holder.setText(R.id.tv_temp_top, String.valueOf(functionStep.topTubeTemp));
            holder.setText(R.id.tv_temp_bottom, String.valueOf(functionStep.bottomTubeTemp));
            holder.setVisible(R.id.group_temp_bottom);
        } else if ("1".equals(functionStep.warmMode)) {
            iv_heat_type.setImageResource(R.mipmap.ic_heat_up);
            holder.setText(R.id.tv_tag_top, "上管");
            holder.setText(R.id.tv_temp_top, String.valueOf(functionStep.topTubeTemp));
            holder.setText(R.id.tv_temp_bottom, "- -");
            holder.setVisible(R.id.group_temp_bottom);
        } else if ("2".equals(functionStep.warmMode)) {
            iv_heat_type.setImageResource(R.mipmap.ic_heat_down);
            holder.setGone(R.id.group_temp_bottom);
            holder.setText(R.id.tv_tag_top, "上管");
            holder.setText(R.id.tv_temp_top, "- -");
            holder.setText(R.id.tv_temp_bottom, String.valueOf(functionStep.bottomTubeTemp));
            holder.setVisible(R.id.group_temp_bottom);
        } else {
            iv_heat_type.setVisibility(View.GONE);
        }

        // With no recognised heating code, fan mode "0" shows the hot-air temperature in the top
        // slot, and fan mode "1" hides both temperature groups.
        if ("0".equals(functionStep.windMode)) {
            iv_fan.setImageResource(R.mipmap.ic_fan_heat);
            iv_fan.setVisibility(View.VISIBLE);
            if (!"0".equals(functionStep.warmMode) && !"1".equals(functionStep.warmMode) && !"2".equals(functionStep.warmMode)) {
                //无加热管时显示热风温度
                holder.setGone(R.id.group_temp_bottom);
                holder.setText(R.id.tv_tag_top, "热风");
                holder.setText(R.id.tv_temp_top, String.valueOf(functionStep.windTemp));
            }
        } else if ("1".equals(functionStep.windMode)) {
            iv_fan.setImageResource(R.mipmap.ic_fan);
            iv_fan.setVisibility(View.VISIBLE);
            if (!"0".equals(functionStep.warmMode) && !"1".equals(functionStep.warmMode) && !"2".equals(functionStep.warmMode)) {
                holder.setGone(R.id.group_temp_bottom);
                holder.setGone(R.id.group_temp_top);
            }
        } else {
            iv_fan.setVisibility(View.GONE);
        }
    }

    /**
     * Every status update rebinds all cards before the edit flag and phase are updated.
     */
    public void setStatus(OvenCookStatus status) {
        this.status = status;
        notifyDataSetChanged();

        if (status.isRunning()) {
            isEdit = false;
        }

        // A phase change is reported only for programs with more than one step; the first report
        // comes when the phase moves off 0.
        if (cookingStep != status.getCookPhase() && getData().size() > 1) {
            cookingStep = status.getCookPhase();
            if (onNextStep != null) {
                onNextStep.onNext(cookingStep);
            }
        }
    }

    /**
     * Asks the device manager to refresh properties for this device and rebinds only the newly
     * selected card.
     */
    public void setSelectStep(int selectStep) {
        this.selectStep = selectStep;
        TokitManager.getDeviceManager().setGetProp(status.did);
        notifyItemChanged(selectStep);
    }

    public int getSelectStep() {
        return selectStep;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setOnNextStep(OnNextStep onNextStep) {
        this.onNextStep = onNextStep;
    }

    public interface OnNextStep {
        void onNext(int phase);
    }

    private class CookingTimer extends CountDownTimer {
        private TextView tv_time;
        private String format;
        /**
         * Last whole second shown, kept so isNewTime can compare it with the device's figure.
         */
        private long currSecond = 0;

        public CookingTimer(long second, TextView tv_time) {
            // Counts down second*1000 milliseconds, ticking once per second.
            super(second * 1000, 1000);
            this.tv_time = tv_time;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops partial seconds, so 4999 ms shows as 4 seconds.
            long currentSecond = millisUntilFinished / 1000;
            int HH = (int) (currentSecond / 60 / 60);
            int MM = (int) (currentSecond / 60 - HH * 60);
            int SS = (int) (currentSecond % 60);
            currSecond = currentSecond;
            tv_time.setVisibility(View.VISIBLE);
            tv_time.setText(String.format("%02d:%02d:%02d", HH, MM, SS));

        }

        public boolean isNewTime(long coundDownTimer) {
            // A gap of 3 seconds or more counts as new: shown 100 with the device at 104 restarts,
            // at 102 it does not.
            return Math.abs(coundDownTimer - currSecond) >= 3;
        }

        @Override
        public void onFinish() {
            // Clearing the view makes later binds skip re-attaching this finished timer, and a
            // property refresh is requested for the device.
            tv_time = null;
            TokitManager.getDeviceManager().setGetProp(status.did);
        }
    }

}
