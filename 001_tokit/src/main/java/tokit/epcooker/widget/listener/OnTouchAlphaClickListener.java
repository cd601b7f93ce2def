/*
 * Turns raw touch events into a click with pressed feedback: the view dims to 0.6 alpha on press
 * and returns to full alpha on release, on cancel, or when the finger leaves a 10-pixel margin
 * around the view. onClick fires on release only if the lift point is still inside that margin.
 * Every event is consumed.
 */
package tokit.epcooker.widget.listener;

import android.view.MotionEvent;
import android.view.View;

public abstract class OnTouchAlphaClickListener implements View.OnTouchListener {

    private final int deflection = 10;

    private boolean isAlpha = true;

    public OnTouchAlphaClickListener() {
    }

    public OnTouchAlphaClickListener(boolean isAlpha) {
        this.isAlpha = isAlpha;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.setFocusable(true);
            setAlpha(v, 0.6f);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if(!isOnClick(v, event)) {
                setAlpha(v, 1.0f);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if(isOnClick(v, event)) {
                onClick(v);
            }
            setAlpha(v, 1.0f);
        }else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            setAlpha(v, 1.0f);
        }
        return true;
    }

    private boolean isOnClick(View v, MotionEvent event) {
        int height = v.getHeight() + deflection;
        int width = v.getWidth() + deflection;
        float x = event.getX();
        float y = event.getY();
        // Coordinates are relative to the view, so a 100x40 view accepts x from -10 to 110 and y
        // from -10 to 50.
        return x >= -deflection && x <= width && y >= -deflection && y <= height;
    }

    private void setAlpha(View view, float alpha) {
        if (isAlpha) {
            view.setAlpha(alpha);
        }
    }

    public abstract void onClick(View v);

}
