/*
 * Displays a recipe's steps as a RecyclerView list for a cooker. Each row shows a cover or video
 * and a "n/total" caption. The first step whose type is "1" or "01" becomes the control row. When
 * the device is idle that row shows a start button and the set duration; while it runs, the row
 * shows cooking, reservation or keep-warm state. updateStep fetches the device status, refreshes
 * every row with a payload, and asks NextListener to jump to cover steps or the last step. The two
 * display timers are adapter fields shared across binds, cancelled on detach or when a non-running
 * bind reaches the common branch.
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
import com.fenlalia.core.iot.status.KCookStatus;
import com.fenlalia.core.utils.CookUtils;
import com.fenlalia.core.widget.CookingTimer;

import java.util.List;

import tokit.net.bean.RecipeStep;
import tokit.recipe.R;
import tokit.recipe.widget.VideoPlayView;

public class KCookerStepAdapter extends BaseAdapter<RecipeStep> {
    /**
     * Passed to getCoverIndex, so the same status can map to a different cover index for rice
     * recipes.
     */
    private boolean isRice = false;
    /**
     * Only the control row starts these timers, so one field each is enough; a non-null value
     * means a timer is ticking into that row's time view.
     */
    private CookingCountDownTimer countDownTimer;
    private CookingKeeWarm cookingKeeWarm;
    /**
     * Latest device snapshot from updateStep; while it is null the control row is treated as idle.
     */
    private KCookStatus status;
    private NextListener nextListener;
    private View.OnClickListener onClickListener;
    private int selectStep = 0;
    /**
     * Cover indexes already announced to NextListener, so each one triggers a jump at most once.
     */
    private SparseArray<Boolean> coverMap = new SparseArray<>();
    /**
     * Stays -1 until setNewData finds a control step; at -1 isShowBtn never matches, so no row
     * shows start or run state.
     */
    private int btnIndex = -1;
    /**
     * Seconds shown on the idle control row; the default 60 renders as 00:01:00.
     */
    private int duration = 60;

    /**
     * Stops both timers so they no longer write into views of a list that is gone.
     */
    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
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

    public void setRice(boolean rice) {
        isRice = rice;
    }

    @Override
    public BaseViewHolder onCreateView(ViewGroup parent, int viewType) {
        return BaseViewHolder.create(parent, R.layout.recipe_item_kc_step);
    }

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

    @Override
    public void onBindView(BaseViewHolder holder, int position) {
        RecipeStep step = getData().get(position);
        VideoPlayView videoPlayView = holder.getView(R.id.vdeio_play_view);
        videoPlayView.setPicUrl(step.coverUrl);
        videoPlayView.setVideoUrl(step.videoUrl);
        holder.setText(R.id.tv_content, String.format("%d/%d %s", position + 1, getData().size(), step.content));
        holder.setGone(R.id.tv_btn_stop);
        holder.setGone(R.id.tv_btn_stop_pre);
        holder.setGone(R.id.tv_btn_cancel_keep_war);
        holder.setGone(R.id.tv_btn_start);
        holder.setGone(R.id.tv_tag);
        holder.setGone(R.id.tv_pre_str);
        holder.setGone(R.id.tv_time);
        holder.setGone(R.id.tv_btn_finish);
        if (onClickListener != null) {
            holder.getView(R.id.tv_btn_start).setOnClickListener(onClickListener);
            holder.getView(R.id.tv_btn_stop).setOnClickListener(onClickListener);
            holder.getView(R.id.tv_btn_stop_pre).setOnClickListener(onClickListener);
            holder.getView(R.id.tv_btn_cancel_keep_war).setOnClickListener(onClickListener);
            holder.getView(R.id.tv_btn_finish).setOnClickListener(onClickListener);
        }

        bindView(step, position, holder);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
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
            holder.setText(R.id.tv_content, String.format("%d/%d %s", position + 1, getData().size(), step.content));
            bindView(step, position, holder);
        } else {
            onBindView(holder, position);
        }
    }

    /**
     * Switching on stepType requires it to be non-null, since a String switch on null throws
     * NullPointerException.
     */
    public void bindView(RecipeStep step, int position, BaseViewHolder holder) {
        switch (step.stepType) {
            case "01":
            case "1":
                // The idle control row shows start plus the preset duration instead of a device
                // time.
                if (isShowBtn(position) && (status == null || !status.isRunning())) {
                    holder.setVisible(R.id.tv_btn_start);
                    holder.setVisible(R.id.tv_time);
                    setTextTime(duration, (TextView) holder.getView(R.id.tv_time));
                }
                // A running control row skips the finish-button and timer-cancel handling by
                // breaking here; idle control rows fall through.
                if (status != null && status.isRunning() && isShowBtn(position)) {
                    bindRunView(holder, position);
                    break;
                }
                // not running: continue with the common step handling below
            case "00":
            case "0":
            case "02":
            case "2":
            default:
                // The last row always gets a finish button, dimmed to half opacity until the
                // status reports cooking finished.
                if (position == getData().size() - 1) {
                    holder.setVisible(R.id.tv_btn_finish);
                    if (status != null && status.isCookingFinish()) {
                        holder.getView(R.id.tv_btn_finish).setAlpha(1.0f);
                    } else {
                        holder.getView(R.id.tv_btn_finish).setAlpha(0.5f);
                    }
                }
                // A bind that reaches this branch while the device is not running stops and drops
                // both timers, and they are rebuilt the next time the running step is bound.
                if (status == null || !status.isRunning()) {
                    cancelTimers();
                }
                break;
        }
    }

    private boolean isShowBtn(int postion) {
        return postion == btnIndex;
    }

    /**
     * Called only when status is non-null and running; exactly one of cooking, reservation or
     * keep-warm is shown, or none if no flag matches.
     */
    private void bindRunView(BaseViewHolder holder, int position) {
        holder.setVisible(R.id.tv_tag);
        if (status.isCooking()) {
            holder.setVisible(R.id.tv_btn_stop);
            holder.setText(R.id.tv_tag, "烹饪中");
            long time = status.getCookCountDownTimer();
            // The countdown is rebuilt only when the device time drifts from the last tick; e.g.
            // last tick 120, device 123 keeps the timer, device 126 restarts it.
            if (countDownTimer == null || countDownTimer.isNewTime(time)) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                TextView tv_time = holder.getView(R.id.tv_time);
                countDownTimer = new CookingCountDownTimer(time, tv_time);
                countDownTimer.start();

            }
            holder.setVisible(R.id.tv_time);
        } else if (status.isPre()) {
            holder.setVisible(R.id.tv_btn_stop_pre);
            holder.setText(R.id.tv_tag, "预约中");
            // Joins the reservation start text (from reservation and cook time) and end text with
            // a full-width comma.
            String str = CookUtils.getStartPreTimeStr(holder.getContext(), status.getPreTime(), status.getCookTime())
                    + "，" + CookUtils.getEndPreTimeStr(holder.getContext(), status.getPreTime());
            holder.setText(R.id.tv_pre_str, str);
            holder.setVisible(R.id.tv_pre_str);
            holder.setGone(R.id.tv_time);
        } else if (status.isKeepWarm()) {
            holder.setText(R.id.tv_tag, "保温中");
            holder.setVisible(R.id.tv_btn_cancel_keep_war);
            long time = status.getKeepWarmTime();
            // Restarted only when the device time is 10 or more seconds from the timer's own
            // second value, so routine refreshes do not reset the display.
            if (cookingKeeWarm == null || cookingKeeWarm.isNewTime(time)) {
                TextView tv_time = holder.getView(R.id.tv_time);
                if (cookingKeeWarm != null) {
                    cookingKeeWarm.cancel();
                }
                cookingKeeWarm = new CookingKeeWarm(tv_time);
                cookingKeeWarm.start(time);
            }
            holder.setVisible(R.id.tv_time);
        }
    }

    public void setNextListener(NextListener nextListener) {
        this.nextListener = nextListener;
    }


    public void setOnClickListener(View.OnClickListener onClickListener) {

        this.onClickListener = onClickListener;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Notifies with a payload so only that row takes the partial-bind path.
     */
    public void setSelectStep(int step) {
        this.selectStep = step;
        notifyItemChanged(step, step);
    }

    /**
     * Without a device manager nothing is fetched and the previous status, possibly null, is
     * returned. While finished, every call fires onNext for the last position again.
     */
    public KCookStatus updateStep(String did) {
        if (TokitManager.getDeviceManager() != null) {
            status = TokitManager.getDeviceManager().getCookStatus(did).toKCookStatus();
            Log.d("recipe.Status:", status.toString());
            // A non-null payload routes every row through the partial bind in onBindViewHolder.
            notifyItemRangeChanged(0, getItemCount(), getItemCount());
            if (status.getCoverIndex(isRice) != 0) {
                nextCover(status.getCoverIndex(isRice));
            }
            if(status.isCookingFinish()) {
                if(nextListener != null) {
                    nextListener.onNext(getItemCount()-1);
                }
            }
        }
        return status;
    }

    /**
     * Returns 0 when no control step was found, while still scrolling to the stored index.
     */
    public int nextCookingStep(RecyclerView recyclerView) {//去到烹饪页面
        recyclerView.scrollToPosition(btnIndex);
        return btnIndex < 0 ? 0 : btnIndex;
    }

    /**
     * Counts only steps typed exactly "2", 1-based; for types [0, 2, 1, 2] and index 2 it jumps to
     * position 3 and records 2 in coverMap. An index with no matching step records nothing, so
     * later calls try again.
     */
    private void nextCover(int index) {
        if (status != null) {
            Boolean isOpen = coverMap.get(index);
            if (isOpen == null) {
                int count = 0;
                for (int i = 0; i < getData().size(); i++) {
                    if ("2".equals(getData().get(i).stepType)) {
                        if (++count == index) {
                            coverMap.put(count, true);
                            if (nextListener != null) {
                                nextListener.onNext(i);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Splits seconds into hours, minutes and seconds; 3725 gives 01:02:05.
     */
    private void setTextTime(int second, TextView textView) {
        int h = second / 60 / 60;
        int m = second / 60 - h * 60;
        int s = second % 60;
        textView.setText(String.format("%02d:%02d:%02d", h, m, s));
    }


    /**
     * Receives the adapter position the host should move to.
     */
    public interface NextListener {
        void onNext(int postion);
    }

    /**
     * Displays keep-warm time using the ticking that CookingTimer drives after start(time),
     * writing each tick into the control row's time view.
     */
    public class CookingKeeWarm extends CookingTimer {
        private TextView tv_time;

        public CookingKeeWarm(TextView tv_time) {
            this.tv_time = tv_time;
        }

        @Override
        public void onTick(long second) {
            int h = (int) (second / 60 / 60);
            int m = (int) (second / 60 - h * 60);
            int s = (int) (second % 60);
            tv_time.setVisibility(View.VISIBLE);
            tv_time.setText(String.format("%02d:%02d:%02d", h, m, s));
        }

        public boolean isNewTime(long time) {
            // Compares against the second value held by CookingTimer, with a 10-second tolerance.
            return Math.abs(time - second) >= 10;
        }
    }

    /**
     * Wraps Android's CountDownTimer, which works in milliseconds; the device's seconds are scaled
     * up and a tick arrives each second.
     */
    public class CookingCountDownTimer extends CountDownTimer {
        private TextView textView;
        private long currSecond = 0;

        public CookingCountDownTimer(long second, TextView textView) {
            super(second * 1000, 1000);
            this.textView = textView;
        }

        @Override
        public void onTick(long millis) {
            // Integer division truncates, so 59,999 ms shows as 59 seconds.
            int second = (int) (millis / 1000);
            //烹饪时间
            int h = second / 60 / 60;
            int m = (second / 60) - h * 60;
            int s = (second % 60);
            textView.setVisibility(View.VISIBLE);
            textView.setText(String.format("%02d:%02d:%02d", h, m, s));
            currSecond = second;
        }

        /**
         * Six-second tolerance against the last displayed tick before bindRunView restarts the
         * countdown.
         */
        public boolean isNewTime(long time) {
            return Math.abs(time - currSecond) >= 6;
        }

        /**
         * Clears the field so the next running bind builds a new countdown, and asks the device
         * manager for the device's properties again through setGetProp.
         */
        @Override
        public void onFinish() {
            textView = null;
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            if (TokitManager.getDeviceManager() != null && status != null) {
                TokitManager.getDeviceManager().setGetProp(status.did);
            }
            countDownTimer = null;
        }
    }
}
