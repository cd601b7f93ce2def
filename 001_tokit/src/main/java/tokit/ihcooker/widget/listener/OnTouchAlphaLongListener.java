/*
 * Dims a view while pressed, like the click variant, and adds a long press: the first in-bounds
 * ACTION_MOVE after a press posts a message that calls onLongClick 500 ms later. isOnLongClick
 * marks whether a new timer may be posted. ACTION_UP and ACTION_CANCEL re-arm it and drop any
 * pending message.
 */
package tokit.ihcooker.widget.listener;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

public abstract class OnTouchAlphaLongListener implements View.OnTouchListener {

    private final int deflection = 10;
    private boolean isAlpha = true;
    private boolean isOnLongClick;
    /**
     * Built without a looper argument, so it runs on the thread that creates the listener. After
     * firing it re-arms the flag, so continued movement posts another long press.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            removeMessages(msg.what);
            View view = (View) msg.obj;
            onLongClick(view);
            isOnLongClick = true;
        }
    };

    public OnTouchAlphaLongListener() {
        this(true);
    }

    /**
     * 是否开启点击效果
     *
     * @param alpha
     */
    public OnTouchAlphaLongListener(boolean alpha) {
        this.isAlpha = alpha;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.setFocusable(true);
            setAlpha(v, 0.6f);
            isOnLongClick = true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Moving out of bounds only restores opacity; a timer already posted still fires.
            if (!isOnClick(v, event)) {
                setAlpha(v, 1f);
            } else {
                if (isOnLongClick) {
                    Message message = handler.obtainMessage();
                    message.what = 1;
                    message.obj = v;
                    handler.sendMessageDelayed(message, 500);
                    isOnLongClick = false;
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // onClick runs on release even when onLongClick has already fired.
            if (isOnClick(v, event)) {
                onClick(v);
            }
            setAlpha(v, 1f);
            isOnLongClick = true;
            handler.removeCallbacksAndMessages(null);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            setAlpha(v, 1f);
            isOnLongClick = true;
            handler.removeCallbacksAndMessages(null);
        }
        return true;
    }


    public abstract void onClick(View view);

    public abstract void onLongClick(View view);

    private boolean isOnClick(View v, MotionEvent event) {
        int deflection = this.deflection;
        int _bottom = v.getHeight() + deflection;
        int _right = v.getWidth() + deflection;

        float x = event.getX();
        float y = event.getY();

        if (x >= -deflection && x <= _right && y >= -deflection && y <= _bottom) {
            return true;
        }
        return false;
    }

    private void setAlpha(View view, float alpha) {
        if (isAlpha) {
            view.setAlpha(alpha);
        }

    }


}
