/*
 * Animates five translucent circles that rise from the bottom edge of the view while swaying
 * sideways, each on its own randomised timeline. init creates the ViewBean array and seeds each
 * bean through reSet. Each Draw call paints the visible beans and then advances every bean with
 * move, so the positions drawn on a frame were computed on the frame before. move keeps a bean
 * hidden until its delayed start, steers it during its run, and hands it back to reSet once the
 * run ends, so the circles keep recycling.
 */
package tokit.epcooker.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import java.util.Random;

import tokit.epcooker.R;

public class BezierView extends BaseView {
    private static final int RUN_TIME = 3000;
    /**
     * Sideways sway amplitude in dp; move converts it to pixels on each call.
     */
    private static final int translocationX = 25; // 最大偏移范围
    private Random random = new Random();
    private LinearInterpolator interpolator = new LinearInterpolator();
    private int num = 5;
    private ViewBean[] vbs = new ViewBean[num];
    private Paint mPaint = new Paint();
    private Context mContext;


    public BezierView(Context context) {
        super(context);
        mContext = context;
    }

    public BezierView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public BezierView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    public void move(ViewBean vb) {
        long intervalTime = System.currentTimeMillis() - vb.startTime;
        float rate = intervalTime / vb.duration;
        // The sway phase runs on a quarter of RUN_TIME, so sin(PI * rateX) completes a full
        // right-left cycle every 1500 ms: at 375 ms the circle is 25 dp right of startX, at 750 ms
        // it is back on startX, and at 1125 ms it is 25 dp to the left.
        float rateX = intervalTime / (RUN_TIME / 4.0F);
        if (intervalTime < 0) {
            vb.isShow = false;
        } else if (intervalTime <= vb.duration && intervalTime >= 0) {
            vb.isShow = true;
            vb.mPoint.x = vb.startX + getInterpolation(rateX) * dipToPx(mContext, translocationX);
            // y is measured up from the bottom edge, so over the run the circle climbs by its
            // translocation.
            vb.mPoint.y = height - interpolator.getInterpolation(rate) * vb.translocation;

            // Fades over the last tenth of the run, with alpha falling linearly from 51 to 0; for
            // example, rate 0.95 gives 51 * 0.5 = 25.5.
            if (rate > 0.90) {
                vb.alpha = (51 * ((1 - rate) / 0.1f));
            }
        } else if (intervalTime > vb.duration) {  // 走完全程重新更新初始数据
            vb.isShow = false;
            reSet(vb, width, height);

        }
    }

    public float getInterpolation(float percent) {
        return (float) Math.sin(Math.PI * percent);
    }


    @Override
    public void init(int w, int h) {

        // init must run before Draw, because the array slots stay null until this loop fills them.
        for (int i = 0; i < num; i++) {
            vbs[i] = new ViewBean();
            reSet(vbs[i], w, h);
        }

    }

    @Override
    public void reSet(ViewBean vb, int width, int height) {
        vb.radius = random.nextInt(dipToPx(mContext, 7)) + dipToPx(mContext, 12);
        // Keeps the whole circle inside the view width. nextInt needs the width to be greater than
        // twice the radius, or it throws.
        vb.mPoint.x = random.nextInt(width - 2 * vb.radius) + vb.radius;
        vb.startX = vb.mPoint.x;
        vb.duration = RUN_TIME;
        vb.alpha = 51;
        // The climb height falls in [height/3, height).
        vb.translocation = random.nextInt(2 * height / 3) + height / 3;
        // Adds a random delay of up to RUN_TIME so the five circles start staggered; move hides a
        // bean while its start time is still in the future.
        vb.startTime = System.currentTimeMillis() + random.nextInt(RUN_TIME);

    }


    @Override
    public void Draw(Canvas canvas) {
        mPaint.setColor(getResources().getColor(R.color.white_20));

        for (int i = 0; i < num; i++) {
            ViewBean vb = vbs[i];
            if (vb.isShow) {
                canvas.save();
                mPaint.setAlpha((int) (vb.alpha));
                canvas.drawCircle(vb.mPoint.x, vb.mPoint.y, vb.radius, mPaint);
                canvas.restore();
            }
        }

        for (int i = 0; i < num; i++) {
            ViewBean vb = vbs[i];
            move(vb);
        }

    }

    public static int dipToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 7 dp at density
        // 2.0 gives 14 px.
        return (int) (dpValue * scale + 0.5f);
    }


}
