/*
 * Drives a RecyclerView list of recipe steps for a cooker, where one step row doubles as the live
 * control panel for the device. setNewData marks the first step of type "1" or "01" as the button
 * row. updateStep pulls the device's cook status into the adapter and triggers payload refreshes,
 * so rows are re-bound through bindView without reloading their video. bindView shows the start
 * button while idle, or hands the button row to bindRunView while running, which starts or resyncs
 * one of two shared timers. The last row normally carries a finish button that stays dimmed until
 * cooking finishes.
 */
package tokit.recipe.adapter;

import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.iot.status.SKCookStatus;
import com.fenlalia.core.utils.CookUtils;
import com.fenlalia.core.widget.CookingTimer;

import java.util.List;

import tokit.net.bean.RecipeStep;
import tokit.recipe.R;
import tokit.recipe.widget.VideoPlayView;

/**
 * Rows share the adapter-level status and timer fields, so binding any row can start, replace or
 * cancel the timers shown in the button row.
 */
public class SKCookerStepAdapter extends BaseAdapter<RecipeStep> {

    private boolean isRice = false;
    private SparseArray<Boolean> coverMap = new SparseArray<>();


    public void setRice(boolean rice) {
        isRice = rice;
    }

    @Override
    public BaseViewHolder onCreateView(ViewGroup parent, int viewType) {
        return BaseViewHolder.create(parent, R.layout.recipe_item_kc_step);
    }


    /**
     * Given the last row index when updateStep sees cooking finished; while it is null, no one is
     * notified.
     */
    private NextListener nextListener;

    private int selectStep = 0;

    /**
     * Keeps only the first match. If no step has type "1" or "01", btnIndex keeps its previous
     * value, which is -1 only before any data was set.
     */
    @Override
    public void setNewData(List<RecipeStep> data) {
        super.setNewData(data);
        for (int i = 0; i < getData().size(); i++) {
            RecipeStep step = getData().get(i);
            if ("1".equals(step.stepType) || "01".equals(step.stepType)) {
                btnIndex = i;
                break;
            }
        }
    }

    /**
     * Full bind: loads cover and video, writes a label such as "2/5 ..." for index 1 of five
     * steps, resets every control to gone, then lets bindView show what the current status needs.
     */
    @Override
    public void onBindView(BaseViewHolder helper, int postion) {
        VideoPlayView videoPlayView = helper.getView(R.id.vdeio_play_view);

        RecipeStep step = getData().get(postion);
        videoPlayView.setPicUrl(step.coverUrl);
        videoPlayView.setVideoUrl(step.videoUrl);
        helper.setText(R.id.tv_content, String.format("%d/%d %s",( postion + 1), getData().size(), step.content));


        helper.setGone(R.id.tv_btn_stop);
        helper.setGone(R.id.tv_btn_stop_pre);
        helper.setGone(R.id.tv_btn_cancel_keep_war);
        helper.setGone(R.id.tv_btn_start);
        helper.setGone(R.id.tv_tag);
        helper.setGone(R.id.tv_pre_str);
        helper.setGone(R.id.tv_time);
        helper.setGone(R.id.tv_btn_finish);


        // The same listener serves all five buttons, and it is attached only if it was set before
        // this bind.
        if (onClickListener != null) {
            helper.getView(R.id.tv_btn_start).setOnClickListener(onClickListener);
            helper.getView(R.id.tv_btn_stop).setOnClickListener(onClickListener);
            helper.getView(R.id.tv_btn_stop_pre).setOnClickListener(onClickListener);
            helper.getView(R.id.tv_btn_cancel_keep_war).setOnClickListener(onClickListener);
            helper.getView(R.id.tv_btn_finish).setOnClickListener(onClickListener);
        }



        bindView(step,postion,helper);
    }


    /**
     * Refreshes from setSelectStep and updateStep always pass a payload, so they take the light
     * path that rewrites the label and controls but leaves the video view untouched; a bind
     * without a payload falls back to onBindView.
     */
    @Override
    public void onBindViewHolder(@NonNull  BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        holder.setGone(R.id.tv_btn_stop);
        holder.setGone(R.id.tv_btn_stop_pre);
        holder.setGone(R.id.tv_btn_cancel_keep_war);
        holder.setGone(R.id.tv_btn_start);
        holder.setGone(R.id.tv_tag);
        holder.setGone(R.id.tv_pre_str);
        holder.setGone(R.id.tv_time);
        holder.setGone(R.id.tv_btn_finish);


        if (payloads != null && payloads.size() > 0) {
            RecipeStep step = getData().get(position);
            holder.setText(R.id.tv_content, String.format("%d/%d %s",(position + 1), getData().size(), step.content));
            bindView(step,position,holder);
        } else {
            onBindView(holder, position);
        }
    }

