/*
 * Animates five translucent circles that drop from the top edge of the view, each falling a random
 * distance, fading near the end of its run, and then respawning. init seeds each ViewBean through
 * reSet. Draw paints the visible beans and then advances all of them with move. move hides a bean
 * before its delayed start, positions it during its 1500 ms run, or reseeds it once the run is
 * over. A bean's horizontal position stays fixed for its whole run.
 */
package tokit.epcooker.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import java.util.Random;

import tokit.epcooker.R;

public class DownView extends BaseView {
    private static final int RUN_TIME = 1500;
    private Random random = new Random();
    private int num = 5;
    private ViewBean[] vbs = new ViewBean[num];
    private Paint p = new Paint();
    private Context mContext;

    public DownView(Context context) {
        super(context);
        mContext = context;
    }

    public DownView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public DownView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    public void move(ViewBean vb) {
        long intervalTime = System.currentTimeMillis() - vb.startTime;
        float rate = intervalTime / vb.duration;
        if (intervalTime < 0) {
            vb.isShow = false;
        } else if (intervalTime <= vb.duration && intervalTime >= 0) {
            vb.isShow = true;
            // The offset from the top edge is the bean's translocation scaled by the sine of the
            // scaled rate; the int cast drops any fraction of a pixel.
            vb.mPoint.y = (int) (getInterpolation(rate) * vb.translocation);
            // Fades over the last quarter of the run; for example, rate 0.875 gives 51 * 0.5 =
            // 25.5, and alpha reaches 0 at the end.
            if (rate > 0.75) {
                vb.alpha = (51 * ((1 - rate) / 0.25f));
            }

        } else if (intervalTime > vb.duration) {
            vb.isShow = false;
            reSet(vb, width, height);
        }
    }

    public float getInterpolation(float percent) {
        return (float) Math.sin(2.092300707290802 * percent);
    }


    @Override
    public void init(int w, int h) {
        for (int i = 0; i < num; i++) {
            vbs[i] = new ViewBean();
            reSet(vbs[i], w, h);
        }
    }

    @Override
    public void reSet(ViewBean vb, int width, int height) {
        vb.radius = random.nextInt(dipToPx(mContext, 7)) + dipToPx(mContext, 12);
        // nextInt needs the width to be greater than twice the radius, so the whole circle stays
        // on screen.
        vb.mPoint.x = random.nextInt(width - 2 * vb.radius) + vb.radius;
        vb.duration = RUN_TIME;
        vb.alpha = 51;
        // The fall distance lies in [4 * radius, height), so the height must exceed four radii for
        // nextInt to accept the bound.
        vb.translocation = random.nextInt(height - vb.radius * 4) + vb.radius * 4;
        // A random start delay of up to RUN_TIME staggers the circles; move keeps a bean hidden
        // until its start time.
        vb.startTime = System.currentTimeMillis() + random.nextInt(RUN_TIME);

    }

    @Override
    public void Draw(Canvas canvas) {
        // The colour is set once per frame; setAlpha below then replaces its alpha for each
        // circle.
        p.setColor(getResources().getColor(R.color.white_20));
        for (int i = 0; i < num; i++) {
            ViewBean vb = vbs[i];
            if (vb.isShow) {
                canvas.save();
                p.setAlpha((int) vb.alpha);
                canvas.drawCircle(vb.mPoint.x, vb.mPoint.y, vb.radius, p);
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
        return (int) (dpValue * scale + 0.5f);

    }
}
