/*
 * Draws a row of equal bars 6 dp tall with fixed gaps across the view width, colouring the bar at
 * index curSize with the highlight colour and the rest with the base colour. setSize and
 * setCurSize change the count or the highlighted index and redraw.
 */
package com.fenlalia.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.fenlalia.core.R;
import com.fenlalia.core.utils.Utils;

public class LinearSelector extends View {

    private Context mContext;
    private int size;
    private int height, width;
    private int curSize;
    private Paint mPaint;

    public LinearSelector(Context context) {
        this(context, null);
    }

    public LinearSelector(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinearSelector(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mPaint = new Paint();
        mPaint.setColor(mContext.getResources().getColor(R.color.white_30));
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
    }

    public void setSize(int size) {
        this.size = size;
        invalidate();
    }

    public void setCurSize(int curSize) {
        this.curSize = curSize;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        // Takes the spec sizes as given; width is what onDraw divides among the bars.
        width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (size < 0) return;
        int gap = Utils.dipToPx(mContext, 1.67f);
        int barHeight = Utils.dipToPx(mContext, 6);
        // A 300 px width, 5 px gap and 4 bars give (300 - 15) / 4 = 71.25 px each. With size 0 the
        // loop draws nothing, and a curSize outside 0 to size - 1 highlights no bar.
        float barWidth = (width - gap * (size - 1)) / (float) size;
        for (int i = 0; i < size; i++) {
            // The colour is set for every bar because one paint is shared across the loop.
            if (i == curSize) {
                mPaint.setColor(mContext.getResources().getColor(R.color.color_ff4a1a));
            } else {
                mPaint.setColor(mContext.getResources().getColor(R.color.white_30));
            }
            canvas.drawRect(i * (gap + barWidth), 0, (gap + barWidth) * i + barWidth, barHeight, mPaint);
        }
    }
}
