/*
 * Draws the selected span as thick lines along the top and bottom edges, plus a thin vertical
 * marker at a playback fraction of the span. Handle positions arrive through setRange, setMoveL
 * and setMoveR, and the fraction through setProgress. Every setter requests a redraw.
 */
package com.fenlalia.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.fenlalia.app.R;
import com.fenlalia.app.utils.Utils;

public class TrimVideoProgressView extends View {

    private Paint paint;
    private Paint paintVL;
    /**
     * progress is used as a fraction of the span, where 0 puts the marker at left and 1 at right.
     * It is not clamped.
     */
    private float left, right, progress = 0;

    public TrimVideoProgressView(Context context) {
        this(context, null);
    }

    public TrimVideoProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrimVideoProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setStrokeWidth(Utils.dipToPx(getContext(), 8.5f));
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.color_ff4a1a));

        paintVL = new Paint();
        paintVL.setStrokeWidth(Utils.dipToPx(getContext(), 1));
        paintVL.setAntiAlias(true);
        paintVL.setColor(getResources().getColor(R.color.color_ff4a1a));
    }

    /**
     * 左右两侧开始位置
     */
    public void setRange(float left, float right) {
        this.left = left;
        this.right = right;
        invalidate();
    }

    /**
     * 左侧移动位置
     */
    public void setMoveL(float left) {
        this.left = left;
        invalidate();
    }

    /**
     * 右侧移动位置
     */
    public void setMoveR(float right) {
        this.right = right;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both lines are centered on y 0 and getHeight, so half of the 8.5 dp stroke falls outside
        // the view and can be clipped.
        canvas.drawLine(left, 0, right, 0, paint);
        canvas.drawLine(left, getHeight(), right, getHeight(), paint);
        // With left 100, right 500 and progress 0.25, mL is 100, so the marker is drawn at x 200.
        float mL = (right - left) * progress;
        canvas.drawLine(mL + left, 0, mL + left, getHeight(), paintVL);
    }
}
