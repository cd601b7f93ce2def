/*
 * Shows recipe steps as a list of cards whose labels, buttons and countdown depend on each step's
 * stepType and on the latest SOvenCookStatus. setList finds the row flagged isFirstCookStep and
 * keeps its index as the offset that turns the device's phase code into a row position. Each
 * setCookStatus call stores the new status, updates curStep, may ask the listener to scroll, and
 * then rebinds every row with a payload so that only setData runs again. Button clicks become
 * order codes passed to OnOrderListener, and each view holder owns at most one CookDownTimer,
 * which is cancelled when its row detaches or leaves a counting phase.
 */
package tokit.recipe.adapter;

import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.iot.status.SOvenCookStatus;

import java.util.ArrayList;
import java.util.List;

import tokit.net.bean.RecipeStep;
import tokit.recipe.R;
import tokit.recipe.SOvenStepFragment;
import tokit.recipe.widget.VideoPlayView;

/**
 * The adapter is the one click listener for all rows, so a click is identified only by view id and
 * acts on the shared status, not on the row it came from.
 */
public class SOvenCookerStepAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    //菜谱的各个步骤
    private List<RecipeStep> list = new ArrayList<>();

    /**
     * Null until setCookStatus is first called; until then every row is drawn through the idle
     * path.
     */
    private SOvenCookStatus sOvenCookStatus;

    //真正开始烹饪的step
    private int firstCookStep = 0;

    /**
     * Receives order codes from onClick and scroll requests from setCookStatus.
     */
    private OnOrderListener onOrderListener;
    //标识当前列表显示的步骤
    private int targetSnapPosition;

    /**
     * 当前正在烹饪的步骤，方便对步骤执行相关操作
     */
    private int curStep;

    /**
     * If no step is flagged, firstCookStep keeps its previous value (0 at first); a null list is
     * ignored and the old data stays. Example: flags on index 2 give firstCookStep = 2, so device
     * phase 1 maps to row 2.
     */
    public void setList(List<RecipeStep> list) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isFirstCookStep) {
                    firstCookStep = i;
                    break;
                }
            }
            this.list = list;
            // Full rebind, so cover and video URLs are set again for every row.
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recipe_item_soven_step, parent, false);
        return new SOvenCookerStepVH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Only one view type is ever created, so every holder here is a SOvenCookerStepVH.
        SOvenCookerStepVH sOvenCookerStepVH = (SOvenCookerStepVH) holder;
        RecipeStep recipeStep = list.get(position);

        sOvenCookerStepVH.videoPlayView.setPicUrl(recipeStep.coverUrl);
        sOvenCookerStepVH.videoPlayView.setVideoUrl(recipeStep.videoUrl);
        sOvenCookerStepVH.setData(recipeStep, sOvenCookStatus, position, firstCookStep);

        // Listeners are set again on each bind because holders are recycled between positions.
        sOvenCookerStepVH.tv_btn_start.setOnClickListener(this);
        sOvenCookerStepVH.tv_btn_stop.setOnClickListener(this);
        sOvenCookerStepVH.tv_skip.setOnClickListener(this);
        sOvenCookerStepVH.tv_share_recipe.setOnClickListener(this);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // setCookStatus passes the item count as payload, so status updates take this branch and
        // refresh only text and visibility without resetting the video view.
        if (payloads != null && payloads.size() > 0) {
            SOvenCookerStepVH sOvenCookerStepVH = (SOvenCookerStepVH) holder;
            RecipeStep recipeStep = list.get(position);
            sOvenCookerStepVH.setData(recipeStep, sOvenCookStatus, position, firstCookStep);
        } else {
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        ((SOvenCookerStepVH) holder).stopDownTimer();
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Re-renders from the current status on reattach, which restarts a countdown cancelled on
        // detach; the checks skip NO_POSITION and positions past a shorter list.
        int position = holder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION && position < list.size()) {
            ((SOvenCookerStepVH) holder).setData(list.get(position), sOvenCookStatus, position, firstCookStep);
        }
    }

    public void setOnOrderListener(OnOrderListener onOrderListener) {
        this.onOrderListener = onOrderListener;
    }

    /**
     * Counts down in one-second ticks from the given number of seconds, writing hh:mm:ss into the
     * TextView; type holds the status code it was started for, so setDownTimer can tell when the
     * phase changed.
     */
    class CookDownTimer extends CountDownTimer {

        public TextView textView;

        public int type;

        public CookDownTimer(long second, TextView textView, int type) {
            // CountDownTimer works in milliseconds, so the seconds are scaled by 1000 for both the
            // total and the tick interval.
            super(second * 1000, 1000);
            this.textView = textView;
            this.type = type;
        }

        @Override
        public void onTick(long l) {
            // Example: 3725000 ms left gives 3725 s, then 1 hour, 125 s into the hour gives 2
            // minutes, 5 seconds, shown as "01:02:05".
            long totalSeconds = l / 1000;
            int hour = (int) (totalSeconds / 60 / 60);
            int minute = (int) ((totalSeconds % (60 * 60)) / 60);
            int second = (int) (totalSeconds % 60);
            String time = String.format("%02d:%02d:%02d", hour, minute, second);
            if (textView != null) {
                textView.setText(time);
            }
        }

        /**
         * Nothing is done at the end, so the text stays at whatever the last tick wrote.
         */
        @Override
        public void onFinish() {

        }

    }

    @Override
    public void onClick(View view) {
        // Nothing is sent when no listener is set.
        int id = view.getId();
        if (onOrderListener != null) {
            if (id == R.id.tv_btn_start) {
                // The start button toggles: it sends stop (1) while running and start (2)
                // otherwise.
                if (sOvenCookStatus != null && sOvenCookStatus.isRunning()) {
                    onOrderListener.onOrderValue(SOvenStepFragment.TYPE_STOP);
                } else {
                    onOrderListener.onOrderValue(SOvenStepFragment.TYPE_START);
                }
            } else if (id == R.id.tv_btn_stop) {
                //终止
                onOrderListener.onOrderValue(SOvenStepFragment.TYPE_STOP);
            } else if (id == R.id.tv_skip) {
                // The skip button's meaning follows the current status code; codes not listed here
                // send nothing.
                switch (sOvenCookStatus.getStatusCode()) {
                    case SOvenCookStatus.STATUS_OPEN_DOOR_DOWN_TEMP:
                        //跳过降温
                        onOrderListener.onOrderValue(SOvenStepFragment.TYPE_SKIP_DOWN_TEMP);
                        break;
                    case SOvenCookStatus.STATUS_DOWN_TEMP_FINISH_CONTINUE:
                        onOrderListener.onOrderValue(SOvenStepFragment.TYPE_CONTINUE);
                        break;
                    case SOvenCookStatus.STATUS_OPEN_DOOR:
                        onOrderListener.onOrderValue(SOvenStepFragment.TYPE_SKIP_OPEN_DOOR);
                        break;
                    default:
                        break;
                }
            } else if (id == R.id.tv_share_recipe) {
                onOrderListener.onOrderValue(SOvenStepFragment.TYPE_SHARE_RECIPE);
            }
        }
    }

    /**
     * Stores the row the list currently shows; setCookStatus and isNextStep compare it with the
     * cooking step.
     */
    public void setSelectStep(int selectStep) {
        this.targetSnapPosition = selectStep;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class SOvenCookerStepVH extends BaseViewHolder {

        private VideoPlayView videoPlayView;

        private TextView tv_state;
        private TextView tv_time;
        private TextView tv_content;
        private TextView tv_btn_start;
        private TextView tv_btn_stop;
        private TextView tv_skip;
        private LinearLayout ll_skip_step;
        private TextView tv_finish_step;
        private TextView tv_share_recipe;

        /**
         * Copy of the adapter's offset for recipeStep, set on every setData call.
         */
        private int firstCookStep;

        public SOvenCookerStepVH(View itemView) {
            super(itemView);
            videoPlayView = itemView.findViewById(R.id.vdeio_play_view);
            tv_state = itemView.findViewById(R.id.tv_state);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_content = itemView.findViewById(R.id.tv_content);
            tv_btn_start = itemView.findViewById(R.id.tv_btn_start);
            tv_btn_stop = itemView.findViewById(R.id.tv_btn_stop);
            tv_skip = itemView.findViewById(R.id.tv_skip);
            ll_skip_step = itemView.findViewById(R.id.ll_skip_step);
            tv_finish_step = itemView.findViewById(R.id.tv_finish_step);
            tv_share_recipe = itemView.findViewById(R.id.tv_share_recipe);
        }

        /**
         * Optional controls are hidden first because holders are recycled and may carry another
         * row's state. Example: position 2 in a list of 8 shows "3/8 " before the step text.
         */
        public void setData(RecipeStep recipeStep, SOvenCookStatus sOvenCookStatus, int position, int firstCookStep) {
            this.firstCookStep = firstCookStep;
            tv_state.setVisibility(View.GONE);
            tv_content.setText((position + 1) + "/" + getItemCount() + " " + recipeStep.content);
            tv_btn_start.setVisibility(View.GONE);
            ll_skip_step.setVisibility(View.GONE);
            tv_finish_step.setVisibility(View.GONE);
            tv_share_recipe.setVisibility(View.GONE);
            if (sOvenCookStatus != null && sOvenCookStatus.isRunning()) {
                itemRunningView(sOvenCookStatus, recipeStep, position);
            } else {
                itemView(sOvenCookStatus, recipeStep);
            }
        }

        /**
         * While running, types "0" and "4" keep their idle look, types "2" and "3" are compared
         * with the current phase, and any other type keeps only the reset done in setData.
         */
        private void itemRunningView(SOvenCookStatus sOvenCookStatus, RecipeStep recipeStep, int position) {
            switch (recipeStep.stepType) {
                case "0":
                case "4":
                    itemView(sOvenCookStatus, recipeStep);
                    break;
                case "2":
                case "3":
                    recipeStep(recipeStep, position);
                    break;
                default:
                    break;
            }
        }

        private void recipeStep(RecipeStep recipeStep, int position) {
            // Reads the adapter's status field; phase codes start at 1 and count only cook steps.
            // Example: firstCookStep 2 and phase 1 give row 2 as current, rows 0 and 1 finished.
            // This local is one less than the adapter's curStep field.
            int curStep = sOvenCookStatus.getPhaseCode()-1+ firstCookStep;
            //烹饪大于当前position，已经烹饪完成
            if (curStep > position) {
                cookFinishView(recipeStep);
            } else if (curStep == position) {
                tv_time.setVisibility(View.VISIBLE);
                recipeCookView(sOvenCookStatus, recipeStep);
            } else {
                itemView(sOvenCookStatus, recipeStep);
            }
        }

        private void cookFinishView(RecipeStep recipeStep) {
            // A finished row no longer counts down.
            stopDownTimer();
            tv_state.setVisibility(View.GONE);
            tv_time.setVisibility(View.GONE);
            tv_btn_start.setVisibility(View.GONE);
            tv_btn_start.setEnabled(true);
            tv_finish_step.setVisibility(View.VISIBLE);
        }

        /**
         * 烹饪中的状态view
         *
         * @param sOvenCookStatus
         * @param recipeStep
         * @See SOvenCookStatus
         */
        private void recipeCookView(SOvenCookStatus sOvenCookStatus, RecipeStep recipeStep) {
            tv_state.setVisibility(View.VISIBLE);
            // Only STATUS_COOKING, STATUS_OPEN_DOOR and STATUS_CLOSE_DOOR run a live countdown;
            // the other states show a fixed phase time and cancel any timer. An unlisted code
            // leaves the state label visible with its previous text.
            switch (sOvenCookStatus.getStatusCode()) {
                case SOvenCookStatus.STATUS_COOKING:
                    //烹饪中
                    tv_state.setText(R.string.recipe_cooking);
                    setDownTimer(sOvenCookStatus.getPhaseTime(), tv_time, sOvenCookStatus);
                    tv_btn_start.setVisibility(View.VISIBLE);
                    tv_btn_start.setText(R.string.recipe_stop);
                    tv_btn_start.setEnabled(true);
                    break;
                case SOvenCookStatus.STATUS_OPEN_DOOR_DOWN_TEMP:
                    //降温后操作
                    ll_skip_step.setVisibility(View.VISIBLE);
                    tv_btn_stop.setText(R.string.recipe_stop);
                    tv_skip.setText(R.string.recipe_skip_down_temp);
                    tv_skip.setEnabled(true);

                    tv_state.setText(R.string.recipe_open_door_down_temp);
                    setTextTimeFromSeconds((int) sOvenCookStatus.getPhaseTime(), tv_time);
                    stopDownTimer();
                    break;
                case SOvenCookStatus.STATUS_DOWN_TEMP:
                    //降温中操作
                    tv_btn_start.setVisibility(View.VISIBLE);
                    tv_btn_start.setText(R.string.recipe_stop);
                    tv_btn_start.setEnabled(true);

                    tv_state.setText(R.string.recipe_open_door_down_temp_ing);
                    setTextTimeFromSeconds((int) sOvenCookStatus.getPhaseTime(), tv_time);
                    stopDownTimer();
                    break;
                case SOvenCookStatus.STATUS_DOWN_TEMP_FINISH:
                    //等待关门后继续
                    ll_skip_step.setVisibility(View.VISIBLE);
                    tv_btn_stop.setText(R.string.recipe_stop);
                    tv_skip.setText(R.string.recipe_cooking_continue);
                    // The continue button is shown but disabled until the status moves on to
                    // STATUS_DOWN_TEMP_FINISH_CONTINUE, the state onClick maps to continue.
                    tv_skip.setEnabled(false);

                    tv_state.setText(R.string.recipe_close_door_continue);
                    setTextTimeFromSeconds((int) sOvenCookStatus.getPhaseTime(), tv_time);
                    stopDownTimer();
                    break;
                case SOvenCookStatus.STATUS_DOWN_TEMP_FINISH_CONTINUE:
                    //需要确认继续
                    ll_skip_step.setVisibility(View.VISIBLE);
                    tv_btn_stop.setText(R.string.recipe_stop);
                    tv_skip.setText(R.string.recipe_cooking_continue);
                    tv_skip.setEnabled(true);

                    tv_state.setText(R.string.recipe_continue);
                    setTextTimeFromSeconds((int) sOvenCookStatus.getPhaseTime(), tv_time);
                    stopDownTimer();
                    break;
                case SOvenCookStatus.STATUS_OPEN_DOOR:
                    //开门操作中，可跳过
                    ll_skip_step.setVisibility(View.VISIBLE);
                    tv_btn_stop.setText(R.string.recipe_stop);
                    tv_skip.setText(R.string.recipe_skip);
                    tv_skip.setEnabled(true);

                    tv_state.setText(R.string.recipe_open_door_operation);
                    // Door phases count down the pause time, not the phase time; since OPEN_DOOR
                    // and CLOSE_DOOR are different codes, moving from one to the other restarts
                    // the timer.
                    setDownTimer(sOvenCookStatus.getPauseTime(), tv_time, sOvenCookStatus);
                    break;
                case SOvenCookStatus.STATUS_CLOSE_DOOR:
                    //操作后需要关门
                    tv_btn_start.setVisibility(View.VISIBLE);
                    tv_btn_start.setText(R.string.recipe_stop);
                    tv_btn_start.setEnabled(true);

                    tv_state.setText(R.string.recipe_operation_close_door);
                    setDownTimer(sOvenCookStatus.getPauseTime(), tv_time, sOvenCookStatus);
                    break;
                case SOvenCookStatus.STATUS_OPEN_DOOR_UNEXPECTED:
                    //操作完成后，关门继续
                    tv_btn_start.setVisibility(View.VISIBLE);
                    tv_btn_start.setText(R.string.recipe_stop);
                    tv_btn_start.setEnabled(true);

                    tv_state.setText(R.string.recipe_close_door_continue);
                    setTextTimeFromSeconds((int) sOvenCookStatus.getPhaseTime(), tv_time);
                    stopDownTimer();
                    break;
                default:
                    break;
            }
        }

        private void itemView(SOvenCookStatus sOvenCookStatus, RecipeStep recipeStep) {
            // The idle look never counts down, so any running timer is cancelled first.
            stopDownTimer();
            tv_state.setVisibility(View.GONE);
            tv_time.setVisibility(View.GONE);
            tv_share_recipe.setVisibility(View.GONE);
            if ("0".equals(recipeStep.stepType)) {
                tv_time.setVisibility(View.GONE);
                tv_btn_start.setVisibility(View.GONE);
                tv_btn_start.setEnabled(true);
            } else if ("2".equals(recipeStep.stepType)) {
                tv_time.setVisibility(View.VISIBLE);
                setTextTimeFromMinutes(recipeStep.stepDuration, tv_time);
                // Only the first cook step gets an enabled start button; later cook steps show a
                // disabled waiting label.
                if (recipeStep.isFirstCookStep) {
                    setStartViewUpdate(View.VISIBLE, R.string.recipe_start_soven, true);
                } else {
                    setStartViewUpdate(View.VISIBLE, R.string.recipe_waiting_cooking, false);
                }
            } else if ("3".equals(recipeStep.stepType)) {
                setStartViewUpdate(View.VISIBLE, R.string.recipe_operate_cooking, false);
                tv_time.setVisibility(View.VISIBLE);
                // Type "3" always shows a fixed 10 minutes, "00:10:00", rather than the step's own
                // duration.
                setTextTimeFromMinutes(10, tv_time);
            } else if ("4".equals(recipeStep.stepType)) {
                //烹饪结束
                boolean enable = false;
                // The share button is enabled only once the status reports the cook as finished.
                if (sOvenCookStatus != null && sOvenCookStatus.isCookFinish()) {
                    enable = true;
                }
                tv_time.setVisibility(View.GONE);
                tv_share_recipe.setVisibility(View.VISIBLE);
                tv_btn_start.setVisibility(View.GONE);
                tv_share_recipe.setEnabled(enable);
            }

        }

        private void setTextTimeFromMinutes(int minutes, TextView tv_time) {
            // Example: 90 minutes gives 5400 s, so 1 hour, 90 - 60 = 30 minutes, 0 seconds, shown
            // as "01:30:00".
            int sec = minutes * 60;
            int hour = sec / 60 / 60;
            int minute = sec / 60 - hour * 60;
            int s = sec % 60;
            String time = String.format("%02d:%02d:%02d", hour, minute, s);
            tv_time.setText(time);
        }

        private void setTextTimeFromSeconds(int second, TextView tv_time) {
            // Example: 3725 s gives 1 hour, 62 - 60 = 2 minutes, 5 seconds, shown as "01:02:05";
            // hours are not capped at 24.
            int hour = second / 60 / 60;
            int minute = second / 60 - hour * 60;
            int s = second % 60;
            String time = String.format("%02d:%02d:%02d", hour, minute, s);
            tv_time.setText(time);
        }

        /**
         * Shared setter for the start button's visibility, text and enabled state used by the idle
         * layouts.
         */
        private void setStartViewUpdate(int visibility, int stringId, boolean enable) {
            tv_btn_start.setVisibility(visibility);
            tv_btn_start.setText(stringId);
            tv_btn_start.setEnabled(enable);
        }

        private CookDownTimer cookDownTimer;

        private void setDownTimer(long second, TextView textView, SOvenCookStatus sOvenCookStatus) {
            // A timer already running for the same status code is left alone and the new seconds
            // value is ignored, so repeated status updates don't reset the countdown. A changed
            // code cancels it, and the null field then lets a fresh timer start from the given
            // seconds.
            if (cookDownTimer == null || (sOvenCookStatus.getStatusCode() != cookDownTimer.type)) {
                stopDownTimer();
                if (cookDownTimer == null) {
                    cookDownTimer = new CookDownTimer(second, textView, sOvenCookStatus.getStatusCode());
                    cookDownTimer.start();
                }
            }
        }

        private void stopDownTimer() {
            // The field is cleared after cancel so the next setDownTimer creates a new timer
            // instead of keeping the cancelled one.
            if (cookDownTimer != null) {
                cookDownTimer.cancel();
                cookDownTimer = null;
            }
        }

    }

    /**
     * 更新烹饪状态并刷新列表
     *
     * @param sOvenCookStatus
     */
    public void setCookStatus(SOvenCookStatus sOvenCookStatus) {
        // The status must be non-null, since it is dereferenced directly.
        this.sOvenCookStatus = sOvenCookStatus;
        if (sOvenCookStatus.isRunning()) {
            //phaseCode不含开始烹饪前的步骤，需要加上开始烹饪的步骤firstCookStep
            if (curStep + 1 == sOvenCookStatus.getPhaseCode() + firstCookStep) {
                //当前选择列表的位置与真正烹饪的步骤同步
                if (onOrderListener != null) {
                    onOrderListener.onScrollToPosition(targetSnapPosition + 1);
                }
            }
            // Stored one past the row index of the current phase, which is phaseCode - 1 +
            // firstCookStep.
            curStep = sOvenCookStatus.getPhaseCode() + firstCookStep;
        } else if (sOvenCookStatus.isCookFinish() && (targetSnapPosition + 1) == getItemCount() - 1) {
            if (onOrderListener != null) {
                onOrderListener.onScrollToPosition(getItemCount() - 1);
            }
        }
        // Any non-null payload makes onBindViewHolder take the partial path; the item count is
        // used here.
        notifyItemRangeChanged(0, getItemCount(), getItemCount());
    }

    /**
     * True when the row shown equals the current phase row. Example: curStep 4 means phase row 3,
     * so only targetSnapPosition 3 passes.
     */
    public boolean isNextStep() {
        //手动选择的要和当前的步骤一致才可以
        return targetSnapPosition == curStep-1;
    }

    /**
     * Callback that the adapter uses to pass click orders and scroll requests out of the list.
     */
    public interface OnOrderListener {

        /**
         * 1:终止,2:开始,3:跳过降温,4、5:其他状态下的跳过/继续,6:分享
         *
         * @param value
         */
        public void onOrderValue(int value);

        /**
         * Receives the adapter position the list should scroll to.
         */
        void onScrollToPosition(int currentStep);
    }
}
