/*
 * Adapter for a RecyclerView of recipe steps that shows each step's video and text and overlays a
 * cooking state taken from a device polled through TokitManager. setNewData must run before the
 * polling calls, because updateStep and nextCookingStep turn the device's phase counters into a
 * list position by offsetting from the first step of type "1". Only the row that is both the
 * device's current step (currStep) and the user's selected step (selectStep) is drawn as running.
 * That row alone owns the single CookingCountDownTimer, whose finish reports the next step through
 * OnNextStep. Refreshes pass a payload so rows rebind state without reloading video.
 */
package tokit.recipe.adapter;

import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlalia.core.Constants;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.iot.status.CookStatus;
import com.fenlalia.core.iot.status.IHCookStatus;
import com.fenlalia.core.utils.TextUtils;

import java.util.List;

import tokit.net.bean.RecipeStep;
import tokit.recipe.R;
import tokit.recipe.widget.VideoPlayView;

public class GifRecipeAdapter extends BaseAdapter<RecipeStep> {

    /**
     * Position the user is viewing; a row is drawn as running only when this equals currStep.
     */
    private int selectStep=0;
    /**
     * Position the device is on, or -1 when nothing is running; rows before it are drawn as
     * completed.
     */
    private int currStep = -1;
    /**
     * Index of the first step of type "1"; setNewData writes it only when such a step exists.
     */
    private int firstCookStep = -1;
    private boolean isInitRecipe=false;
    /**
     * Set when a poll reports the device running; init reads it to decide whether a cook has just
     * ended.
     */
    private boolean isCooking =false;
    /**
     * Once set, it stays true until setCookingFinish clears it; it gives the last row's finish
     * button full opacity.
     */
    private boolean isCookingFinish = false;
    private View.OnClickListener onClickListener;
    /**
     * At most one timer exists for the whole list; every place that replaces it cancels the old
     * one first.
     */
    private CookingCountDownTimer cookingCountDownTimer;
    private OnNextStep onNextStep;
    private IHCookStatus ihCookStatus;

    public void setCookingFinish(boolean cookingFinish) {
        isCookingFinish = cookingFinish;
    }

    @Override
    public void setNewData(List<RecipeStep> data) {
        super.setNewData(data);
        if (data != null){
            for (int i = 0; i < data.size(); i++) {
                if ("1".equals(data.get(i).stepType)){
                    firstCookStep = i;
                    return;
                }
            }
        }

    }

    public void setInitRecipe(boolean initRecipe) {
        isInitRecipe = initRecipe;
    }

    /**
     * The item count is passed as a payload, so every row goes through the payload overload of
     * onBindViewHolder and keeps its loaded video.
     */
    public void setSelectStep(int selectStep) {
        this.selectStep = selectStep;
        notifyItemRangeChanged(0,getItemCount(),getItemCount());
    }

    /**
     * Returns null only when there is no device manager; otherwise it returns the fresh status
     * after updating currStep and refreshing the rows.
     */
    public IHCookStatus updateStep(String did) {
        if (TokitManager.getDeviceManager()==null){
            return null;
        }
        CookStatus cookStatus = TokitManager.getDeviceManager().getCookStatus(did);
        ihCookStatus = cookStatus.toIHCookStatus();
        Log.d("Plugin.GifRecipeAdapter",ihCookStatus.toString());
        int previousStep = currStep;
        if (ihCookStatus.isRunning()){
            isCooking = true;
            // Device phases are counted from 1, so with firstCookStep 2, phase 1 and weightPhase 1
            // the result is 2 + 1 + 1 - 2 = 2, and phase 2 gives 3.
            currStep = firstCookStep+ihCookStatus.getPhase()+ihCookStatus.getWeightPhase() -2;
            // The listener is skipped on the first running poll after a reset, because
            // previousStep is still -1, and also when the step has not changed.
            if (previousStep != -1 && currStep != previousStep && onNextStep != null){
                onNextStep.onNext(currStep);
            }
        }
        notifyItemRangeChanged(0,getItemCount(),getItemCount());
        // Standby resets the running state after the refresh above, and init then issues a second
        // refresh.
        if (ihCookStatus.isStandby()){
            init();
        }
        return ihCookStatus;
    }

