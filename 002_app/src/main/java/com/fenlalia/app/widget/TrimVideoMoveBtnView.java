/*
 * Trim bar with two draggable handles over a progress line and a shade view. It measures a span in
 * slots one twelfth of the screen wide. setRange places the handles once the left one is measured.
 * Dragging then changes each handle's translationX, kept within min/max and at least two slots
 * from the other handle. Each update is pushed to both child views and reported through the
 * callback as 1.5 per slot, with onActionDown/onActionUp around a drag.
 */
package com.fenlalia.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenlalia.app.R;
import com.fenlalia.app.utils.LogUtil;

/**
 * 中间拖动按钮view
 */

public class TrimVideoMoveBtnView extends RelativeLayout {


    private View inflate;
    private ImageView iv_move_btn_L, iv_move_btn_R;
    private TrimVideoProgressView trim_progress;
    private TrimVideoShadeView trim_shade;
    /**
     * Raw x of the previous touch, shared by both handles. Every event stores it, so the next move
     * uses only the delta.
     */
    private float lastTouchRawX;

    /**
     * Translation limits for the handles: the slot edges minus half the handle width, set in init.
     */
    private float max;
    private float min;


    public TrimVideoMoveBtnView(Context context) {
        this(context, null);
    }

    public TrimVideoMoveBtnView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrimVideoMoveBtnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate = inflate(context, R.layout.view_trim_video_move_btn, this);
        iv_move_btn_L = (ImageView) inflate.findViewById(R.id.iv_move_btn_L);
        iv_move_btn_R = (ImageView) inflate.findViewById(R.id.iv_move_btn_R);
        trim_progress = (TrimVideoProgressView) inflate.findViewById(R.id.trim_progress);
        trim_shade = (TrimVideoShadeView) inflate.findViewById(R.id.trim_shade);

