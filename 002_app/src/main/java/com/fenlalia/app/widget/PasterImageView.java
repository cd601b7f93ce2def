/*
 * Sticker overlay: a picture with close and resize handles that the user drags, scales and rotates
 * by touch. A touch down in the lower-right part of the view selects resize-and-rotate mode; any
 * other down selects plain dragging. Moves use the raw-coordinate delta since the previous event,
 * held in lastTouchRawX/Y. Drags are limited by the size of the view given to setRect, which must
 * be set before the first move. The view stays GONE until setBitmap shows it, and the close button
 * hides it again.
 */
package com.fenlalia.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenlalia.app.R;

public class PasterImageView extends RelativeLayout {
    private View inflate;
    private ImageView iv_close;
    private ImageView iv_paster_pic;
    private ImageView iv_move;

    /**
     * Raw screen coordinates of the previous event. They are updated on every event, so each move
     * uses only the delta since the last one.
     */
    private float lastTouchRawX, lastTouchRawY;
    //是否进行图片的大小和旋转修改
    private boolean scale;
    //父布局
    private View parentView;

    public PasterImageView(Context context) {
        this(context, null);
    }

    public PasterImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasterImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate = inflate(context, R.layout.view_paster_image_view, this);
        iv_close = (ImageView) inflate.findViewById(R.id.iv_close);
        iv_paster_pic = (ImageView) inflate.findViewById(R.id.iv_paster_pic);
        iv_move = (ImageView) inflate.findViewById(R.id.iv_move);
        iv_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });
        setVisibility(GONE);
    }

    /**
     * A null view is ignored, so any earlier parent stays in use.
     */
    public void setRect(View view) {
        if (view != null) {
            parentView = view;
        }
    }

    /**
     * 设置图片
     */
    public void setBitmap(Bitmap bitmap) {
        // Showing a picture makes the sticker visible again after the close button or the initial
        // hide.
        if (getVisibility() == GONE) {
            setVisibility(VISIBLE);
        }
        iv_paster_pic.setImageBitmap(bitmap);
    }

    /**
     * Hides only the two handles and keeps the picture. Touch handling stays active.
     */
    public void hide() {
        iv_close.setVisibility(INVISIBLE);
        iv_move.setVisibility(INVISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //触摸动作
        int action = event.getAction();
        //触摸点的原始坐标
        float currentX = event.getRawX();
        float currentY = event.getRawY();
        //触摸点相对于当前控件的坐标
        float touchX = event.getX();
        float touchY = event.getY();
        if (action == MotionEvent.ACTION_DOWN) {
            // The resize zone is the right quarter horizontally and the lower half vertically. On
            // a 200x200 view, that is touchX 150..200 and touchY 100..200.
            boolean ix = touchX >= 3 * getWidth() / 4 && touchX <= getWidth();
            boolean iy = touchY >= 2 * getHeight() / 4 && touchY <= getHeight();
            scale = false;
            if (ix && iy) {
                scale = true;
            }
        }
        if (action == MotionEvent.ACTION_MOVE) {//移动
            float moveX = currentX - lastTouchRawX;
            float moveY = currentY - lastTouchRawY;
            //要移动到的位置的中心点坐标
            float newTouchX = getX() + getWidth() / 2f + moveX;
            float newTouchY = getY() + getHeight() / 2f + moveY;
            //防止移出屏幕
            if (newTouchX <= 0 || newTouchX >= parentView.getWidth()) {
                moveX = 0;
            }
            if (newTouchY <= 0 || newTouchY >= parentView.getHeight()) {
                moveY = 0;
            }
            if (scale) {//大小旋转
                //传入Atan2()中的X轴和Y轴的值应为相对于中心点的坐标值
                float x = getX() + getWidth() / 2f;
                float y = getY() + getHeight() / 2f;
                // Angle from the view's center to the finger, in degrees. Subtracting 45 means a
                // finger on the down-right diagonal (atan2 of 45°) gives zero rotation.
                double rotateD = Math.atan2(currentY - y, currentX - x) * 180 / Math.PI;
                setRotation((float) rotateD - 45);
                // Flipping the deltas on the left or upper side of the center makes moving away
                // from the center grow the picture on every side, not only to the right and below.
                if (currentX < x) {//防止越过中线后坐标方向改反
                    moveX = -moveX;
                }
                if (currentY < y) {
                    moveY = -moveY;
                }
                //计算缩放比例
                float mScale = ((getScaleX() + moveX / getWidth()) + (getScaleY() + moveY / getHeight())) / 2f;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_paster_pic.getLayoutParams();
                layoutParams.width = (int) (iv_paster_pic.getMeasuredWidth() * mScale);
                layoutParams.height = (int) (iv_paster_pic.getMeasuredHeight() * mScale);
                iv_paster_pic.setLayoutParams(layoutParams);
            } else {//移动
                setTranslationX(getTranslationX() + moveX);
                setTranslationY(getTranslationY() + moveY);
            }
        }
        lastTouchRawX = currentX;
        lastTouchRawY = currentY;
        return true;//此处须为true，否则down和move的时候接受不到移动的坐标和触摸时的坐标,那么上面的平移和选择都无法进行
    }
}
