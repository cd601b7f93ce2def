/*
 * Animates a fan of 30 cubic Bezier curves whose control points swing apart and back over a 5
 * second cycle. Endpoints and swing distances come from the screen size read at construction, not
 * from the view's own size. Each onDraw derives the cycle phase from the clock and, while running,
 * requests the next frame.
 */
package com.fenlalia.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.fenlalia.core.R;

public class CustomView extends View {
    Path path;
    Paint paint;
    float moveX;
    float moveY;
    int width;
    int heigth;
    private boolean isRunning;
    PointF start;
    PointF end;
    PointF control1;
    PointF control2;
    int durtion = 5000;
    /**
     * Number of curves; each one starts and ends 20 px above the previous.
     */
    int count = 30;
    long startTime;
    long curTime;

    /**
     * Offsets added per curve index to the control points, so the upper curves bend more steeply.
     */
    float firstContro2W = 2;
    float firstContro2h = 20;
    float firstContro1W = 2;
    float firstContro1h = 15;

    public CustomView(Context context) {
        this(context,null);
    }

    public CustomView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CustomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnim(context);
    }

    /**
     * 初始化数据
     */
    private void initAnim(Context context) {
        DisplayMetrics outMetrics = context.getResources().getDisplayMetrics();
        width = outMetrics.widthPixels; //手机宽度
        heigth = outMetrics.heightPixels; //手机高度

        if (path == null)
            path = new Path();

        start = new PointF(0, heigth * 0.80f);
        control1 = new PointF(width * 0.67f, heigth * 0.80f);
        control2 = new PointF(width * 0.22f, heigth * 0.50f);
        end = new PointF(width, heigth * 0.50f);


        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.color_EEEEF3));
        paint.setStrokeWidth(5.4f);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        moveX = width * 0.28f;
        moveY = heigth * 0.25f;

        // The phase is counted from construction, so startAnimation picks up wherever the cycle
        // currently is.
        startTime = System.currentTimeMillis();
    }

    /**
     * 插值：0到0.5线性上升，0.5到1线性回落
     */
    public float getInterpolator(float input) {
        // 0.25 gives 0.5, 0.5 gives 1 and 0.75 gives 0.5.
        if (input <= 0.5) {
            return 2 * input;
        } else {
            return 2 * (1 - input);
        }
    }

    /**
     * 开始动画
     */
    public void startAnimation() {
        isRunning = true;
        invalidate();
    }

    /**
     * 停止动画
     */
    public void stopAnimation() {
        isRunning = false;
        invalidate();
    }

    /**
     * 动画是否在运行
     */
    public boolean isRunning() {
        return isRunning;
    }

    public void setLineColor(int color) {
        paint.setColor(color);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //计算当时的时间
        curTime = System.currentTimeMillis();
        // Elapsed time modulo durtion through long division, as a fraction; 7500 ms elapsed gives
        // 7500 - 5000 = 2500, so pos is 0.5.
        float pos = (curTime - startTime - (curTime - startTime) / durtion * durtion) / (float)durtion;
        //插值，比例
        pos = getInterpolator(pos);

        // At mid-cycle the control points are pulled the full moveX and moveY apart; at the cycle
        // ends they sit at their base positions.
        float realMoveX = pos * moveX;
        float realMoveY = pos * moveY;
        // Cleared so each frame's curves do not pile onto the last.
        path.reset();
        for (int i = 0; i < count; i++) {
            path.moveTo(start.x, start.y - i * 20);
            path.cubicTo(control1.x - realMoveX + firstContro1W * i, control1.y - realMoveY - firstContro1h * i,
                    control2.x + realMoveX + firstContro2W * i, control2.y + realMoveY - firstContro2h * i,
                    end.x, end.y - i * 20);
        }
        canvas.drawPath(path, paint);

        //判断是否继续动画
        if (isRunning)
            invalidate();

    }
}
