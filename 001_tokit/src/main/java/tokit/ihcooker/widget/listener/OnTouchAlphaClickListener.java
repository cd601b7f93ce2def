/*
 * Touch listener that dims a view to 60% opacity while pressed and calls the abstract onClick when
 * the finger lifts within the view's bounds plus a 10-pixel margin. Subclasses supply onClick; the
 * constructor flag only switches the dimming.
 */
package tokit.ihcooker.widget.listener;

import android.view.MotionEvent;
import android.view.View;

public abstract class OnTouchAlphaClickListener implements View.OnTouchListener {

    private final int deflection = 10;
    private boolean isAlpha = true;

    public OnTouchAlphaClickListener() {
    }

    /**
     * 是否开启点击效果
     *
     * @param alpha
     */
    public OnTouchAlphaClickListener(boolean alpha) {
        this.isAlpha = alpha;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.setFocusable(true);
            setAlpha(v, 0.6f);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Leaving the area restores full opacity, but moving back in does not dim the view
            // again.
            if (!isOnClick(v, event)) {
                setAlpha(v, 1f);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (isOnClick(v, event)) {
                onClick(v);
            }
            setAlpha(v, 1f);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            setAlpha(v, 1f);
        }
        // Consuming every event keeps the view's own click handling from seeing the gesture.
        return true;
    }


    public abstract void onClick(View view);

    private boolean isOnClick(View v, MotionEvent event) {
        int deflection = this.deflection;
        int _bottom = v.getHeight() + deflection;
        int _right = v.getWidth() + deflection;

        float x = event.getX();
        float y = event.getY();

        // For a 100 x 50 view, x from -10 to 110 and y from -10 to 60 count as inside.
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