    /**
     * Clears all running state and cancels the timer; if a cook was in progress, it first marks
     * the recipe as finished.
     */
    public void init(){
        if (isCooking && !isCookingFinish) {
            isCookingFinish=true;
        }
        ihCookStatus = null;
        currStep = -1;
        isCooking =false;
        if (cookingCountDownTimer != null){
            cookingCountDownTimer.cancel();
        }
        cookingCountDownTimer = null;
        notifyItemRangeChanged(0,getItemCount(),getItemCount());
    }

    /**
     * Only drops the timer; the next bind of the running row builds a new one from the device's
     * phase time.
     */
    public void setNextStep(){
        if (cookingCountDownTimer != null){
            cookingCountDownTimer.cancel();
        }
        cookingCountDownTimer = null;
    }

    public int getSelectStep() {
        return selectStep;
    }

    public int getCurrStep() {
        return currStep;
    }

    /**
     * Does not refresh any row, so the caller has to notify the adapter.
     */
    public void setCurrStep(int currStep) {
        this.currStep = currStep;
    }

    public int getFirstCookStep() {
        return firstCookStep;
    }

    public IHCookStatus getCookStatus(){
        return ihCookStatus;
    }

    @Override
    public BaseViewHolder onCreateView(ViewGroup parent, int viewType) {
        return BaseViewHolder.create(parent, R.layout.recipe_item_ih_step);
    }

