// Stand-in for the SwipeRecyclerView library (com.yanzhenjie.recyclerview.swipe), written from this project's callers.
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView with per-item swipe menus (built by a SwipeMenuCreator), item click, drag to
 * move through ItemTouchHelper, header and footer views, and load-more: when the end of the
 * list comes into view while the last page said there is more, the LoadMoreView shows loading
 * and the LoadMoreListener is called. Positions handed to the caller are positions in the
 * caller's adapter.
 */
public class SwipeMenuRecyclerView extends RecyclerView {

    /** Asked for the next page. */
    public interface LoadMoreListener {
        void onLoadMore();
    }

    /** Shows the load-more state, usually as a footer view. */
    public interface LoadMoreView {
        void onLoading();

        void onLoadFinish(boolean dataEmpty, boolean hasMore);

        void onWaitToLoadMore(LoadMoreListener loadMoreListener);

        void onLoadError(int errorCode, String errorMessage);
    }

    final List<View> headerViews = new ArrayList<>();
    final List<View> footerViews = new ArrayList<>();
    SwipeMenuCreator swipeMenuCreator;

    private AdapterWrapper wrapper;
    private SwipeMenuItemClickListener swipeMenuItemClickListener;
    private SwipeItemClickListener swipeItemClickListener;
    private OnItemMoveListener onItemMoveListener;
    private boolean itemViewSwipeEnabled;
    private SwipeMenuLayout openLayout;
    private final ItemTouchHelper itemTouchHelper;

    private LoadMoreListener loadMoreListener;
    private LoadMoreView loadMoreView;
    private boolean autoLoadMore = true;
    private boolean loading;
    private boolean loadError;
    private boolean dataEmpty;
    private boolean hasMore;
    private final Runnable loadMoreCheck = new Runnable() {
        @Override
        public void run() {
            checkLoadMore();
        }
    };

