/*
 * Tells a tap from a hold: on press the view dims and a message is queued on a Handler for 500 ms,
 * and if it runs first, onLongClick fires and a flag suppresses the later onClick. A release
 * inside a 10-pixel margin around the view gives onClick only when no long click happened. Moving
 * outside that margin, releasing, or cancelling drops the pending message and restores full alpha.
 * All events are consumed.
 */
package tokit.epcooker.widget.listener;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

public abstract class OnTouchAlphaLongListener implements View.OnTouchListener{

    private final int deflection = 10;

    private boolean isAlpha = true;

    public OnTouchAlphaLongListener(boolean isAlpha) {
        this.isAlpha = isAlpha;
    }

    public OnTouchAlphaLongListener() {
        this(true);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the listener, so the
     * listener must be built on a thread with a Looper, normally the main thread where touch
     * events arrive.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            removeMessages(msg.what);
            View msgV = (View)msg.obj;
            onLongClick(msgV);
            // ACTION_UP reads this flag to skip onClick after a long click has already fired.
            isOnLongClick = true;
        }
    };

    private boolean isOnLongClick;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.setFocusable(true);
            setAlpha(v, 0.6f);
            isOnLongClick = false;
            Message message = handler.obtainMessage();
            message.what = 1;
            message.obj = v;
            handler.sendMessageDelayed(message,500);

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if(!isOnClick(v, event)) {
                setAlpha(v, 1.0f);
                handler.removeCallbacksAndMessages(null);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if(!isOnLongClick && isOnClick(v, event)) {
                onClick(v);
            }
            setAlpha(v, 1.0f);
            isOnLongClick = false;
            handler.removeCallbacksAndMessages(null);
        }else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            setAlpha(v, 1.0f);
            isOnLongClick = false;
            handler.removeCallbacksAndMessages(null);
        }
        return true;
    }

    private boolean isOnClick(View v, MotionEvent event) {
        int height = v.getHeight() + deflection;
        int width = v.getWidth() + deflection;
        float x = event.getX();
        float y = event.getY();
        return x >= -deflection && x <= width && y >= -deflection && y <= height;
    }

    private void setAlpha(View view, float alpha) {
        if (isAlpha) {
            view.setAlpha(alpha);
        }
    }

    public abstract void onClick(View v);

    public abstract void onLongClick(View v);
}
