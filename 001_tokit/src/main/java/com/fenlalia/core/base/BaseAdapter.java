package com.fenlalia.core.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of T with optional head views on top.
 * <p>
 * The head views share one row, adapter position 0, stacked in the order they were added (the
 * home pages give that one row the full grid width). The subclass hooks (onBindView, getItemType)
 * get the position with that row taken off, so adapter position 1 is index 0. getItemCount is the
 * head row plus the data size; subclasses may report more rows (empty cells), which then reach
 * onBindView with an index past the data.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * View type of the head row, far above the types subclasses return from getItemType.
     */
    private static final int TYPE_HEAD = 0x10000000;

    private List<T> data = new ArrayList<>();
    private final List<View> headViews = new ArrayList<>();
    private LinearLayout headLayout;
    private onClickListener<T> itemClickListener;

    public abstract BaseViewHolder onCreateView(ViewGroup parent, int viewType);

    /**
     * @param position index into the data, head views excluded
     */
    public abstract void onBindView(BaseViewHolder holder, int position);

    /**
     * View type of the row at the given data index; 0 unless a subclass says otherwise.
     */
    public int getItemType(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        int headCount = getHeadViewCount();
        if (position < headCount) {
            return TYPE_HEAD;
        }
        return getItemType(position - headCount);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEAD) {
            if (headLayout == null) {
                headLayout = new LinearLayout(parent.getContext());
                headLayout.setOrientation(LinearLayout.VERTICAL);
                headLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                for (View headView : headViews) {
                    headLayout.addView(headView);
                }
            }
            // The row can have only one parent; detach it from a previous RecyclerView.
            if (headLayout.getParent() instanceof ViewGroup) {
                ((ViewGroup) headLayout.getParent()).removeView(headLayout);
            }
            return new BaseViewHolder(headLayout);
        }
        return onCreateView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        int headCount = getHeadViewCount();
        if (position < headCount) {
            // Head views are bound by whoever made them.
            return;
        }
        int index = position - headCount;
        // A tag the row's layout sets itself (e.g. "1"/"2" on the oven tiles) is kept.
        if (holder.itemView.getTag() == null || holder.itemView.getTag() instanceof Integer) {
            holder.itemView.setTag(index);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener == null) {
                    return;
                }
                // The position is read at click time; the tag is refreshed unless a subclass put
                // its own object there.
                int adapterPosition = holder.getAdapterPosition();
                int clicked = adapterPosition - getHeadViewCount();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    if (!(v.getTag() instanceof Integer)) {
                        return;
                    }
                    clicked = (Integer) v.getTag();
                } else if (v.getTag() == null || v.getTag() instanceof Integer) {
                    v.setTag(clicked);
                }
                // A row past the data (an empty cell) passes null.
                T item = clicked >= 0 && clicked < data.size() ? data.get(clicked) : null;
                itemClickListener.onClick(v, item);
            }
        });
        onBindView(holder, index);
    }

    /**
     * Head views plus data rows.
     */
    @Override
    public int getItemCount() {
        return getHeadViewCount() + data.size();
    }

    /**
     * The live list: changes made to it show after a notify call.
     */
    public List<T> getData() {
        return data;
    }

    /**
     * Keeps the given list itself (null becomes an empty list) and refreshes all rows.
     */
    public void setNewData(List<T> data) {
        this.data = data != null ? data : new ArrayList<T>();
        notifyDataSetChanged();
    }

    public void addData(List<T> data) {
        if (data != null) {
            this.data.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void addData(T item) {
        data.add(item);
        notifyDataSetChanged();
    }

    /**
     * Adds a view shown above the data rows, below the head views added before it.
     */
    public void addHeadView(View view) {
        headViews.add(view);
        if (headLayout != null) {
            headLayout.addView(view);
        }
        notifyDataSetChanged();
    }

    /**
     * Rows the head views take: 1 when there is any, else 0.
     */
    public int getHeadViewCount() {
        return headViews.isEmpty() ? 0 : 1;
    }

    public void setItemClickListener(onClickListener<T> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public onClickListener<T> getItemClickListener() {
        return itemClickListener;
    }

    /**
     * Row click. item is the row's data, or null for a row past the data.
     */
    public interface onClickListener<T> {
        void onClick(View view, T item);
    }
}
