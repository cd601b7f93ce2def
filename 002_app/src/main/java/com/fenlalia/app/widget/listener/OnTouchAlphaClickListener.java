/*
 * Makes a view act as a button with pressed feedback. The view is dimmed to 0.6 alpha on touch
 * down and restored on cancel, on release, or when a move leaves its bounds. onClick runs on
 * release only if the finger is still within the view plus a 10 px margin. Every event is
 * consumed, returning true.
 */
package com.fenlalia.app.widget.listener;

import android.view.MotionEvent;
import android.view.View;

public abstract class OnTouchAlphaClickListener implements View.OnTouchListener {
    private boolean isAlpha = true;
    /**
     * Tolerance in pixels added on all four sides of the view when judging a release.
     */
    private final int deflection = 10;

    public abstract void onClick(View v);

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
            // 防止滑动超出View，边界范围
            if (!isOnClick(v, event)) {
                // Moving back inside does not dim the view again, but a release there still counts
                // as a click.
                setAlpha(v, 1f);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // 防止滑动超出View，边界范围
            if (isOnClick(v, event)) {
                onClick(v);
            }
            setAlpha(v, 1f);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            setAlpha(v, 1f);
        }
        return true;
    }

    private boolean isOnClick(View v, MotionEvent event) {
        int high = v.getHeight() + deflection;
        int wide = v.getWidth() + deflection;
        float x = event.getX();
        float y = event.getY();

        // For a 100 x 50 view the accepted area is x from -10 to 110 and y from -10 to 60, in the
        // view's own coordinates.
        if (x >= -deflection && x <= wide && y >= -deflection && y <= high) {
            return true;
        }

        return false;
    }

    private void setAlpha(View view, float alpha) {
        if (isAlpha) view.setAlpha(alpha);
    }
}
