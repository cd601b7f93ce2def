/*
 * Draws a crop mask that darkens the whole view except a centred hole, a circle by default or a
 * square when the type is TYPE_RECT. The hole's half-size comes from getRadius, which is based on
 * the screen width rather than the view's own width. The hole is cut out of an offscreen dark
 * layer with DST_OUT. A white square border of that size is then drawn on top in either mode.
 */
package com.fenlalia.app.widget.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.fenlalia.app.utils.Utils;

public class ClipPhotoCircleView extends View {

    /**
     * Only this value selects the square hole; any other type, including the default 0, gives a
     * circle.
     */
    public static final int TYPE_RECT = 1000;
    private int type;

    public ClipPhotoCircleView(Context context) {
        this(context, null);
    }

    public ClipPhotoCircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawMask(canvas);
    }

    /**
     * Does not call invalidate, so the new shape shows only at the next redraw.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * description: 遮罩层
     *
     * @param canvas
     */
    private void drawMask(Canvas canvas) {

        //1.目标图
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        //2.画布
        Canvas c = new Canvas(bitmap);

        //4.画矩形
        c.drawARGB(0x96, 0, 0, 0);
        /**
         * 创建描边抗锯齿画笔
         */
        Paint mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setColor(Color.WHITE);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        // A stroke width of 0 draws a one-pixel hairline. It is drawn before the hole is cut, so
        // the part of the outline that falls inside the hole is erased with it.
        mCirclePaint.setStrokeWidth(0);
        if (TYPE_RECT == type) {
            // Centre coordinates use integer division; on a 1080 x 1920 view the centre is (540,
            // 960).
            c.drawRect(getWidth() / 2 - getRadius(), getHeight() / 2 - getRadius(), getWidth() / 2 + getRadius(), getHeight() / 2 + getRadius(), mCirclePaint);
        } else {
            c.drawCircle(getWidth() / 2, getHeight() / 2, getRadius(), mCirclePaint);
        }
        //5.目标图
        Bitmap bitmap2 = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        //6.画布
        Canvas c2 = new Canvas(bitmap2);
        //7.画笔
        Paint paint2 = new Paint();
        paint2.setStyle(Paint.Style.FILL);   // 填充
        // The red colour is never seen: under DST_OUT only the alpha of this shape counts.
        paint2.setColor(Color.RED);
        paint2.setAntiAlias(true);       // 抗锯齿
        //8.画镂空区域
        if (TYPE_RECT == type) {
            c2.drawRect(getWidth() / 2 - getRadius(), getHeight() / 2 - getRadius(), getWidth() / 2 + getRadius(), getHeight() / 2 + getRadius(), paint2);
        } else {
            c2.drawCircle(getWidth() / 2, getHeight() / 2, getRadius(), paint2);
        }
        //9.重点，混合图层
        Paint paint4 = new Paint();
        //设置DST_OUT模式，挖空目标图
        paint4.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        //10.挖空
        c.drawBitmap(bitmap2, 0, 0, paint4);
        paint4.setXfermode(null);

        //11.最终画出来
        canvas.drawBitmap(bitmap, 0, 0, null);

        //generate border

        Paint border = new Paint();
        border.setColor(Color.WHITE);
        border.setStrokeWidth(Utils.dipToPx(getContext(), 1.33f));
        border.setStyle(Paint.Style.STROKE);
        // This border is always a square, even when the hole is a circle. Its 1.33 dp stroke is
        // centred on the hole's edge.
        canvas.drawRect(getWidth() / 2 - getRadius(), getHeight() / 2 - getRadius(), getWidth() / 2 + getRadius(), getHeight() / 2 + getRadius(), border);

    }

    /**
     * Half of the screen width left after a 21 dp margin on each side. For example, on a 1080 px
     * wide screen where the margin comes to 63 px, the result is (1080 - 126) / 2 = 477.
     */
    public int getRadius() {

        //获取屏幕分辨率
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int mScreenWidth = dm.widthPixels;
        int margin = Utils.dipToPx(getContext(), 21);
        return (mScreenWidth - margin *2) / 2;
    }

}
