package com.fenlalia.app.widget.photo;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * An ImageView for full-screen previews: the picture is first fitted whole into the view, then two
 * fingers zoom it (1x to 4x), one finger drags a zoomed picture and a double tap toggles between
 * fitted and 2x. Inside a ViewPager, a horizontal drag pages on once the picture's edge is reached.
 */
public class PinchImageView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    /**
     * Fits the drawable into the view (centred, whole).
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * The user's zoom and drag on top of the fit.
     */
    private final Matrix outerMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF rect = new RectF();
    private final float[] values = new float[9];

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PinchImageView(Context context) {
        this(context, null);
    }

    public PinchImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PinchImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float current = getOuterScale();
                float factor = detector.getScaleFactor();
                float target = current * factor;
                if (target < 1f) {
                    factor = 1f / current;
                } else if (target > MAX_SCALE) {
                    factor = MAX_SCALE / current;
                }
                outerMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getOuterScale() > 1f) {
                    outerMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (getOuterScale() > 1f) {
                    outerMatrix.reset();
                } else {
                    outerMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    /**
     * Back to the fitted picture, as before any zoom or drag (for a recycled view).
     */
    public void reset() {
        outerMatrix.reset();
        updateBaseMatrix();
    }

    /**
     * Zoom is the point of this view, so the scale type stays MATRIX.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        if (outerMatrix == null) {
            // Called from the ImageView constructor, before this view's fields exist.
            return;
        }
        outerMatrix.reset();
        updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (event.getPointerCount() > 1 && getParent() != null) {
            // A pinch is never taken for a page swipe. A one-finger drag is left to the pager,
            // which pages on only where canScrollHorizontally says the picture cannot move.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    /**
     * Lets a pager know whether the picture can still move: direction below 0 means towards the
     * left edge, above 0 towards the right edge.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (getDrawable() == null || getOuterScale() <= 1f) {
            return false;
        }
        RectF bounds = getImageBounds();
        if (direction < 0) {
            return bounds.left < -0.5f;
        } else {
            return bounds.right > getWidth() + 0.5f;
        }
    }

    private float getOuterScale() {
        outerMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void updateBaseMatrix() {
        Drawable drawable = getDrawable();
        baseMatrix.reset();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable != null && viewWidth > 0 && viewHeight > 0) {
            int dw = drawable.getIntrinsicWidth();
            int dh = drawable.getIntrinsicHeight();
            if (dw > 0 && dh > 0) {
                float scale = Math.min((float) viewWidth / dw, (float) viewHeight / dh);
                baseMatrix.postScale(scale, scale);
                baseMatrix.postTranslate(getPaddingLeft() + (viewWidth - dw * scale) / 2f,
                        getPaddingTop() + (viewHeight - dh * scale) / 2f);
            }
        }
        applyMatrix();
    }

    private RectF getImageBounds() {
        Drawable drawable = getDrawable();
        rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(outerMatrix);
        drawMatrix.mapRect(rect);
        return rect;
    }

    /**
     * Keeps the zoomed picture covering the view where it is large enough, centred where it is
     * not, then shows it.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF bounds = getImageBounds();
            float dx = 0;
            float dy = 0;
            int width = getWidth();
            int height = getHeight();
            if (bounds.width() <= width) {
                dx = (width - bounds.width()) / 2f - bounds.left;
            } else if (bounds.left > 0) {
                dx = -bounds.left;
            } else if (bounds.right < width) {
                dx = width - bounds.right;
            }
            if (bounds.height() <= height) {
                dy = (height - bounds.height()) / 2f - bounds.top;
            } else if (bounds.top > 0) {
                dy = -bounds.top;
            } else if (bounds.bottom < height) {
                dy = height - bounds.bottom;
            }
            if (getOuterScale() <= 1f) {
                // Fitted: no drag on top of the fit.
                outerMatrix.reset();
            } else {
                outerMatrix.postTranslate(dx, dy);
            }
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(outerMatrix);
        setImageMatrix(drawMatrix);
    }
}
