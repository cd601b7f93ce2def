/*
 * Footer for a SwipeMenuRecyclerView that turns each load-more callback into a visible state. It
 * stays hidden until the list first calls it; onLoading shows the spinner and loading text,
 * onWaitToLoadMore stores the listener and shows a tap prompt, and tapping the row then asks that
 * listener for more. onLoadFinish makes the row invisible while more pages exist and otherwise
 * shows an end message, blank when the data is empty; onLoadError shows the given message or a
 * default one.
 */
package tokit.skcooker;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlalia.core.utils.TextUtils;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

/**
 * 自定义加载更多的View
 */
public class LoadMoreView extends LinearLayout implements SwipeMenuRecyclerView.LoadMoreView, View.OnClickListener {
    private ProgressBar mLoadingView;
    private TextView mTvMessage;
    private SwipeMenuRecyclerView.LoadMoreListener mLoadMoreListener;

    public LoadMoreView(Context context) {
        this(context, null);
    }

    public LoadMoreView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Fills the width with wrap-content height and centres its children in one horizontal row.
     */
    public LoadMoreView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER);
        // Starts GONE so nothing shows before the first load callback.
        setVisibility(GONE);
        setOrientation(HORIZONTAL);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // 60 dp turned into pixels with rounding: density 2.0 gives 120.5, stored as 120.
        int minHeight = (int) (60 * metrics.density + 0.5);
        setMinimumHeight(minHeight);
        inflate(getContext(), R.layout.load_more_view, this);
        mLoadingView = (ProgressBar) this.findViewById(R.id.loading_view);
        mTvMessage = (TextView) this.findViewById(R.id.tv_load_more_message);
        // The whole row is the tap target, not only the message text.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Does nothing until onWaitToLoadMore has stored a listener; the listener is never
        // cleared, so later taps keep calling it.
        if (mLoadMoreListener != null) mLoadMoreListener.onLoadMore();
    }

    @Override
    public void onLoading() {
        setVisibility(VISIBLE);
        mLoadingView.setVisibility(VISIBLE);
        mTvMessage.setVisibility(VISIBLE);
        mTvMessage.setText(R.string.loading);
    }

    @Override
    public void onLoadFinish(boolean dataEmpty, boolean hasMore) {
        // With more pages the row turns INVISIBLE rather than GONE, so it keeps its height in the
        // list.
        if (!hasMore) {
            setVisibility(VISIBLE);
            if (dataEmpty) {
                mLoadingView.setVisibility(GONE);
                mTvMessage.setVisibility(VISIBLE);
                mTvMessage.setText("");
            } else {
                mLoadingView.setVisibility(GONE);
                mTvMessage.setVisibility(VISIBLE);
                mTvMessage.setText(R.string.more_not);
            }
        } else {
            setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onWaitToLoadMore(SwipeMenuRecyclerView.LoadMoreListener loadMoreListener) {
        this.mLoadMoreListener = loadMoreListener;
        setVisibility(VISIBLE);
        mLoadingView.setVisibility(GONE);
        mTvMessage.setVisibility(VISIBLE);
        mTvMessage.setText(R.string.recycler_swipe_click_load_more);
    }

    @Override
    public void onLoadError(int errorCode, String errorMessage) {
        setVisibility(VISIBLE);
        mLoadingView.setVisibility(GONE);
        mTvMessage.setVisibility(VISIBLE);
        // Falls back to the default error string when the message is null or empty.
        mTvMessage.setText(TextUtils.isEmpty(errorMessage) ? getContext().getString(R.string.recycler_swipe_load_error) : errorMessage);
    }
}
