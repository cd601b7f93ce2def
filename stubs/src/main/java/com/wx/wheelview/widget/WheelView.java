// Stand-in for the WheelView library (com.wx.wheelview), written from this project's callers.
package com.wx.wheelview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.wheelview.adapter.BaseWheelAdapter;

import java.util.List;

/**
 * A scrolling picker: the adapter's rows in a list three rows high, where the middle row is the
 * selection. The list snaps to whole rows when it stops; the selected row is drawn in the
 * selected colour and size, the others in the normal ones, and the selection listener hears of
 * each new selection (also after new data or setSelection). An extra text (such as a unit) can
 * be drawn beside the selected row.
 */
public class WheelView<T> extends ListView {

    /** Text colours (ARGB) and sizes (sp) of the rows; -1 leaves the row's own value. */
    public static class WheelViewStyle {
        /**
         * The WheelView library's style has more fields than these four, such as a background
         * colour, which this stub neither keeps nor draws.
         */
        public int selectedTextColor = -1;
        public int textColor = -1;
        public int textSize = -1;
        public int selectedTextSize = -1;
    }

    public interface OnWheelItemSelectedListener<T> {
        void onItemSelected(int position, T t);
    }

    /**
     * The wheel is always three rows high in this stub, whereas the WheelView library lets
     * setWheelSize choose another odd number of rows.
     */
    private static final int WHEEL_SIZE = 3;
    private static final int HALF = WHEEL_SIZE / 2;

    private final RowAdapter rows = new RowAdapter();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BaseWheelAdapter<T> wheelAdapter;
    private List<T> pendingData;
    private WheelViewStyle style = new WheelViewStyle();
    private OnWheelItemSelectedListener<T> listener;
    private int itemHeight;
    private int current;
    private int notifiedPosition = -1;

    private String extraText;
    private int extraTextColor;
    private int extraTextSize;
    private int extraMargin;
    private int extraOffset;

