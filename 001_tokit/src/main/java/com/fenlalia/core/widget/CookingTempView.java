/*
 * Draws a temperature line chart whose newest point sits at the horizontal centre of the view.
 * Readings are kept in arrival order. Each redraw places them 10 px apart running leftward from
 * the centre, strokes them as a line, fills the area beneath with a fading gradient and marks the
 * latest reading with a dot. initView seeds the list once with a flat line, while setData and
 * addTemp append readings and move the marker; each change schedules a redraw.
 */
package com.fenlalia.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.fenlalia.core.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CookingTempView extends View {

    String TAG = "CookingTempView";

    private Paint circlePaint;
    private Paint circleWhitePaint;
    private Path linePath;
    private Paint linePaint;
    private Path linePath2;

    private int radius = 36;
    /**
     * Readings in arrival order; the last entry is the newest and is drawn nearest the centre.
     */
    private List<Integer> data = new ArrayList<>();
    private int topTemp = 0;
    private boolean isDebug = false;
    private boolean isCreate = true;

    public CookingTempView(Context context) {
        this(context, null);
    }

    public CookingTempView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        circlePaint = new Paint();
        circlePaint.setColor(Color.parseColor("#E75148"));
        circlePaint.setStrokeWidth(Utils.dipToPx(getContext(), 2));
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setAntiAlias(true);

        circleWhitePaint = new Paint();
        circleWhitePaint.setAntiAlias(true);
        circleWhitePaint.setColor(Color.WHITE);
        circleWhitePaint.setStrokeWidth(Utils.dipToPx(getContext(), 2));

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.parseColor("#E75148"));
        linePaint.setStrokeCap(Paint.Cap.ROUND);        //圆角弧度
        linePaint.setStrokeJoin(Paint.Join.ROUND);      //结合处圆角弧度
        linePaint.setStyle(Paint.Style.STROKE);         //设置只有笔触,没有实心部分
        linePaint.setStrokeWidth(8);
        linePaint.setPathEffect(new CornerPathEffect(8));
        linePaint.setDither(true);
        // Replaces the 36 px default, so the red dot has a 6 dp radius and its white centre 3 dp.
        radius = Utils.dipToPx(getContext(), 6);
    }

    /**
     * Fills the left half of the screen with copies of temp so the chart starts flat; a 1080 px
     * wide screen gives 540 / 10 = 54 points. Only the first call does this.
     */
    public void initView(int temp){
        if(isCreate){
            isCreate = false;
            int width = getResources().getDisplayMetrics().widthPixels/2;
            int data_count = width/10;
            for (int i = 0; i < data_count; i++) {
                data.add(temp);
            }
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(isDebug){
            drawXY(canvas);
        }
        // drawLine must run first because it rebuilds linePath2, which drawBg then closes and
        // fills; the dot is drawn last so it sits above both.
        drawLine(canvas);
        drawBg(canvas);
        drawCircle(canvas);

    }

    private void drawBg(Canvas canvas) {

        Paint paint = new Paint();

        float x=0f,y=0f;
        float finalX = getWidth()/2;
        float finalY = getHeight();
        //创建渐变色控制类LinearGradient,前4个参数对应x和y的初、末值
        Shader shader = new LinearGradient(x, y, x, finalY, Color.parseColor("#E74E46"),0,Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#E75148"));
        paint.setStrokeCap(Paint.Cap.ROUND);        //圆角弧度
        paint.setStrokeJoin(Paint.Join.ROUND);      //结合处圆角弧度
        paint.setStyle(Paint.Style.FILL);         //填充实心部分
        paint.setStrokeWidth(4);
        paint.setPathEffect(new CornerPathEffect(8));

        // Closes the offset curve down to the bottom edge under the oldest point and back to the
        // bottom centre.
        linePath2.lineTo(transformX(0),getHeight());
        linePath2.lineTo(getWidth()/2,getHeight());
        linePath2.close();
        canvas.drawPath(linePath2,paint);
        paint.setXfermode(null);
    }

    private void drawXY(Canvas canvas) {

        Paint xyPaint = new Paint();
        xyPaint.setStyle(Paint.Style.STROKE);
        xyPaint.setAntiAlias(true);
        xyPaint.setStrokeWidth(2);
        xyPaint.setColor(Color.BLUE);

        canvas.drawLine(getWidth()/2, 0, getWidth()/2, getHeight(), xyPaint);
        canvas.drawLine(0, getHeight()/2, getWidth()/2, getHeight()/2, xyPaint);
    }

    private void drawLine(Canvas canvas) {
        // Both paths are rebuilt on every draw; linePath2 runs 4 px below the stroke and is left
        // open for drawBg.
        linePath = new Path();
        linePath2 = new Path();
        int data_count = data.size();
        linePath.moveTo(getWidth()/2,transformY(topTemp));
        linePath2.moveTo(getWidth()/2,transformY(topTemp)+4);
        for (int i = data_count-1; i >= 0; i--) {
            float curX = transformX(i);
            float curY = transformY(data.get(i));
            linePath.lineTo(curX,curY);
            linePath2.lineTo(transformX(i),transformY(data.get(i))+4);
            Log.d(TAG, "onDraw: x:"+transformX(i) +"   y:"+transformY(data.get(i))+"  temp:"+data.get(i));
        }
        canvas.drawPath(linePath,linePaint);
    }

    private void drawCircle(Canvas canvas) {

        float finalX = getWidth()/2;
        float finalY = transformY(topTemp);
        Log.d(TAG, "onDraw: cx:"+finalX +"   cy:"+finalY);
        canvas.drawCircle(finalX, finalY, radius, circlePaint);
        canvas.drawCircle(finalX, finalY, radius/2, circleWhitePaint);
    }

    /**
     * Appends after the existing readings and moves the marker to the last one; a null list is
     * ignored, and an empty one leaves the marker as it was.
     */
    public void setData(List<Integer> data) {
        if(data!=null){
            this.data.addAll(data);
            int data_length = this.data.size();
            if(this.data!=null&&data_length>0)
                topTemp = this.data.get(data_length-1);
            postInvalidate();
        }
    }

    public void addTemp(int temp){
        if(this.data==null)
            this.data = new ArrayList<>();
        this.data.add(temp);
        topTemp = temp;
        postInvalidate();
    }

    /**
     * Maps a temperature onto a 0 to 110 scale measured up from the bottom. sc uses integer
     * division, so a 440 px view gives sc 4 and a reading of 100 lands at 440 - 400 = 40; views
     * under 110 px give sc 0.
     */
    private float transformY(float temp){
        int height = getHeight();
        float sc = height/110;
        float ret =  height-sc*temp;
        Log.d(TAG, "transformY: sc:"+sc +"   ret:"+ret+"   temp:"+temp);
        return ret;
    }

    /**
     * Puts a point (data_count - position) * 10 px left of centre; with a width of 600 and 30
     * readings, position 29 lands at 290 and position 0 at 0.
     */
    private float transformX(int position) {
        int data_count = data.size();
        return getWidth() / 2 - (data_count - position) * 10;
    }

}
