/*
 * TextView that shows a string set through setTextC, followed on one line by a suffix set through
 * setEndText. The main string is cut short so that "..." plus the suffix still fit. Text is
 * measured with a separate Paint against the width saved in the last onMeasure. The displayed text
 * is rebuilt in onDraw, so setTextC and setEndText take effect on the next draw.
 */
package com.fenlalia.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

public class CustomTextview extends AppCompatTextView {
    private String textC;
    /**
     * Used only for measuring; its text size is copied once in the constructor.
     */
    private Paint paint = new Paint();
    private int width;
    private int height;
    private String endText;

    public CustomTextview(Context context) {
        this(context,null);
    }

    public CustomTextview(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CustomTextview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.BLACK);
        paint.setTextSize(getTextSize());
    }

    public void setTextC(String text) {
        textC = text;
    }

    public void setEndText(String endText) {
        this.endText = endText;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Stores the spec size rather than the measured width as the space available for text.
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence text = textC;
        // With no main text the view is cleared and the suffix is not shown.
        if (TextUtils.isEmpty(text)) {
            setText("");
        } else {
            Rect rect = new Rect();
            paint.getTextBounds(text.toString(), 0, text.length(), rect);
            Rect end = new Rect();
            StringBuilder ends = new StringBuilder();
            ends.append("...").append(endText);
            paint.getTextBounds(ends.toString(), 0, ends.length(), end);
            int endWidth = end.width();
            int textWidth = rect.width();


            // Width left for the main text after reserving space for "..." plus the suffix.
            int room = width - endWidth;
            StringBuilder s = new StringBuilder();

            // Cuts the text only when that room is positive and the full text would overflow it;
            // for example, width 300 and a 60-wide suffix leave 240, so text 280 wide is cut.
            if (room > 0 && room - textWidth < 0) {
                // Drops one character at a time from the end and keeps the longest prefix that is
                // strictly narrower than room; if no prefix fits, only the ellipsis and suffix
                // remain.
                for (int i = text.length(); i > 0; i--) {
                    Rect rect2 = new Rect();
                    paint.getTextBounds(text.toString(), 0, i, rect2);
                    int cutWidth = rect2.width();
                    if (cutWidth < room) {
                        s.append(text.toString(), 0, i);
                        break;
                    }
                }
                setText(s.append(ends).toString());
                setLines(1);
            } else {
                // Otherwise the text and suffix are set whole, and the framework's end ellipsis
                // handles any overflow, such as when room is zero or negative.
                s.append(text).append(endText);
                setText(s);
                setEllipsize(TextUtils.TruncateAt.END);
                setLines(1);
            }


        }
    }

}
