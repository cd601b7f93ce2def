/*
 * Shows the steps of an oven recipe as RecyclerView rows, each with a cover/video view, a step
 * text and a set of buttons, and overlays live oven state on the row the device is currently
 * cooking. setNewData records where the cooking steps begin. initScrollToPosition and setStatus
 * then map the device's OvenCookStatus phase onto a row index and refresh every row with a
 * payload, so that onBindViewHolder updates text and controls without rebinding the video.
 * bindRunView picks the controls for the current oven state, and in the cooking state one shared
 * CookingTimer counts the remaining time down in the active row. Row data must be set before
 * status arrives, because firstCookStep offsets the phase.
 */
package tokit.recipe.adapter;

import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.iot.status.OvenCookStatus;

import java.util.List;

import tokit.net.bean.RecipeStep;
import tokit.recipe.R;
import tokit.recipe.widget.VideoPlayView;

public class OvenCookerStepAdapter extends BaseAdapter<RecipeStep> {
    /**
     * Index of the first step flagged isFirstCookStep, used to turn a device cook phase into a row
     * index. It stays 0 when no step is flagged, and keeps its earlier value if new data has no
     * flagged step.
     */
    private int firstCookStep = 0;
    /**
     * Row the user has selected; the live oven controls are drawn only when this equals
     * cookingStep.
     */
    private int selectStep = 0;
    /**
     * Read by every bind, so it must never be null; initScrollToPosition and setStatus replace it
     * with the device's real status.
     */
    private OvenCookStatus status = new OvenCookStatus("", "");