        iv_move_btn_L.setOnTouchListener(onTouchListener);
        iv_move_btn_R.setOnTouchListener(onTouchListener);

    }

    public void setRange(final int size) {
        // Runs init later from the handle's message queue, so the measured handle width it reads
        // comes from a completed layout, not zero.
        iv_move_btn_L.post(new Runnable() {
            @Override
            public void run() {
                init(size);
            }
        });
    }

    private void init(int size) {
        int dW = getResources().getDisplayMetrics().widthPixels;
        int max;
        // The right edge goes at slot size+1, capped at slot 11. On a 1200 px screen (slot 100),
        // size 4 gives max 500 and any size of 10 or more gives 1100. The left edge is always slot
        // 1, at 100.
        if (size >= 10) {
            max = dW * 11 / 12;
        } else {
            max = dW * (size + 1) / 12;
        }
        float min = dW / 12;
        int w = iv_move_btn_L.getMeasuredWidth();
        // Centers each handle on its edge. setX works through translationX, which the drag code
        // and getTime read.
        iv_move_btn_L.setX(min - w / 2);
        iv_move_btn_R.setX(max - w / 2);
        trim_progress.setRange(min, max);
        trim_shade.setRange(min, max);
        // Limits are stored in handle-position terms. With handle width 40 and the numbers above,
        // min is 80 and max is 480.
        this.max = max - w / 2;
        this.min = min - w / 2;
        // Reports the initial span, then fires onActionUp as if a drag had just ended.
        callBackTime();
        if (trimVideoCallBack != null) {
            trimVideoCallBack.onActionUp();
        }
    }

    public void setProgress(float progress) {
        trim_progress.setProgress(progress);
    }

    public float getlTranslationX() {
        int slotWidth = getResources().getDisplayMetrics().widthPixels / 12;
        int halfHandle = iv_move_btn_L.getMeasuredWidth() / 2;
        // Left handle center relative to the first slot edge. A translation of 180, half-width 20
        // and slot 100 give 100.
        return iv_move_btn_L.getTranslationX() + halfHandle - slotWidth;
    }

    public float getrTranslationX() {
        // Unlike the left getter, this returns the raw translation with no half-width or slot
        // adjustment.
        return iv_move_btn_R.getTranslationX();
    }

    /**
     * onResult fires on every call, including each move step; onActionUp fires only on finger up
     * and after init.
     */
    public void callBackTime() {
        float time = getTime();
        if (trimVideoCallBack != null) {
            trimVideoCallBack.onResult(time);
        }
        LogUtil.e("this is get time :: " + time);
    }

    public float getTime() {
        float t = iv_move_btn_R.getTranslationX() - iv_move_btn_L.getTranslationX();
        // Handle gap in slots of this view's width. With width 1200 (slot 100), handles 400 apart
        // give 4 slots and a time of 6.0.
        float i = t / (getWidth() / 12);

        return (1.5f) * i;
    }

    /**
     * 右侧按钮需要滑动的左右有效距离
     */
    private void rightMove(View view, float rawX, int action) {
        // Only moves change the position. Down and up still refresh lastTouchRawX, the child views
        // and the reported time.
        if (action == MotionEvent.ACTION_MOVE) {//移动
            float moveX = rawX - lastTouchRawX;
            //防止移出屏幕
            if (view.getTranslationX() + moveX < max) {
                // The right handle stays at least getWidth()/6 (two slots) right of the left
                // handle and snaps to that gap. With the left handle at 80 and width 1200, it
                // cannot go below 280.
                if (view.getTranslationX() + moveX > iv_move_btn_L.getTranslationX() + getWidth() / 6) {
                    view.setTranslationX(view.getTranslationX() + moveX);
                } else {
                    view.setTranslationX(iv_move_btn_L.getTranslationX() + getWidth() / 6);
                }
            } else {
                // Past the limit, the handle snaps exactly to max.
                view.setTranslationX(max);
            }
        }
        lastTouchRawX = rawX;
        // The handle's center becomes the new right edge for the shade and the progress line.
        float rX = view.getTranslationX() + view.getWidth() / 2;
        trim_shade.setMoveR(rX);
        trim_progress.setMoveR(rX);
        callBackTime();
    }

    /**
     * 左侧按钮需要滑动的左右有效距离
     */
    private void leftMove(View view, float rawX, int action) {
        if (action == MotionEvent.ACTION_MOVE) {//移动
            float moveX = rawX - lastTouchRawX;
            //防止移出屏幕
            if (view.getTranslationX() + moveX > min) {
                // Mirrors the right handle: the left handle stays two slots left of the right
                // handle and snaps to min at the lower limit.
                if (view.getTranslationX() + moveX < iv_move_btn_R.getTranslationX() - getWidth() / 6) {
                    view.setTranslationX(view.getTranslationX() + moveX);
                } else {
                    view.setTranslationX(iv_move_btn_R.getTranslationX() - getWidth() / 6);
                }

            } else {
                view.setTranslationX(min);
            }
        }
        lastTouchRawX = rawX;
        float lX = view.getTranslationX() + view.getWidth() / 2;
        trim_shade.setMoveL(lX);
        trim_progress.setMoveL(lX);
        callBackTime();
    }

    private OnTouchListener onTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float currentX = event.getRawX();
            int action = event.getAction();
            // Both handles share this listener, so it dispatches by view id.
            switch (v.getId()) {
                case R.id.iv_move_btn_L://左侧按钮移动
                    leftMove(v, currentX, action);
                    break;
                case R.id.iv_move_btn_R://右侧按钮移动
                    rightMove(v, currentX, action);
                    break;
            }
            // The callbacks run after the move handlers, so on finger up the last onResult comes
            // before onActionUp.
            if (action == MotionEvent.ACTION_DOWN && trimVideoCallBack != null) {
                trimVideoCallBack.onActionDown();
            }
            if (action == MotionEvent.ACTION_UP && trimVideoCallBack != null) {
                trimVideoCallBack.onActionUp();
            }

            // Consuming every event, including down, is what lets the handle receive the moves
            // that follow.
            return true;
        }
    };

    private TrimVideoCallBack trimVideoCallBack;

    public void setTrimVideoCallBack(TrimVideoCallBack trimVideoCallBack) {
        this.trimVideoCallBack = trimVideoCallBack;
    }

    public interface TrimVideoCallBack {

        void onResult(float time);

        void onActionDown();

        void onActionUp();
    }
}
