/*
 * Draws a circular progress indicator sized to the smaller side of the view and centred in it.
 * setProgress clamps and stores the percent and asks for a redraw. onDraw works out the ring's
 * bounds again from the current size on each pass, then draws the full track, the progress arc and
 * the centred label. The three paints are set up once in the constructor, with a 6dp stroke and
 * 18sp text.
 */
package com.fenlalia.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Round progress: a grey ring with an arc from the top, clockwise, for the progress (0..100), and
 * the percentage in the middle.
 */
public class CustomCircleProgressBar extends View {

    private int progress = 0;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CustomCircleProgressBar(Context context) {
        this(context, null);
    }

    public CustomCircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomCircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.parseColor("#EEEEF3"));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.parseColor("#FF4A1A"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.parseColor("#1C1F1C"));
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
    }

    /**
     * @param progress percent, kept within 0..100
     */
    public void setProgress(int progress) {
        // E.g. 130 is stored as 100 and -5 as 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke is centred on the oval's edge, so the oval is inset by half a stroke on each
        // side to keep the ring inside the view; e.g. 200x120 px with an 18 px stroke gives size
        // 120 and an oval from 49,9 to 151,111.
        float half = ringPaint.getStrokeWidth() / 2f;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f + half;
        float top = (getHeight() - size) / 2f + half;
        oval.set(left, top, left + size - 2 * half, top + size - 2 * half);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        // Angle 0 points right and positive sweeps go clockwise, so -90 starts at twelve o'clock;
        // the sweep is progress times 3.6, e.g. 25 gives 90 degrees, ending at three o'clock.
        canvas.drawArc(oval, -90, 360f * progress / 100f, false, arcPaint);
        // Ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline down until the text's vertical middle sits on the oval's centre.
        float baseline = oval.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(progress + "%", oval.centerX(), baseline, textPaint);
    }
}
