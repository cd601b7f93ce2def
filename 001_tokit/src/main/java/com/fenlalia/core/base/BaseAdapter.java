package com.fenlalia.core.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of T with optional head views on top.
 * <p>
 * Adapter positions count the head views first; the subclass hooks (onBindView, getItemType) get
 * the position with the head views taken off, so with 2 heads adapter position 2 is index 0.
 * getItemCount is the head views plus the data size; subclasses may report more rows (empty
 * cells), which then reach onBindView with an index past the data.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * View types of head views, far above the types subclasses return from getItemType.
     */
    private static final int TYPE_HEAD_BASE = 0x10000000;

    private List<T> data = new ArrayList<>();
    private final List<View> headViews = new ArrayList<>();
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
            return TYPE_HEAD_BASE + position;
        }
        return getItemType(position - headCount);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int headIndex = viewType - TYPE_HEAD_BASE;
        if (headIndex >= 0 && headIndex < headViews.size()) {
            View headView = headViews.get(headIndex);
            // A head view can have only one parent; detach it from a previous RecyclerView row.
            if (headView.getParent() instanceof ViewGroup) {
                ((ViewGroup) headView.getParent()).removeView(headView);
            }
            return new BaseViewHolder(headView);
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
        notifyDataSetChanged();
    }

    public int getHeadViewCount() {
        return headViews.size();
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
