package com.fenlalia.core.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A filled sine wave across the view that moves sideways while animated. Several views stacked
 * with different phases (setPhases) give overlapping waves.
 */
public class WaveViewBySinCos extends View {

    private static final long PERIOD_MS = 2000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /** Fixed phase offset in degrees. */
    private int phases = 0;
    /** Moving part of the phase, in radians. */
    private float shift = 0;
    private ValueAnimator animator;

    public WaveViewBySinCos(Context context) {
        this(context, null);
    }

    public WaveViewBySinCos(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveViewBySinCos(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(0x4D, 0xFF, 0xFF, 0xFF));
    }

    /**
     * @param phases phase offset of this wave in degrees, e.g. 60 or 120
     */
    public void setPhases(int phases) {
        this.phases = phases;
        invalidate();
    }

    /**
     * Starts moving the wave; one full wave length every 2 seconds. A running animation goes on.
     */
    public void startAnimation() {
        if (animator != null && animator.isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, (float) (2 * Math.PI));
        animator.setDuration(PERIOD_MS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shift = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * Stops the wave where it is.
     */
    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        float amplitude = height / 4f;
        float middle = height / 2f;
        double phase = Math.toRadians(phases) + shift;
        path.reset();
        path.moveTo(0, height);
        for (int x = 0; x <= width; x += 4) {
            float y = (float) (middle + amplitude * Math.sin(2 * Math.PI * x / width + phase));
            path.lineTo(x, y);
        }
        path.lineTo(width, (float) (middle + amplitude * Math.sin(2 * Math.PI + phase)));
        path.lineTo(width, height);
        path.close();
        canvas.drawPath(path, paint);
    }
}