    /**
     * Seconds shown on the button row before cooking starts; the default 60 is shown as 00:01:00.
     */
    private int duration = 60;
    /**
     * 显示按钮的步骤索引
     **/
    private int btnIndex = -1;
    public void setDuration(int duration){
        this.duration=duration;
    }


    public void setSelectStep(int selectStep) {
        this.selectStep = selectStep;
        // Passing getItemCount() as a payload only marks the change as partial, so rows rebind
        // through the payload branch.
        notifyItemRangeChanged(0,getItemCount(),getItemCount());
    }

    /**
     * Replaces status with the device's current cook status for did and refreshes all rows.
     * Without a device manager nothing changes, and the previous status, possibly null, is
     * returned.
     */
    public SKCookStatus updateStep(String did) {
        if(TokitManager.getDeviceManager()!=null) {
            status = TokitManager.getDeviceManager().getCookStatus(did).toSKCookStatus();
            Log.d("recipe.Status:",status.toString());
            notifyItemRangeChanged(0,getItemCount(),getItemCount());
            // Fires on every update while the status stays finished, not just once, each time with
            // the last row index.
            if(status.isCookingFinish()&&nextListener!=null) {
                nextListener.onNext(getItemCount()-1);
            }
        }
        return status;
    }

    private SKCookStatus status;

    /**
     * Scrolls to the button row and returns its index, with -1 mapped to 0 for the caller.
     */
    public int nextCookingStep(RecyclerView recyclerView) {
        recyclerView.scrollToPosition(btnIndex);
        return btnIndex < 0 ? 0 : btnIndex;
    }


    private boolean isShowBtn(int postion) {
        return postion == btnIndex;
    }

