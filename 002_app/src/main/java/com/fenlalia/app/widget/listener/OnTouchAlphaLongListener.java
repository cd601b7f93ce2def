/*
 * Like a touch click listener with pressed feedback, but it also detects a long press. Touch down
 * dims the view and schedules a message 500 ms later. If the message arrives, the handler calls
 * onLongClick and sets isOnLongClick so the following release does not click. Leaving the view's
 * bounds (plus 10 px), releasing or cancelling clears the pending message and restores alpha.
 * Every event is consumed.
 */
package com.fenlalia.app.widget.listener;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

public abstract class OnTouchAlphaLongListener implements View.OnTouchListener {

    private boolean isAlpha = true;
    private final int deflection = 10;
    private boolean isOnLongClick;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the listener, so it
     * must be created on a looper thread such as the main thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops any other pending long-press message so onLongClick fires once per press.
            removeMessages(msg.what);
            View view = (View)msg.obj;
            onLongClick(view);
            isOnLongClick = true;
        }
    };


    public abstract void onClick(View v);

    public abstract void onLongClick(View v);

    public OnTouchAlphaLongListener() {
        this(true);
    }

    public OnTouchAlphaLongListener(boolean isAlpha) {
        this.isAlpha = isAlpha;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            v.setFocusable(true);
            setAlpha(v,0.6f);
            // Resetting here keeps a long press from a previous touch from blocking this touch's
            // click.
            isOnLongClick = false;
            Message message = handler.obtainMessage();
            message.what = 1;
            message.obj = v;
            // 500 ms is the hold time that makes a long press.
            handler.sendMessageDelayed(message, 500);
        }else if(event.getAction() == MotionEvent.ACTION_MOVE){
            //防止滑动超出View，边界范围
            if(!isOnClick(v,event)){
                setAlpha(v,1f);
                // A null token clears every pending message, which cancels the long press as soon
                // as the finger leaves the view.
                handler.removeCallbacksAndMessages(null);
            }
        }else if(event.getAction() == MotionEvent.ACTION_UP){
            //防止滑动超出View，边界范围
            if(!isOnLongClick) {
                if (isOnClick(v, event)) {
                    onClick(v);
                }
            }
            setAlpha(v,1f);
            isOnLongClick = false;
            handler.removeCallbacksAndMessages(null);
        }else if(event.getAction() == MotionEvent.ACTION_CANCEL){
            setAlpha(v,1f);
            isOnLongClick = false;
            handler.removeCallbacksAndMessages(null);
        }
        return true;
    }

    private boolean isOnClick(View v, MotionEvent event) {
        int high = v.getHeight() + deflection;
        int wide = v.getWidth() + deflection;
        float x = event.getX();
        float y = event.getY();

        if (x >= -deflection && x <= wide && y >= -deflection && y <= high) {
            return true;
        }

        return false;
    }

    private void setAlpha(View view, float alpha){
        if(isAlpha)view.setAlpha(alpha);
    }
}
