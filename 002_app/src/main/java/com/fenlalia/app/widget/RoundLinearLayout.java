/*
 * LinearLayout that clips everything it draws, both background and children, to a rectangle whose
 * corners are rounded according to a mode. The clip path is rebuilt lazily inside draw, only when
 * width, height or radius differ from the last build, so a steady frame reuses it.
 */
package com.fenlalia.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.fenlalia.app.utils.Utils;

public class RoundLinearLayout extends LinearLayout {

    public static final int MODE_NONE = 0;
    public static final int MODE_ALL = 1;
    public static final int MODE_LEFT = 2;
    public static final int MODE_TOP = 3;
    public static final int MODE_RIGHT = 4;
    public static final int MODE_BOTTOM = 5;

    /**
     * By default all four corners are rounded, with a 6 dp radius set in init.
     */
    private int mRoundMode = MODE_ALL;
    private int mWidth, mHeight, mRadius, mLastRadius;
    private Path mPath;

    public RoundLinearLayout(Context context) {
        super(context);
        init();
    }

    public RoundLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // init runs after the super constructor, so this white background replaces any background
        // set through XML attributes.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mPath = new Path();
        // With a single closed shape in the path, even-odd filling gives the same area as a normal
        // fill.
        mPath.setFillType(Path.FillType.EVEN_ODD);
        setCornerRadius(Utils.dipToPx(getContext(), 6));
    }

    /**
     * The cache check compares only size and radius, so a new mode takes effect at the next size
     * or radius change. This setter requests no redraw.
     */
    public void setRoundMode(int roundMode) {
        mRoundMode = roundMode;
    }

    public void setCornerRadius(int radius) {
        mRadius = radius;
    }

    private void checkPathChanged() {
        // mLastRadius lets a radius change alone trigger a rebuild.
        if (getWidth() != mWidth || getHeight() != mHeight || mLastRadius != mRadius) {
            mWidth = getWidth();
            mHeight = getHeight();
            mLastRadius = mRadius;
            mPath.reset();
            // A mode outside the listed cases leaves the path empty after reset, so everything is
            // clipped away.
            switch (mRoundMode) {
                case MODE_ALL:
                    mPath.addRoundRect(new RectF(0, 0, mWidth, mHeight), mRadius, mRadius, Path.Direction.CW);
                    break;
                case MODE_LEFT:
                    // The eight values are x/y radius pairs for top-left, top-right, bottom-right
                    // and bottom-left. Here only the two left corners are rounded.
                    mPath.addRoundRect(new RectF(0, 0, mWidth, mHeight), new float[]{mRadius, mRadius, 0, 0, 0, 0, mRadius, mRadius}, Path.Direction.CW);
                    break;
                case MODE_TOP:
                    mPath.addRoundRect(new RectF(0, 0, mWidth, mHeight), new float[]{mRadius, mRadius, mRadius, mRadius, 0, 0, 0, 0}, Path.Direction.CW);
                    break;
                case MODE_RIGHT:
                    mPath.addRoundRect(new RectF(0, 0, mWidth, mHeight), new float[]{0, 0, mRadius, mRadius, mRadius, mRadius, 0, 0}, Path.Direction.CW);
                    break;
                case MODE_BOTTOM:
                    mPath.addRoundRect(new RectF(0, 0, mWidth, mHeight), new float[]{0, 0, 0, 0, mRadius, mRadius, mRadius, mRadius}, Path.Direction.CW);
                    break;
            }

        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (mRoundMode != MODE_NONE) {
            // Save and restore keep the clip limited to this view's own drawing, so later drawing
            // on the canvas is not clipped.
            int saveCount = canvas.save();
            checkPathChanged();
            canvas.clipPath(mPath);
            // Clipping around draw, not onDraw, makes the background follow the rounded shape too.
            super.draw(canvas);
            canvas.restoreToCount(saveCount);
        } else {
            super.draw(canvas);
        }
    }
}