    /**
     * At most one of each exists for the whole adapter; they survive row rebinding and are
     * replaced only when the device time drifts or cooking stops.
     */
    private CookingCountDownTimer countDownTimer;
    private CookingKeeWarm cookingKeeWarm;

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Stops both timers once the adapter leaves the list, so they no longer write into its row
        // views.
        cancelTimers();
    }

    /** Stops and drops both timers; they are rebuilt the next time the running step is bound. */
    private void cancelTimers() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (cookingKeeWarm != null) {
            cookingKeeWarm.cancel();
            cookingKeeWarm = null;
        }
    }

    private void bindView(RecipeStep step, int postion, BaseViewHolder helper) {
        switch (step.stepType) {
            case "01":
            case "1":
                // Idle button row: show the start button with the planned duration.
                if (isShowBtn(postion) && (status == null || !status.isRunning())) {
                    helper.setVisible(R.id.tv_btn_start);
                    helper.setVisible(R.id.tv_time);
                    setTextTime(duration, helper.getView(R.id.tv_time));
                }
                if (status != null && status.isRunning() && isShowBtn(postion)) {
                    bindRunView(helper, postion);
                    break;
                }
                // not running: fall through to reset finish button and timers
            case "02":
            case "2":
            case "0":
            case "00":
            default:
                // The finish button appears on the last row for any step type, unless that row is
                // the running button row, which broke out above. It gets full opacity only once
                // the status reports cooking finished.
                if(postion==getData().size()-1){
                    helper.setVisible(R.id.tv_btn_finish);
                    if(status!=null&&status.isCookingFinish()){
                        helper.getView(R.id.tv_btn_finish).setAlpha(1f);
                    }else{
                        helper.getView(R.id.tv_btn_finish).setAlpha(0.5f);
                    }
                }
                // Both timers are adapter fields shared by all rows, so they are stopped here
                // only when the cooker is not running.
                if (status == null || !status.isRunning()) {
                    cancelTimers();
                }
                break;

        }
    }

    /**
     * Reached only when status is non-null and running. Each branch shows its own cancel button
     * and tag; a running state that is none of cooking, reservation or keep warm leaves only the
     * tag visible.
     */
    private void bindRunView(BaseViewHolder helper, int postion) {
        helper.setVisible(R.id.tv_tag);
        if (status.isCooking()) {
            helper.setVisible(R.id.tv_btn_stop);
            helper.setText(R.id.tv_tag, "烹饪中");
            long time=status.getCookCountDownTimer();
            // Rebuilds the countdown only when none exists or the device's remaining seconds
            // differ from the last displayed tick by 6 or more. For example, a display at 120 with
            // the device at 113 restarts from 113, while a device value of 116 keeps the local
            // timer running.
            if(countDownTimer==null||countDownTimer.isNewTime(time)) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                //开始倒计时
                TextView tv_time = helper.getView(R.id.tv_time);
                countDownTimer = new CookingCountDownTimer(time, tv_time);
                countDownTimer.start();
            }
            helper.setVisible(R.id.tv_time);
        } else if (status.isPre()) {
            helper.setVisible(R.id.tv_btn_stop_pre);
            helper.setText(R.id.tv_tag, "预约中");

            // A reservation shows a start and end description built from preTime and cookTime
            // instead of a clock, so tv_time is hidden.
            String str = CookUtils.getStartPreTimeStr(helper.getContext(), status.getPreTime(), status.getCookTime());
            str = str + "，" + CookUtils.getEndPreTimeStr(helper.getContext(), status.getPreTime());
            helper.setText(R.id.tv_pre_str, str);
            helper.setVisible(R.id.tv_pre_str);
            helper.setGone(R.id.tv_time);

        } else if (status.isKeepWarm()) {
            helper.setText(R.id.tv_tag, "保温中");
            helper.setVisible(R.id.tv_btn_cancel_keep_war);
            long time=status.getKeepWarmTime();
            // Uses the same resync rule as the countdown, but with a 10 second tolerance, measured
            // against the timer's inherited second field.
            if(cookingKeeWarm==null||cookingKeeWarm.isNewTime(time)) {
                TextView tv_time = helper.getView(R.id.tv_time);
                if (cookingKeeWarm != null) {
                    cookingKeeWarm.cancel();
                }
                cookingKeeWarm = new CookingKeeWarm(tv_time);
                cookingKeeWarm.start(time);
            }
            helper.setVisible(R.id.tv_time);
        }

    }

    public void setNextListener(NextListener nextListener) {
        this.nextListener = nextListener;
    }

    /**
     * Receives the position of the last row when cooking finishes.
     */
    public interface NextListener {
        void onNext(int postion);
    }

    private View.OnClickListener onClickListener;

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Splits seconds into hours, minutes and seconds: 3725 gives h=1, m=62-60=2 and s=5, shown as
     * 01:02:05. Hours are not capped at 24.
     */
    private void setTextTime(int second, TextView textView) {
        int h = second / 60 / 60;
        int m = second / 60 - h * 60;
        int s = second % 60;
        textView.setText(String.format("%02d:%02d:%02d", h, m, s));
    }


    /**
     * Counts the device's remaining cook time down locally between status updates and records the
     * last shown second for isNewTime.
     */
    public class CookingCountDownTimer extends CountDownTimer {

        public CookingCountDownTimer(long second, TextView textView) {
            // Device time arrives in seconds, while CountDownTimer takes milliseconds, here with a
            // 1000 ms tick.
            super(second * 1000, 1000);
            this.textView = textView;
        }

        private TextView textView;
        private long currSecond=0;

        /**
         * currSecond stays 0 until the first tick, so a fresh timer checked against a device time
         * of 6 or more counts as new.
         */
        public boolean isNewTime(long time){
            return Math.abs(time-currSecond)>=6;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59999 ms shows as 59 seconds.
            int second = (int) (millisUntilFinished / 1000);
            int h = second / 60 / 60;
            int m = second / 60 - h * 60;
            int s = second % 60;
            textView.setVisibility(View.VISIBLE);
            textView.setText(String.format("%02d:%02d:%02d", h, m, s));
            currSecond=second;
        }

        /**
         * When the local count reaches zero, setGetProp is called with the status's did if a
         * status is known, and the field is cleared so the next running bind builds a new timer.
         */
        @Override
        public void onFinish() {
            textView = null;
            if (countDownTimer != null)
                countDownTimer.cancel();

            if (TokitManager.getDeviceManager() != null&&status!=null) {
                TokitManager.getDeviceManager().setGetProp(status.did);
            }
            countDownTimer = null;
        }
    }

    /**
     * Keep-warm display that writes each tick into the row's tv_time; start(time) comes from the
     * base CookingTimer.
     */
    public class CookingKeeWarm extends CookingTimer {

        private TextView tv_time;

        public CookingKeeWarm(TextView tv_time) {
            this.tv_time = tv_time;
        }

        /**
         * Uses the same h/m/s split as setTextTime, but on a long count.
         */
        @Override
        public void onTick(long s) {
            int h = (int) (s / 60 / 60);
            int m = (int) (s / 60 - h * 60);
            int ss = (int) (s % 60);
            tv_time.setVisibility(View.VISIBLE);
            tv_time.setText(String.format("%02d:%02d:%02d", h, m, ss));
        }

        public boolean isNewTime(long time){
            return Math.abs(time-second)>=10;
        }
    }
}
