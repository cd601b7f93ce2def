package tokit.epcooker.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A filled circle in the middle of the view, shaded from one colour (top) to another (bottom).
 */
public class CircleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color;
    private int color2;
    private int radius;

    public CircleView(Context context) {
        super(context);
    }

    public CircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Takes colour resources (e.g. R.color.white_03), not colour values.
     */
    public void setColor(@ColorRes int colorRes, @ColorRes int colorRes2) {
        color = getResources().getColor(colorRes);
        color2 = getResources().getColor(colorRes2);
        invalidate();
    }

    /**
     * Radius in px; 0 (the default) fills the view's smaller side.
     */
    public void setRadius(int px) {
        radius = px;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = radius > 0 ? radius : Math.min(cx, cy);
        paint.setShader(new LinearGradient(0, cy - r, 0, cy + r, color, color2, Shader.TileMode.CLAMP));
        canvas.drawCircle(cx, cy, r, paint);
    }
}
