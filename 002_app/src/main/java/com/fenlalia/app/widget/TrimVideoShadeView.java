/*
 * Draws a translucent dark shade over the whole view, leaving a clear vertical band between the x
 * positions left and right, for marking a selected span. setRange, setMoveL and setMoveR change
 * one or both edges and ask for a redraw. onDraw paints the shade into an offscreen bitmap, cuts
 * the band out with DST_OUT, then copies the result to the screen. A right edge of 0 stands for
 * the full width.
 */
package com.fenlalia.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class TrimVideoShadeView extends View
{
    int height;
    int width;
    /**
     * Band edges in view pixels, measured from the view's left side; both start at 0.
     */
    private float left;
    private float right;


    public TrimVideoShadeView(Context context) {
        this(context, null);
    }

    public TrimVideoShadeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrimVideoShadeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The spec sizes are taken as the measured size as they are, so with wrap_content the view
        // takes the full size its parent allows.
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    public void setRange(float l, float r){
        left = l;
        right = r;
        invalidate();
    }

    public void setMoveL(float l)
    {
        left = l;
        invalidate();
    }

    public void setMoveR(float r){
        right = r;

        invalidate();
    }

   

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A right edge of exactly 0, the starting value, is widened to the full width, so before
        // any setter runs the band spans from 0 to the right side and nothing is shaded.
        if(right == 0){
            right = getWidth();
        }

        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#801C1F1C"));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        c.drawRect(0, 0, getWidth(), getHeight(), paint);

        Bitmap bitmap2 = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

        Canvas c2 = new Canvas(bitmap2);

        Paint paint2 = new Paint();
        paint2.setColor(Color.parseColor("#000000"));
        paint2.setAntiAlias(true);
        paint2.setStyle(Paint.Style.FILL);

        // Only this rectangle's alpha matters for the blend below; its colour is never seen.
        c2.drawRect(left, 0, right, getHeight(), paint2);

        Paint paint4 = new Paint();
        // DST_OUT keeps the shade only where the source is transparent, so the opaque rectangle
        // erases the shade between left and right. For example, left 100 and right 400 on a 1080
        // px view leave shade on 0 to 100 and 400 to 1080.
        paint4.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        c.drawBitmap(bitmap2, 0, 0, paint4);

        canvas.drawBitmap(bitmap, 0, 0, null);
    }
}