    public SwipeMenuRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        itemTouchHelper = new ItemTouchHelper(new TouchCallback());
        itemTouchHelper.attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // After an error only a real scroll retries, so a failing page is not asked for in a loop.
                if (!loadError || dx != 0 || dy != 0) {
                    // Checked after the scroll or layout pass, so the footer may change its state.
                    removeCallbacks(loadMoreCheck);
                    post(loadMoreCheck);
                }
            }
        });
    }

    // ---- adapter, headers and footers ----

    @Override
    public void setAdapter(Adapter adapter) {
        if (wrapper != null) {
            wrapper.release();
            wrapper = null;
        }
        openLayout = null;
        if (adapter != null) {
            wrapper = new AdapterWrapper(this, adapter);
        }
        super.setAdapter(wrapper);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        if (wrapper != null) {
            wrapper.applySpanLookup(layout);
        }
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        if (wrapper != null) {
            wrapper.notifyItemInserted(headerViews.size() - 1);
        }
    }

    public void addFooterView(View view) {
        footerViews.add(view);
        if (wrapper != null) {
            wrapper.notifyItemInserted(wrapper.getItemCount() - 1);
        }
    }

    private int headerCount() {
        return headerViews.size();
    }

    // ---- swipe menus ----

    public void setSwipeMenuCreator(SwipeMenuCreator swipeMenuCreator) {
        this.swipeMenuCreator = swipeMenuCreator;
    }

    public void setSwipeMenuItemClickListener(SwipeMenuItemClickListener listener) {
        this.swipeMenuItemClickListener = listener;
    }

    public void setSwipeItemClickListener(SwipeItemClickListener listener) {
        this.swipeItemClickListener = listener;
    }

    /** Opens the right menu of the item at this position of the caller's adapter, if it is shown. */
    public void smoothOpenRightMenu(int position) {
        ViewHolder holder = findViewHolderForAdapterPosition(position + headerCount());
        if (holder != null && holder.itemView instanceof SwipeMenuLayout) {
            ((SwipeMenuLayout) holder.itemView).smoothOpenMenu(SwipeMenuLayout.RIGHT);
        }
    }

    public void smoothCloseMenu() {
        if (openLayout != null) {
            openLayout.smoothCloseMenu();
        }
    }

    void onMenuOpening(SwipeMenuLayout layout) {
        if (openLayout != null && openLayout != layout) {
            openLayout.smoothCloseMenu();
        }
        openLayout = layout;
    }

    void onMenuClosed(SwipeMenuLayout layout) {
        if (openLayout == layout) {
            openLayout = null;
        }
    }

    void onMenuItemClick(SwipeMenuLayout layout, int direction, int index) {
        if (swipeMenuItemClickListener == null) {
            return;
        }
        ViewHolder holder = getChildViewHolder(layout);
        int position = holder != null ? holder.getAdapterPosition() : NO_POSITION;
        if (position != NO_POSITION) {
            position -= headerCount();
        }
        swipeMenuItemClickListener.onItemClick(new SwipeMenuBridge(layout, position));
    }

    void bindItemClick(final ViewHolder holder) {
        if (swipeItemClickListener == null) {
            return;
        }
        holder.itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (swipeItemClickListener != null && position != NO_POSITION) {
                    swipeItemClickListener.onItemClick(v, position - headerCount());
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // A touch outside the open item closes its menu and is used up by that.
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN && openLayout != null) {
            if (openLayout.getParent() != this) {
                openLayout = null;
            } else {
                Rect bounds = new Rect();
                openLayout.getHitRect(bounds);
                if (!bounds.contains((int) e.getX(), (int) e.getY())) {
                    openLayout.smoothCloseMenu();
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(e);
    }

    // ---- drag and swipe ----

    public void setOnItemMoveListener(OnItemMoveListener onItemMoveListener) {
        this.onItemMoveListener = onItemMoveListener;
    }

    public void setItemViewSwipeEnabled(boolean enabled) {
        this.itemViewSwipeEnabled = enabled;
    }

    public void startDrag(ViewHolder viewHolder) {
        smoothCloseMenu();
        itemTouchHelper.startDrag(viewHolder);
    }

    private class TouchCallback extends ItemTouchHelper.Callback {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder) {
            if (viewHolder instanceof AdapterWrapper.FixedHolder) {
                return 0;
            }
            LayoutManager lm = recyclerView.getLayoutManager();
            int drag;
            int swipe;
            if (lm instanceof GridLayoutManager || lm instanceof StaggeredGridLayoutManager) {
                drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                swipe = 0;
            } else if (lm instanceof LinearLayoutManager
                    && ((LinearLayoutManager) lm).getOrientation() == LinearLayoutManager.HORIZONTAL) {
                drag = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                swipe = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            } else {
                drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                swipe = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            }
            return makeMovementFlags(drag, itemViewSwipeEnabled ? swipe : 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, ViewHolder source, ViewHolder target) {
            if (target instanceof AdapterWrapper.FixedHolder || onItemMoveListener == null) {
                return false;
            }
            return onItemMoveListener.onItemMove(source, target);
        }

        @Override
        public void onSwiped(ViewHolder viewHolder, int direction) {
            if (onItemMoveListener != null) {
                onItemMoveListener.onItemDismiss(viewHolder);
            }
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return itemViewSwipeEnabled;
        }
    }

    // ---- load more ----

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setLoadMoreView(LoadMoreView loadMoreView) {
        this.loadMoreView = loadMoreView;
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    /** The page asked for has arrived: dataEmpty when the list has nothing, hasMore when another page follows. */
    public void loadMoreFinish(boolean dataEmpty, boolean hasMore) {
        this.loading = false;
        this.loadError = false;
        this.dataEmpty = dataEmpty;
        this.hasMore = hasMore;
        if (loadMoreView != null) {
            loadMoreView.onLoadFinish(dataEmpty, hasMore);
        }
        if (hasMore && !dataEmpty && !autoLoadMore && loadMoreView != null) {
            loadMoreView.onWaitToLoadMore(loadMoreListener);
        }
    }

    /** The page asked for failed; the footer shows the error and the next scroll to the end retries. */
    public void loadMoreError(int errorCode, String errorMessage) {
        this.loading = false;
        this.loadError = true;
        if (loadMoreView != null) {
            loadMoreView.onLoadError(errorCode, errorMessage);
        }
    }

    private void checkLoadMore() {
        if (loadMoreListener == null || loading || dataEmpty || !hasMore || !isAtEnd()) {
            return;
        }
        if (!autoLoadMore) {
            if (loadMoreView != null) {
                loadMoreView.onWaitToLoadMore(loadMoreListener);
            }
            return;
        }
        loading = true;
        loadError = false;
        if (loadMoreView != null) {
            loadMoreView.onLoading();
        }
        loadMoreListener.onLoadMore();
    }

    private boolean isAtEnd() {
        Adapter adapter = getAdapter();
        LayoutManager lm = getLayoutManager();
        if (adapter == null || lm == null || adapter.getItemCount() == 0) {
            return false;
        }
        int last;
        if (lm instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            int[] positions = ((StaggeredGridLayoutManager) lm).findLastVisibleItemPositions(null);
            last = -1;
            for (int p : positions) {
                last = Math.max(last, p);
            }
        } else {
            return !canScrollVertically(1) && !canScrollHorizontally(1);
        }
        return last >= adapter.getItemCount() - 1;
    }
}