    @Override
    public void setNewData(List<RecipeStep> data) {
        super.setNewData(data);
        // The break keeps the first flagged step, e.g. flags on rows 2 and 4 give firstCookStep =
        // 2.
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                RecipeStep step = data.get(i);
                if (step.isFirstCookStep) {
                    firstCookStep = i;
                    break;
                }
            }
        }
    }

    /**
     * Counts down from a number of seconds in one-second ticks and writes HH:MM:SS into whichever
     * TextView was last handed to it.
     */
    private static class CookingTimer extends CountDownTimer{
        private TextView tv_time;

        public CookingTimer(long second) {
            // Converts the seconds to milliseconds for CountDownTimer, with a 1000 ms tick
            // interval.
            super(second * 1000, 1000);
        }

        public void setTv_time(TextView tv_time) {
            this.tv_time = tv_time;
        }

        private long currSecond = 0;

        @Override
        public void onTick(long millis) {
            // Example: millis 3725000 gives second 3725, h = 1, m = 62 - 60 = 2, s = 5, shown as
            // "01:02:05".
            long second = millis / 1000;
            int h = (int) (second / 60 / 60);
            int m = (int) ((second / 60) - (h * 60));
            int s = (int) (second % 60);
            // Remembers the last second shown so isNewTime can compare it with the device's value.
            currSecond = second;
            tv_time.setVisibility(View.VISIBLE);
            tv_time.setText(String.format("%02d:%02d:%02d", h, m, s));
        }

        public boolean isNewTime(long time) {
            // True when the device's remaining time differs from the displayed one by 5 s or more,
            // e.g. shown 100, reported 103 keeps the timer, reported 94 restarts it. Before the
            // first tick currSecond is 0, so any report of 5 s or more counts as new.
            return Math.abs(time - currSecond) >= 5;
        }

        @Override
        public void onFinish() {
            tv_time = null;
        }
    }

    @Override
    public BaseViewHolder onCreateView(ViewGroup parent, int viewType) {
        return BaseViewHolder.create(parent, R.layout.recipe_item_oven_step);
    }

    @Override
    public void onBindView(BaseViewHolder holder, int position) {
        // Full bind: sets the video sources as well as the text and controls.
        RecipeStep step = getData().get(position);
        VideoPlayView videoPlayView = holder.getView(R.id.vdeio_play_view);
        videoPlayView.setPicUrl(step.coverUrl);
        videoPlayView.setVideoUrl(step.videoUrl);
        holder.setText(R.id.tv_content, (position + 1) + "/" + getItemCount() + " " + step.content);
        // Rows are recycled, so every optional control is hidden first; bindItemView and
        // bindRunView then show only what applies to this row.
        holder.setGone(R.id.tv_state);
        holder.setGone(R.id.rl_temp);
        holder.setGone(R.id.tv_time);
        holder.setGone(R.id.tv_btn_step);
        holder.setGone(R.id.tv_btn_start);
        holder.setGone(R.id.rl_cook_step);
        holder.setGone(R.id.rl_cook_step_2);
        holder.setGone(R.id.rl_cook_step_3);
        holder.setGone(R.id.rl_cook_step_4);
        holder.setGone(R.id.tv_btn_finish);
        holder.setGone(R.id.tv_finish_step);
        bindItemView(holder, step, position);
        // Live controls go only on the row the device is cooking, and only while the user has that
        // same row selected.
        if (status.isRunning() && selectStep == cookingStep && cookingStep == position) {
            bindRunView(holder, position);
        }

        // Once the device leaves the cooking state, the shared timer is stopped so it no longer
        // writes into any row.
        if (!status.isCooking() && cookingTimer != null) {
            cookingTimer.cancel();
            cookingTimer = null;
        }
        // 操作步骤显示完成步骤信息
        if (position < cookingStep && ("2".equals(step.stepType) || "3".equals(step.stepType))) {
            holder.setVisible(R.id.tv_finish_step);
            holder.setGone(R.id.tv_btn_step);
            holder.setGone(R.id.tv_btn_start);
        }
        // Listeners are attached on every full bind, so a listener set through setBtnClick reaches
        // rows bound after that call.
        holder.getView(R.id.tv_btn_start).setOnClickListener(btnClick);
        holder.getView(R.id.tv_btn_stop).setOnClickListener(btnClick);
        holder.getView(R.id.tv_btn_pause).setOnClickListener(btnClick);
        holder.getView(R.id.tv_btn_next).setOnClickListener(btnClick);
        holder.getView(R.id.tv_btn_stop_2).setOnClickListener(btnClick);
        holder.getView(R.id.tv_btn_pause_2).setOnClickListener(btnClick);
        holder.getView(R.id.tv_btn_stop_3).setOnClickListener(btnClick);
        holder.getView(R.id.tv_btn_stop_4).setOnClickListener(btnClick);
        holder.getView(R.id.tv_btn_next_4).setOnClickListener(btnClick);
        holder.getView(R.id.tv_btn_finish).setOnClickListener(btnClick);
    }

    // 部分刷新不刷新视频年控件
    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        holder.setGone(R.id.tv_state);
        holder.setGone(R.id.rl_temp);
        holder.setGone(R.id.tv_time);
        holder.setGone(R.id.tv_btn_step);
        holder.setGone(R.id.tv_btn_start);
        holder.setGone(R.id.rl_cook_step);
        holder.setGone(R.id.rl_cook_step_2);
        holder.setGone(R.id.rl_cook_step_3);
        holder.setGone(R.id.rl_cook_step_4);
        holder.setGone(R.id.tv_btn_finish);
        holder.setGone(R.id.tv_finish_step);
        // The partial branch repeats onBindView's steps except the video sources and the click
        // listeners.
        if (payloads != null && payloads.size() > 0) {
            RecipeStep step = getData().get(position);
            holder.setText(R.id.tv_content, (position + 1) + "/" + getItemCount() + " " + step.content);
            bindItemView(holder, step, position);
            if (status.isRunning() && selectStep == cookingStep && cookingStep == position) {
                bindRunView(holder, position);
            }

            if (!status.isCooking() && cookingTimer != null) {
                cookingTimer.cancel();
                cookingTimer = null;
            }
            // 操作步骤显示完成步骤信息
            if (position < cookingStep && ("2".equals(step.stepType) || "3".equals(step.stepType))) {
                holder.setVisible(R.id.tv_finish_step);
                holder.setGone(R.id.tv_btn_step);
                holder.setGone(R.id.tv_btn_start);
            }
        }else {
            onBindView(holder, position);
        }
    }

    // 烹饪第一步 = firstCookStep
    private int cookingStep = 0;
    /**
     * One timer serves the whole adapter, since only one row shows live controls at a time.
     */
    private CookingTimer cookingTimer;

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Stops the countdown when the list is detached, so it stops updating views of a list that
        // is gone.
        if (cookingTimer != null) {
            cookingTimer.cancel();
            cookingTimer = null;
        }
    }

    private void bindItemView(BaseViewHolder holder, RecipeStep step, int position) {
        // A step flagged as the first cooking step always shows the start button, whatever its
        // stepType.
        if (step.isFirstCookStep) {
            holder.setVisible(R.id.tv_btn_start);
        } else if ("2".equals(step.stepType)) {
            holder.setVisible(R.id.tv_btn_step);
            holder.setText(R.id.tv_btn_step, "待烹饪");
        } else if ("3".equals(step.stepType)) {
            holder.setVisible(R.id.tv_btn_step);
            holder.setText(R.id.tv_btn_step, "待操作");
        }
        // The last row also gets the finish button, on top of any button chosen above.
        if (position == getItemCount() - 1) {
            holder.setVisible(R.id.tv_btn_finish);
        }
    }

    private void bindRunView(BaseViewHolder holder, int position) {
        RecipeStep step = getData().get(position);
        holder.setGone(R.id.tv_btn_start);
        holder.setGone(R.id.tv_btn_step);
        holder.setVisible(R.id.tv_state);
        holder.setVisible(R.id.rl_temp);
        // Temperature is shown first; several branches below hide rl_temp again.
        holder.setText(R.id.tv_temp, String.valueOf(status.getTempCentre()));
        // States are tested in this order and only the first one that matches is drawn.
        if (status.isPreheating()) {
            holder.setVisible(R.id.rl_cook_step_2);
            holder.setText(R.id.tv_btn_pause_2, R.string.recipe_pause_cooking);
            TextView pause = holder.getView(R.id.tv_btn_pause_2);
            pause.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_pause, 0, 0, 0);
            holder.setText(R.id.tv_state, "预热中");

        } else if (status.isPreheatPause()) {
            holder.setVisible(R.id.rl_cook_step_2);
            holder.setText(R.id.tv_btn_pause_2, R.string.recipe_cooking_continue);
            TextView play = holder.getView(R.id.tv_btn_pause_2);
            play.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_play, 0, 0, 0);
            holder.setText(R.id.tv_state, "预热暂停");
        } else if (status.isPreheatFinish()) {
            holder.setGone(R.id.rl_temp);
            holder.setVisible(R.id.tv_time);
            holder.setVisible(R.id.rl_cook_step_2);
            // The countdown written a few lines below overwrites this step duration in the same
            // TextView.
            setTextTime(step.stepDuration, holder.getView(R.id.tv_time));
            holder.setText(R.id.tv_state, "预热完成请继续");
            holder.setText(R.id.tv_btn_pause_2, R.string.recipe_cooking_continue);
            TextView play = holder.getView(R.id.tv_btn_pause_2);
            play.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_play, 0, 0, 0);
            TextView tv_time = holder.getView(R.id.tv_time);
            setTextTime((int) status.getCountDownTimer(), tv_time);
        } else if (status.isCooking()) {
            holder.setVisible(R.id.rl_cook_step);
            holder.setGone(R.id.rl_temp);
            TextView pause = holder.getView(R.id.tv_btn_pause);
            pause.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_pause, 0, 0, 0);
            pause.setText("暂停");
            holder.setText(R.id.tv_state, "烹饪中");
            TextView tv_time = holder.getView(R.id.tv_time);
            tv_time.setVisibility(View.VISIBLE);
            tv_time.setAlpha(0.9f);
            // The timer is rebuilt only when none exists or the device's time has drifted 5 s or
            // more from the display; otherwise the running timer continues, so frequent status
            // pushes do not restart it.
            if (cookingTimer == null || cookingTimer.isNewTime(status.getCountDownTimer())) {
                if (cookingTimer != null) {
                    cookingTimer.cancel();
                }
                cookingTimer = new CookingTimer(status.getCountDownTimer());
                // Fills the time at once instead of waiting for the timer's first tick.
                setTextTime((int)status.getCountDownTimer(), tv_time);
                cookingTimer.start();
            }
            // Points the timer at this holder's TextView on every bind, because a recycled row may
            // bring a different view.
            cookingTimer.setTv_time(tv_time);
        } else if (status.isPause()) {
            holder.setVisible(R.id.rl_cook_step);
            holder.setGone(R.id.rl_temp);
            TextView play = holder.getView(R.id.tv_btn_pause);
            play.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_play, 0, 0, 0);
            play.setText("继续");
            holder.setText(R.id.tv_state, "暂停中");
            holder.setVisible( R.id.tv_time);
            setTextTime((int) status.getCountDownTimer(), holder.getView(R.id.tv_time));
            // Paused time is dimmed to 0.5 alpha, against 0.9 while cooking and 1 after a refill.
            holder.setAlpha(R.id.tv_time,0.5f);
        } else if (status.isUnpackCooling()) {
            holder.setText(R.id.tv_state, "请开箱门降温");
            holder.setText(R.id.tv_temp, String.valueOf(status.getTempCentre()));
            holder.setVisible(R.id.rl_cook_step_3);
        } else if (status.isPreheatCooling()) {
            holder.setVisible(R.id.rl_temp);
            holder.setText(R.id.tv_state, "开箱门降温中");
            holder.setText(R.id.tv_temp, String.valueOf(status.getTempCentre()));
            holder.setVisible(R.id.rl_cook_step_3);
        } else if (status.isCoolFinish()) {
            holder.setGone(R.id.rl_temp);
            holder.setText(R.id.tv_state, "请关箱门继续");
            holder.setText(R.id.tv_temp, String.valueOf(status.getTempCentre()));
            holder.setVisible(R.id.rl_cook_step_3);
        } else if (status.isUnpackPause()) {
            holder.setText(R.id.tv_state, "请关箱门继续");
            holder.setText(R.id.tv_temp, String.valueOf(status.getTempCentre()));
            holder.setVisible(R.id.rl_cook_step_3);
        } else if (status.isCloseContinue()) {
            holder.setVisible(R.id.rl_cook_step_2);
            TextView play = holder.getView(R.id.tv_btn_pause_2);
            play.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_play, 0, 0, 0);
            play.setText("继续");
            holder.setText(R.id.tv_state, "请确认继续烹饪");
        } else if (status.isUnpackRefill()) {
            holder.setText(R.id.tv_state, "请开箱门操作");
            holder.setGone(R.id.rl_temp);
            holder.setVisible(R.id.rl_cook_step_2);
            TextView pause = holder.getView(R.id.tv_btn_pause_2);
            pause.setText("下一步");
            pause.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_next_step, 0, 0, 0);

            TextView tv_time = holder.getView(R.id.tv_time);
            holder.setVisible(R.id.tv_time);
            setTextTime((int) status.getCountDownTimer(), tv_time);
        } else if (status.isClosedRefillFinish()) {
            holder.setText(R.id.tv_state, "完成后请关门");
            holder.setVisible(R.id.rl_cook_step_3);
            holder.setVisible(R.id.tv_time);
            holder.setGone(R.id.rl_temp);
            TextView tv_time = holder.getView(R.id.tv_time);
            tv_time.setAlpha(1f);
            setTextTime((int)status.getCountDownTimer(), tv_time);
        }
    }

    /**
     * Example: 90 gives "00:01:30"; hours have no cap, so 360000 gives "100:00:00".
     */
    private void setTextTime(int second, TextView textView) {
        int h = (second / 60 / 60);
        int m = ((second / 60) - (h * 60));
        int s = (second % 60);
        textView.setVisibility(View.VISIBLE);
        textView.setText(String.format("%02d:%02d:%02d", h, m, s));
    }

    /**
     * Moving the selection off the cooking row stops the timer; every row is then refreshed
     * through the payload path, so videos are left as they are.
     */
    public void setSelectStep(int selectStep) {
        this.selectStep = selectStep;
        if (selectStep != cookingStep && cookingTimer != null) {
            cookingTimer.cancel();
            cookingTimer = null;
        }
        notifyItemRangeChanged(0, getItemCount(), getItemCount());
    }

    private OnNextStep onNextStep;

    /**
     * Reads the device's status by did and derives cookingStep; in an add-step phase it lands one
     * row later, e.g. firstCookStep 2 and phase 1 give row 3, or row 4 in an add-step phase. It
     * also selects and scrolls to that row, calls setGetProp with the did, and returns the row.
     */
    public int initScrollToPosition(RecyclerView dataView, String did) {
        status = TokitManager.getDeviceManager().getCookStatus(did).toOvenCookStatus();
        cookingStep = status.getCookPhase() + firstCookStep;
        if (status.isAddStepPhase()) {
            cookingStep = status.getCookPhase() + firstCookStep + 1;
        }
        selectStep = cookingStep;
        dataView.scrollToPosition(cookingStep);
        TokitManager.getDeviceManager().setGetProp(did);
        notifyItemChanged(cookingStep);
        return cookingStep;
    }

    /**
     * Replaces the status and recomputes cookingStep the same way as initScrollToPosition. When
     * the row changes, it cancels the timer unless the device is cooking and reports the new row
     * to OnNextStep; every row is refreshed on each call.
     */
    public void setStatus(OvenCookStatus status) {
        this.status = status;
        Log.d("OvenCookerStepAdapter", status.toString());
        final int previousCookingStep = cookingStep;
        Log.d("OvenCookerStepAdapter", "cookingStep  :" + cookingStep + "  firstCookStep:" +firstCookStep);
        cookingStep = status.getCookPhase() + firstCookStep;
        if (status.isAddStepPhase()) {
            cookingStep = status.getCookPhase() + firstCookStep + 1;
        }
        if (cookingStep != previousCookingStep) {
            Log.d("OvenCookerStepAdapter", "cookingStep new:" +cookingStep);
            if (cookingTimer != null && !status.isCooking()) {
                cookingTimer.cancel();
            }
            if (onNextStep != null) {
                onNextStep.onNext(cookingStep);
            }
        }
        notifyItemRangeChanged(0, getItemCount(), getItemCount());
    }

    /**
     * Does nothing until setBtnClick supplies a real listener; that call has to come before rows
     * are bound.
     */
    private View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    public void setBtnClick(View.OnClickListener btnClick) {
        this.btnClick = btnClick;
    }

    public OvenCookStatus getStatus() {
        return status;
    }

    public int getSelectStep() {
        return selectStep;
    }

    public void setOnNextStep(OnNextStep onNextStep) {
        this.onNextStep = onNextStep;
    }

    /**
     * Receives the new cookingStep row each time setStatus finds that the device has moved to
     * another step.
     */
    public interface OnNextStep {
        void onNext(int step);
    }
}