    @Override
    public void onBindView(BaseViewHolder holder, int position) {
        RecipeStep step = getData().get(position);
        //加载图片
        VideoPlayView videoPlayView = holder.getView(R.id.vdeio_play_view);
        videoPlayView.setPicUrl(step.coverUrl);
        videoPlayView.setVideoUrl(step.videoUrl);
        // Position 0 of 5 steps renders as "1/5 " followed by the step content.
        holder.setText(R.id.tv_content,String.format("%d/%d %s",position+1,getData().size(),step.content));

        holder.setGone(R.id.tv_time);
        holder.setGone(R.id.tv_state);
        holder.setGone(R.id.tv_btn_start);
        holder.setGone(R.id.tv_btn_finish);
        holder.setGone(R.id.tv_btn_state);
        holder.setGone(R.id.rl_cook_step);
        holder.setGone(R.id.rl_weigh_step);
        holder.setGone(R.id.tv_finish);
        holder.setGone(R.id.ll_start_pop);
        holder.setGone(R.id.tv_btn_start_next);
        // All buttons share one listener, so it has to tell them apart by the clicked view.
        holder.getView(R.id.tv_btn_start).setOnClickListener(onClickListener);
        holder.getView(R.id.tv_btn_stop).setOnClickListener(onClickListener);
        holder.getView(R.id.tv_btn_next).setOnClickListener(onClickListener);
        holder.getView(R.id.tv_btn_pause).setOnClickListener(onClickListener);
        holder.getView(R.id.tv_btn_stop_2).setOnClickListener(onClickListener);
        holder.getView(R.id.tv_btn_next_2).setOnClickListener(onClickListener);
        holder.getView(R.id.tv_btn_start_next).setOnClickListener(onClickListener);
        holder.getView(R.id.tv_btn_finish).setOnClickListener(onClickListener);
        holder.getView(R.id.ll_start_pop).setOnClickListener(onClickListener);
        // The finish button appears on the last row in every state; after a completed cook it is
        // also set fully opaque.
        if (position == getData().size() - 1) {
            holder.setVisible(R.id.tv_btn_finish);
        }
        if (position == getData().size() - 1&& isCookingFinish) {
            holder.getView(R.id.tv_btn_finish).setAlpha(1);
            holder.setGone(R.id.tv_time);
            holder.setGone(R.id.tv_state);
        }
        // The running layout needs the device's step and the viewed step to coincide, so a row the
        // user scrolls to while the device is elsewhere is drawn as idle.
        boolean inRunning = position == currStep && currStep == selectStep;
        if (ihCookStatus==null){
            Log.d("Plugin.GifRecipeAdapter"," is null ");
        }
        Log.d("Plugin.GifRecipeAdapter","  currStep:"+ currStep +"  selectStep:"+ selectStep);
        if (inRunning) {
            onBindRunningView(holder,position);
        } else {
            onBindItemView(holder, position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        holder.setGone(R.id.tv_time);
        holder.setGone(R.id.tv_state);
        holder.setGone(R.id.tv_btn_start);
        holder.setGone(R.id.tv_btn_finish);
        holder.setGone(R.id.tv_btn_state);
        holder.setGone(R.id.rl_cook_step);
        holder.setGone(R.id.rl_weigh_step);
        holder.setGone(R.id.tv_finish);
        holder.setGone(R.id.ll_start_pop);
        holder.setGone(R.id.tv_btn_start_next);
        if (payloads != null && payloads.size() > 0){
            RecipeStep step = getData().get(position);
            holder.setText(R.id.tv_content,String.format("%d/%d %s",position+1,getData().size(),step.content));
            if (position == getData().size() - 1) {
                holder.setVisible(R.id.tv_btn_finish);
            }
            if (position == getData().size() - 1&& isCookingFinish) {
                holder.getView(R.id.tv_btn_finish).setAlpha(1);
                holder.setGone(R.id.tv_time);
                holder.setGone(R.id.tv_state);
            }
            boolean inRunning = position == currStep && currStep == selectStep;

            Log.d("Plugin.GifRecipeAdapter","  currStep:"+ currStep +"  selectStep:"+ selectStep);
            if (inRunning) {
                onBindRunningView(holder,position);
            } else {
                onBindItemView(holder, position);
            }
        } else {
            onBindViewHolder(holder,position);
        }
    }

    /**
     * Splits seconds into hours, minutes and seconds, so 3725 gives h=1, m=62-60=2, s=5 and
     * renders "01:02:05".
     */
    private void setTextTime(int second,TextView textView){
        int h = second/60/60;     //小时
        int m = second/60 - h*60; //分钟
        int s = second%60;    //秒
        textView.setText(String.format("%02d:%02d:%02d",h,m,s));
    }

    /**
     * Draws an idle row for its stepType: "0" adds nothing, while "1", "2" and "3" show the step's
     * planned duration dimmed, plus a completed label when the row is before currStep.
     */
    public void onBindItemView(BaseViewHolder holder, int position) {
        // There is a single timer for the whole list. Binding a non-running row into the view the
        // timer writes to cancels it, and the running row creates it again on its next bind.
        if (cookingCountDownTimer != null && cookingCountDownTimer.textView == holder.getView(R.id.tv_time)){
            cookingCountDownTimer.cancel();
            cookingCountDownTimer = null;
        }
        RecipeStep step = getData().get(position);
        // A missing type is written back into the shared step object as "0", so later binds take
        // the "0" branch directly.
        if (TextUtils.isEmpty(step.stepType)){
            step.stepType = "0";
        }
        switch (step.stepType){
            case "0":
                break;
            case "1":
                holder.setVisible(R.id.tv_time);
                holder.setVisible(R.id.tv_btn_state);
                holder.setText(R.id.tv_btn_state,"待烹饪");
                // A special cook step shows a dimmed start-next button in place of the waiting
                // label.
                if (step.isSpecialStep){
                    holder.setVisible(R.id.tv_btn_start_next);
                    holder.getView(R.id.tv_btn_start_next).setAlpha(0.4f);
                    holder.setGone(R.id.tv_btn_state);
                }
                // Only the first cook step shows the start button, plus the popup while
                // isInitRecipe is set.
                if (position == firstCookStep){
                    holder.setVisible(R.id.tv_btn_start);
                    holder.setGone(R.id.tv_btn_state);
                    if (isInitRecipe){
                        holder.setVisible(R.id.ll_start_pop);
                    }
                }
                // This branch applies only after a run has started, since currStep is -1 otherwise
                // and no position is below it.
                if (position < currStep){
                    holder.setGone(R.id.tv_btn_state);
                    holder.setVisible(R.id.tv_finish);
                    holder.setGone(R.id.tv_time);
                    holder.setText(R.id.tv_finish,"步骤完成");
                    holder.setGone(R.id.tv_btn_start);
                    holder.setGone(R.id.tv_btn_start_next);
                }
                holder.getView(R.id.tv_time).setAlpha(0.4f);
                setTextTime(step.stepDuration, (TextView) holder.getView(R.id.tv_time));
                break;
            case "2":
                holder.setVisible(R.id.tv_time);
                holder.setVisible(R.id.tv_btn_state);
                // The label depends on the device model; with no status yet, the second label is
                // used.
                if (ihCookStatus != null && Constants.PRO_IH_MODEL.equals(ihCookStatus.model)){
                    holder.setText(R.id.tv_btn_state,"待称重");
                }else {
                    holder.setText(R.id.tv_btn_state,"待加料");
                }
                if (position < currStep){
                    holder.setGone(R.id.tv_btn_state);
                    holder.setVisible(R.id.tv_finish);
                    holder.setGone(R.id.tv_time);
                    holder.setText(R.id.tv_finish,"步骤完成");
                }
                holder.getView(R.id.tv_time).setAlpha(0.4f);
                setTextTime(step.stepDuration, (TextView) holder.getView(R.id.tv_time));
                break;
            // Type "3" shows a dimmed start-next button until the step is completed.
            case "3":
                holder.setGone(R.id.tv_btn_state);
                holder.getView(R.id.tv_time).setAlpha(0.4f);
                setTextTime(step.stepDuration, (TextView) holder.getView(R.id.tv_time));
                if (position < currStep){
                    holder.setVisible(R.id.tv_finish);
                    holder.setGone(R.id.tv_time);
                    holder.setText(R.id.tv_finish,"步骤完成");
                } else {
                    holder.setVisible(R.id.tv_btn_start_next);
                    holder.getView(R.id.tv_btn_start_next).setAlpha(0.4f);
                }
                break;
        }
    }

    /**
     * Expects ihCookStatus to be set, since it is dereferenced here before any null check;
     * updateStep and nextCookingStep set it.
     */
    public void onBindRunningView(BaseViewHolder holder, int position) {
        Log.d("Plugin.GifRecipeAdapter","StatusCode:"+ihCookStatus.getStatusCode()+"  currStep:"+currStep+"  selectStep:"+selectStep);
        holder.setVisible(R.id.tv_time);
        TextView tv_time = (TextView) holder.getView(R.id.tv_time);
        holder.setVisible(R.id.tv_state);
        RecipeStep step = getData().get(position);
        if (TextUtils.isEmpty(step.stepType)){
            step.stepType = "0";
        }
        switch (step.stepType){
            case "0":
                break;
            case "1":
                // A special cook step that the device has paused shows the start-next button
                // instead of the cooking controls.
                if (step.isSpecialStep && ihCookStatus.isPause()){
                    holder.setGone(R.id.tv_state);
                    holder.setVisible(R.id.tv_btn_start_next);
                    holder.setGone(R.id.rl_cook_step);
                } else {
                    holder.setVisible(R.id.rl_cook_step);
                }
                break;
            case "2":
                holder.setVisible(R.id.rl_weigh_step);
                if (ihCookStatus != null && Constants.PRO_IH_MODEL.equals(ihCookStatus.model)){
                    holder.setText(R.id.tv_btn_state,"待称重");
                }else {
                    holder.setText(R.id.tv_btn_state,"待加料");
                }
                break;
            case "3":
                holder.setGone(R.id.tv_btn_state);
                holder.setVisible(R.id.tv_btn_start_next);
                // When the device reports the recipe step stopped, start-next becomes fully opaque
                // and the state label is hidden.
                if (ihCookStatus.isRecipeStepStop()){
                    holder.getView(R.id.tv_btn_start_next).setAlpha(1f);
                    holder.setText(R.id.tv_state,"暂停中");
                    holder.setGone(R.id.tv_state);
                }else {
                    if ((ihCookStatus.isCooking() || ihCookStatus.isPause())&& currStep == selectStep){
                        holder.setVisible(R.id.rl_cook_step);
                        holder.setGone(R.id.tv_btn_start_next);
                        holder.getView(R.id.tv_btn_start_next).setAlpha(1f);
                    }else {
                        holder.getView(R.id.tv_btn_start_next).setAlpha(0.4f);
                    }
                }
                break;
        }
        // The time shown is chosen by the checks below, and a later match replaces an earlier one:
        // running or paused uses the phase time, weighing uses the pause time.
        long countTime = 0;
        if (ihCookStatus.isRunning()){
            countTime = ihCookStatus.getPhaseTime();
            holder.setText(R.id.tv_state,"烹饪中");
        }
        if (ihCookStatus.isCooking()){
            holder.setText(R.id.tv_btn_pause,"暂停");
            TextView tv = (TextView) holder.getView(R.id.tv_btn_pause);
            Drawable drawable = holder.getContext().getResources().getDrawable(R.mipmap.ic_pause);
            tv.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
            holder.getView(R.id.tv_time).setAlpha(1f);
        }
        if (ihCookStatus.isPause()){
            countTime = ihCookStatus.getPhaseTime();
            holder.setText(R.id.tv_state,"暂停中");
            holder.setText(R.id.tv_btn_pause,"继续");
            holder.getView(R.id.tv_time).setAlpha(0.4f);
            TextView tv = (TextView) holder.getView(R.id.tv_btn_pause);
            Drawable drawable = holder.getContext().getResources().getDrawable(R.mipmap.ic_play);
            tv.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
        }
        if (ihCookStatus.isWeight()){
            countTime = ihCookStatus.getPauseTime();
            if (ihCookStatus != null && Constants.PRO_IH_MODEL.equals(ihCookStatus.model)){
                holder.setText(R.id.tv_state,"称重中");
            }else {
                holder.setText(R.id.tv_state,"加料中");
            }
            holder.setAlpha(R.id.tv_time,1f);
        }
        // The timer is restarted only when the device time differs by 5 or more seconds from the
        // last tick, so with currSecond 120 a reading of 117 keeps it and 114 replaces it.
        if (cookingCountDownTimer != null && cookingCountDownTimer.isNewTime(countTime)){
            cookingCountDownTimer.cancel();
            cookingCountDownTimer = null;
        }
        // A countdown runs only while cooking or weighing; a paused or stopped step shows a fixed
        // time instead.
        if (cookingCountDownTimer == null && (ihCookStatus.isCooking() || ihCookStatus.isWeight())){
            cookingCountDownTimer = new CookingCountDownTimer(countTime, tv_time);
            cookingCountDownTimer.start();
        }else if (ihCookStatus.isPause()){
            if (cookingCountDownTimer != null){
                cookingCountDownTimer.cancel();
                cookingCountDownTimer = null;
            }
            setTextTime((int) countTime,tv_time);
        } else if (ihCookStatus.isRecipeStepStop()){
            setTextTime((int) ihCookStatus.getPhaseTime(),tv_time);
        }
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setOnNextStep(OnNextStep onNextStep) {
        this.onNextStep = onNextStep;
    }

    public interface OnNextStep{
        void onNext(int step);
    }

    /**
     * True when the user is viewing the step the device is running.
     */
    public boolean isVisibleCurrStep(){
        return currStep == selectStep;
    }

    /**
     * Polls the device and, if it is running, moves the selection and scroll position to its
     * current step; otherwise the selection is left as it was and firstCookStep is returned.
     */
    public int nextCookingStep(RecyclerView recyclerView,String did) {
        int index = firstCookStep;
        CookStatus cookStatus = TokitManager.getDeviceManager().getCookStatus(did);
        ihCookStatus = cookStatus.toIHCookStatus();
        Log.d("Plugin.GifRecipeAdapter", ihCookStatus.toString());
        if (ihCookStatus.isRunning()){
            index = firstCookStep+ihCookStatus.getPhase()+ihCookStatus.getWeightPhase() -2;
            selectStep = index;
            recyclerView.scrollToPosition(index);
            // Passing the index as a payload sends the refresh through the payload overload, so
            // the row's video is not reloaded.
            notifyItemChanged(index,index);
        }
        return index;
    }

    /**
     * An inner class, so it reads and clears the adapter's fields; it is built with a duration in
     * seconds and updates one TextView once per second.
     */
    public class CookingCountDownTimer extends CountDownTimer {

        private TextView textView;
        private long currSecond = 0;

        public CookingCountDownTimer(long second,TextView textView) {
            // The duration arrives in seconds and is converted to milliseconds, with a tick
            // interval of one second.
            super(second * 1000L,1000);
            this.textView = textView;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Remaining milliseconds are truncated to whole seconds, so 59999 ms shows as 59.
            int second = (int) (millisUntilFinished / 1000);
            int h = second/60/60;     //小时
            int m = second/60 - h*60; //分钟
            int s = second%60;    //秒
            textView.setVisibility(View.VISIBLE);
            textView.setText(String.format("%02d:%02d:%02d",h,m,s));
            // Holds the last displayed second so isNewTime can compare it with the device's time.
            currSecond = second;
        }

        public boolean isNewTime(long second){
            // Five seconds is the tolerance before a new device reading replaces a running
            // countdown.
            return Math.abs(second - currSecond) >= 5;
        }

        @Override
        public void onFinish() {
            textView = null;
            if (cookingCountDownTimer != null) {
                cookingCountDownTimer.cancel();
            }
            if (onNextStep != null){
                onNextStep.onNext(currStep+1);
            }
            if (TokitManager.getDeviceManager() != null && ihCookStatus != null){
                TokitManager.getDeviceManager().setGetProp(ihCookStatus.did);
            }
            cookingCountDownTimer =null;
        }
    }

}
