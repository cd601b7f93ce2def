package com.fenlalia.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical wheel of int values. The selected value sits in the middle row, drawn larger and in
 * the select colour with the label after it; showCount rows are drawn above and below it, fading
 * out. Dragging moves the wheel one value per row height and reports each change.
 */
public class NumberPicker extends View {

    public interface Formatter {
        String format(int value);
    }

    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    private int minValue = 0;
    private int maxValue = 0;
    private int value = 0;
    private boolean wrapSelectorWheel = false;
    private Formatter formatter;
    private OnValueChangeListener onValueChangeListener;

    private int textColor = Color.GRAY;
    private Integer selectTextColor;
    private Integer labelColor;
    private String label;
    private int showCount = 1;
    private float maxFontSize;
    private float minFontSize;
    private int gapHeight;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Drag distance not yet turned into a value step, in pixels; positive is downwards. */
    private float offsetY;
    private float lastY;

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxFontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, getResources().getDisplayMetrics());
        minFontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        gapHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        if (maxValue < minValue) {
            maxValue = minValue;
        }
        value = clamp(value);
        invalidate();
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        if (minValue > maxValue) {
            minValue = maxValue;
        }
        value = clamp(value);
        invalidate();
    }

    /**
     * Sets the value, kept within the range, without calling the listener.
     */
    public void setValue(int value) {
        this.value = clamp(value);
        offsetY = 0;
        invalidate();
    }

    public int getValue() {
        return value;
    }

    public void setFormatter(Formatter formatter) {
        this.formatter = formatter;
        invalidate();
    }

    public void setOnValueChangedListener(OnValueChangeListener onValueChangeListener) {
        this.onValueChangeListener = onValueChangeListener;
    }

    /**
     * With true, the value after the maximum is the minimum and the other way round.
     */
    public void setWrapSelectorWheel(boolean wrapSelectorWheel) {
        this.wrapSelectorWheel = wrapSelectorWheel;
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    public void setSelectTextColor(int selectTextColor) {
        this.selectTextColor = selectTextColor;
        invalidate();
    }

    /**
     * Unit text drawn after the selected value, e.g. " 分钟".
     */
    public void setLabel(String label) {
        this.label = label;
        requestLayout();
        invalidate();
    }

    public void setTextLabColor(int labelColor) {
        this.labelColor = labelColor;
        invalidate();
    }

    /**
     * Rows shown above and below the selected one.
     */
    public void setShowCount(int showCount) {
        this.showCount = Math.max(0, showCount);
        requestLayout();
        invalidate();
    }

    /** Font size of the selected row, in pixels. */
    public void setMaxFontSize(int maxFontSize) {
        this.maxFontSize = maxFontSize;
        invalidate();
    }

    /** Font size of the other rows, in pixels. */
    public void setMineFontSize(int minFontSize) {
        this.minFontSize = minFontSize;
        invalidate();
    }

    /** Height of one row, in pixels. */
    public void setmSelectorTextGapHeight(int gapHeight) {
        this.gapHeight = Math.max(1, gapHeight);
        requestLayout();
        invalidate();
    }

    private int clamp(int v) {
        return Math.max(minValue, Math.min(maxValue, v));
    }

    /** The value i rows away from the selected one, or null past the ends of an unwrapped wheel. */
    private Integer valueAt(int i) {
        int v = value + i;
        if (v >= minValue && v <= maxValue) {
            return v;
        }
        if (!wrapSelectorWheel) {
            return null;
        }
        int count = maxValue - minValue + 1;
        return minValue + ((v - minValue) % count + count) % count;
    }

    private String format(int v) {
        return formatter != null ? formatter.format(v) : String.valueOf(v);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(maxFontSize);
        float textWidth = Math.max(paint.measureText(format(minValue)), paint.measureText(format(maxValue)));
        paint.setTextSize(minFontSize);
        float labelWidth = label != null ? paint.measureText(label) * 2 : 0;
        int width = (int) (textWidth + labelWidth) + getPaddingLeft() + getPaddingRight();
        int height = gapHeight * (showCount * 2 + 1) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float fadeRange = (showCount + 1) * gapHeight;
        int selectColor = selectTextColor != null ? selectTextColor : textColor;
        for (int i = -showCount - 1; i <= showCount + 1; i++) {
            Integer v = valueAt(i);
            if (v == null) {
                continue;
            }
            float rowY = centerY + i * gapHeight + offsetY;
            float distance = Math.abs(rowY - centerY);
            if (distance >= fadeRange) {
                continue;
            }
            float scale = Math.min(1f, distance / gapHeight);
            paint.setTextSize(maxFontSize - (maxFontSize - minFontSize) * scale);
            paint.setColor(distance < gapHeight / 2f ? selectColor : textColor);
            paint.setAlpha((int) (255 * (1f - 0.7f * distance / fadeRange)));
            String text = format(v);
            // Centre the text vertically on the row.
            float baseline = rowY - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(text, centerX, baseline, paint);
            if (i == 0 && label != null && offsetY == 0) {
                float textWidth = paint.measureText(text);
                paint.setTextSize(minFontSize * 0.6f);
                paint.setColor(labelColor != null ? labelColor : selectColor);
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(label, centerX + textWidth / 2f, baseline, paint);
                paint.setTextAlign(Paint.Align.CENTER);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offsetY += event.getY() - lastY;
                lastY = event.getY();
                stepByOffset();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snap to the nearest row: past half a row counts as one more step.
                if (Math.abs(offsetY) > gapHeight / 2f) {
                    offsetY = offsetY > 0 ? gapHeight : -gapHeight;
                    stepByOffset();
                }
                offsetY = 0;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Turns whole rows of drag into value steps: dragging down shows smaller values.
     */
    private void stepByOffset() {
        while (Math.abs(offsetY) >= gapHeight) {
            int step = offsetY > 0 ? -1 : 1;
            Integer next = valueAt(step);
            if (next == null) {
                offsetY = 0;
                return;
            }
            offsetY += step * gapHeight;
            changeValue(next);
        }
        // Do not drag past the ends of an unwrapped wheel.
        if ((offsetY > 0 && valueAt(-1) == null) || (offsetY < 0 && valueAt(1) == null)) {
            offsetY = 0;
        }
    }

    private void changeValue(int newValue) {
        int oldValue = value;
        value = newValue;
        if (onValueChangeListener != null && oldValue != newValue) {
            onValueChangeListener.onValueChange(this, oldValue, newValue);
        }
    }
}
