// Stand-in for the SwipeRecyclerView library (com.yanzhenjie.recyclerview.swipe), written from this project's callers.
package com.yanzhenjie.recyclerview.swipe;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The adapter a SwipeMenuRecyclerView really shows: its header views, then the caller's items,
 * then its footer views. Item holders are the caller's own holders; when a menu creator is set,
 * the holder's view is wrapped in a SwipeMenuLayout that becomes the holder's itemView.
 */
class AdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "SwipeMenuRecyclerView";
    private static final int TYPE_HEADER = 0x7A000000;
    private static final int TYPE_FOOTER = 0x7B000000;

    private final SwipeMenuRecyclerView owner;
    private final RecyclerView.Adapter adapter;
    private final RecyclerView.AdapterDataObserver forward = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart + headerCount(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart + headerCount(), itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart + headerCount(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + headerCount(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyItemMoved(fromPosition + headerCount(), toPosition + headerCount());
        }
    };

    AdapterWrapper(SwipeMenuRecyclerView owner, RecyclerView.Adapter adapter) {
        this.owner = owner;
        this.adapter = adapter;
        setHasStableIds(adapter.hasStableIds());
        adapter.registerAdapterDataObserver(forward);
    }

    void release() {
        adapter.unregisterAdapterDataObserver(forward);
    }

    int headerCount() {
        return owner.headerViews.size();
    }

    int footerCount() {
        return owner.footerViews.size();
    }

    boolean isHeaderOrFooter(int position) {
        return position < headerCount() || position >= headerCount() + adapter.getItemCount();
    }

    @Override
    public int getItemCount() {
        return headerCount() + adapter.getItemCount() + footerCount();
    }

    @Override
    public int getItemViewType(int position) {
        int headers = headerCount();
        if (position < headers) {
            return TYPE_HEADER + position;
        }
        int items = adapter.getItemCount();
        if (position < headers + items) {
            return adapter.getItemViewType(position - headers);
        }
        return TYPE_FOOTER + (position - headers - items);
    }

    @Override
    public long getItemId(int position) {
        if (isHeaderOrFooter(position)) {
            return Long.MAX_VALUE - getItemViewType(position);
        }
        return adapter.getItemId(position - headerCount());
    }

    @Override
    @SuppressWarnings("unchecked")
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if ((viewType & 0xFF000000) == TYPE_HEADER) {
            return new FixedHolder(detach(owner.headerViews.get(viewType - TYPE_HEADER)));
        }
        if ((viewType & 0xFF000000) == TYPE_FOOTER) {
            return new FixedHolder(detach(owner.footerViews.get(viewType - TYPE_FOOTER)));
        }
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, viewType);
        SwipeMenuCreator creator = owner.swipeMenuCreator;
        if (creator != null) {
            SwipeMenu left = new SwipeMenu();
            SwipeMenu right = new SwipeMenu();
            creator.onCreateMenu(left, right, viewType);
            if (left.hasMenuItems() || right.hasMenuItems()) {
                wrapItemView(holder, left, right);
            }
        }
        return holder;
    }

    private static View detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    /** Puts the holder's view inside a SwipeMenuLayout and makes that layout the holder's itemView. */
    private void wrapItemView(RecyclerView.ViewHolder holder, SwipeMenu left, SwipeMenu right) {
        View content = holder.itemView;
        ViewGroup.LayoutParams old = content.getLayoutParams();
        RecyclerView.LayoutParams outer = old instanceof ViewGroup.MarginLayoutParams
                ? new RecyclerView.LayoutParams((ViewGroup.MarginLayoutParams) old)
                : new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                old != null ? old.height : ViewGroup.LayoutParams.WRAP_CONTENT);
        if (old != null) {
            outer.width = old.width;
            outer.height = old.height;
        }
        SwipeMenuLayout layout = new SwipeMenuLayout(owner.getContext(), owner, content, left, right);
        layout.setLayoutParams(outer);
        try {
            Field field = RecyclerView.ViewHolder.class.getDeclaredField("itemView");
            field.setAccessible(true);
            field.set(holder, layout);
        } catch (Exception e) {
            Log.w(TAG, "swipe menu unavailable for this item", e);
            layout.removeView(content);
            content.setLayoutParams(old);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, java.util.Collections.emptyList());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (holder instanceof FixedHolder) {
            return;
        }
        if (holder.itemView instanceof SwipeMenuLayout) {
            ((SwipeMenuLayout) holder.itemView).closeMenuNow();
        }
        adapter.onBindViewHolder(holder, position - headerCount(), payloads);
        owner.bindItemClick(holder);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof FixedHolder)) {
            adapter.onViewRecycled(holder);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        if (holder instanceof FixedHolder) {
            return false;
        }
        return adapter.onFailedToRecycleView(holder);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof FixedHolder) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        } else {
            adapter.onViewAttachedToWindow(holder);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof FixedHolder)) {
            adapter.onViewDetachedFromWindow(holder);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        adapter.onAttachedToRecyclerView(recyclerView);
        applySpanLookup(recyclerView.getLayoutManager());
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        adapter.onDetachedFromRecyclerView(recyclerView);
    }

    /** Headers and footers take a whole row of a grid; the caller's own lookup sees its own positions. */
    void applySpanLookup(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof GridLayoutManager)) {
            return;
        }
        final GridLayoutManager grid = (GridLayoutManager) layoutManager;
        final GridLayoutManager.SpanSizeLookup original = grid.getSpanSizeLookup();
        if (original instanceof FullRowLookup) {
            return;
        }
        grid.setSpanSizeLookup(new FullRowLookup() {
            @Override
            public int getSpanSize(int position) {
                if (owner.getAdapter() != AdapterWrapper.this) {
                    return 1;
                }
                if (isHeaderOrFooter(position)) {
                    return grid.getSpanCount();
                }
                return original != null ? original.getSpanSize(position - headerCount()) : 1;
            }
        });
    }

    private abstract static class FullRowLookup extends GridLayoutManager.SpanSizeLookup {
    }

    static class FixedHolder extends RecyclerView.ViewHolder {
        FixedHolder(View itemView) {
            super(itemView);
        }
    }
}