    private final Runnable notifyTask = new Runnable() {
        @Override
        public void run() {
            notifySelected();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        itemHeight = dp(40);
        setDivider(null);
        setDividerHeight(0);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        setCacheColorHint(Color.TRANSPARENT);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        super.setAdapter(rows);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    snap();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                refreshStyles();
            }
        });
    }

    public void setWheelAdapter(BaseWheelAdapter<T> adapter) {
        wheelAdapter = adapter;
        if (adapter != null && pendingData != null) {
            adapter.setData(pendingData);
            pendingData = null;
        }
        dataChanged();
    }

    public void setWheelData(List<T> list) {
        if (wheelAdapter == null) {
            pendingData = list;
            return;
        }
        wheelAdapter.setData(list);
        dataChanged();
    }

    public void setStyle(WheelViewStyle style) {
        this.style = style != null ? style : new WheelViewStyle();
        requestLayout();
        refreshStyles();
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Draws text beside the selected row: colour, size in sp, and two horizontal offsets in px
     * (margin and extra) from the middle of the wheel to the text's left edge.
     */
    public void setExtraText(String text, int textColor, int textSize, int margin, int extra) {
        this.extraText = text;
        this.extraTextColor = textColor;
        this.extraTextSize = textSize;
        this.extraMargin = margin;
        this.extraOffset = extra;
        invalidate();
    }

    /** Selects the item at this position of the data. */
    @Override
    public void setSelection(int position) {
        current = clamp(position);
        notifiedPosition = -1;
        super.setSelectionFromTop(current, 0);
        scheduleNotify();
    }

    public T getSelectionItem() {
        if (dataCount() == 0) {
            return null;
        }
        return wheelAdapter.getItem(clamp(current));
    }

    private int dataCount() {
        return wheelAdapter != null ? wheelAdapter.getCount() : 0;
    }

    private int clamp(int position) {
        return Math.max(0, Math.min(position, dataCount() - 1));
    }

    private void dataChanged() {
        rows.notifyDataSetChanged();
        current = clamp(current);
        notifiedPosition = -1;
        super.setSelectionFromTop(current, 0);
        scheduleNotify();
    }

    private void scheduleNotify() {
        removeCallbacks(notifyTask);
        post(notifyTask);
    }

    private void notifySelected() {
        if (dataCount() == 0 || current == notifiedPosition) {
            return;
        }
        notifiedPosition = current;
        if (listener != null) {
            listener.onItemSelected(current, wheelAdapter.getItem(current));
        }
    }

    /** Lines the rows up again so one sits exactly in the middle, and selects it. */
    private void snap() {
        View first = getChildAt(0);
        if (first == null || dataCount() == 0) {
            return;
        }
        int index = getFirstVisiblePosition();
        if (-first.getTop() > itemHeight / 2) {
            index++;
        }
        index = clamp(index);
        if (first.getTop() != 0 || getFirstVisiblePosition() != index) {
            super.setSelectionFromTop(index, 0);
        }
        current = index;
        scheduleNotify();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);
        int rowHeight;
        if (mode == MeasureSpec.EXACTLY) {
            rowHeight = Math.max(1, size / WHEEL_SIZE);
        } else {
            int textSp = Math.max(style.textSize, style.selectedTextSize);
            rowHeight = Math.max(dp(40), textSp > 0 ? (int) (sp(textSp) * 1.6f) : 0);
            if (mode == MeasureSpec.AT_MOST) {
                rowHeight = Math.min(rowHeight, Math.max(1, size / WHEEL_SIZE));
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(rowHeight * WHEEL_SIZE, MeasureSpec.EXACTLY);
        }
        if (rowHeight != itemHeight) {
            itemHeight = rowHeight;
            rows.notifyDataSetChanged();
            super.setSelectionFromTop(current, 0);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** The middle row gets the selected colour and size, every other row the normal ones. */
    private void refreshStyles() {
        int middle = getHeight() / 2;
        int best = -1;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs((child.getTop() + child.getBottom()) / 2 - middle);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            boolean selected = i == best;
            applyStyle(getChildAt(i), selected ? style.selectedTextColor : style.textColor,
                    selected ? style.selectedTextSize : style.textSize);
        }
    }

    private void applyStyle(View view, int color, int sizeSp) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (color != -1) {
                text.setTextColor(color);
            }
            if (sizeSp > 0) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyStyle(group.getChildAt(i), color, sizeSp);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int top = HALF * itemHeight;
        int bottom = top + itemHeight;
        paint.setColor(0xFFDDDDDD);
        paint.setStrokeWidth(Math.max(1, dp(1) / 2f));
        canvas.drawLine(0, top, getWidth(), top, paint);
        canvas.drawLine(0, bottom, getWidth(), bottom, paint);
        if (extraText != null) {
            paint.setColor(extraTextColor);
            paint.setTextSize(sp(extraTextSize));
            float baseline = (top + bottom) / 2f - (paint.ascent() + paint.descent()) / 2f;
            canvas.drawText(extraText, getWidth() / 2f + extraMargin + extraOffset, baseline, paint);
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    /** The data rows with one empty row above and below, so the first and last item can sit in the middle. */
    private class RowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return dataCount() == 0 ? 0 : dataCount() + 2 * HALF;
        }

        @Override
        public Object getItem(int position) {
            int index = position - HALF;
            return index >= 0 && index < dataCount() ? wheelAdapter.getItem(index) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            int index = position - HALF;
            return index >= 0 && index < dataCount() ? 0 : 1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row;
            if (getItemViewType(position) == 1) {
                row = convertView != null ? convertView : new View(parent.getContext());
            } else {
                row = wheelAdapter.getView(position - HALF, convertView, parent);
            }
            ViewGroup.LayoutParams lp = row.getLayoutParams();
            if (lp == null || lp.height != itemHeight || !(lp instanceof AbsListView.LayoutParams)) {
                row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
            }
            return row;
        }
    }
}
