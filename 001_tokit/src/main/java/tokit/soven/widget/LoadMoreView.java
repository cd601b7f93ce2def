/*
 * Serves as the load-more footer for SwipeMenuRecyclerView and turns each of its callbacks into a
 * visible state. Each state sets the visibility of the whole footer, the progress bar and the
 * message. The footer starts hidden. Tapping it asks for more data, but only after
 * onWaitToLoadMore has supplied the listener.
 */
package tokit.soven.widget;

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

import tokit.soven.R;

/**
 * 上拉加载更多
 */

public class LoadMoreView extends LinearLayout implements SwipeMenuRecyclerView.LoadMoreView, View.OnClickListener {

    private SwipeMenuRecyclerView.LoadMoreListener mLoadMoreListener;

    private ProgressBar mLoadingView;
    private TextView    mTvMessage;

    public LoadMoreView(Context context) {
        this(context, null);
    }

    public LoadMoreView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // 设置居中
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
        setOrientation(HORIZONTAL);

        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Converts 60dp to pixels with rounding. For example, a density of 2.0 gives 120.5, which
        // becomes 120.
        int height = (int) (60 * metrics.density + 0.5);
        setMinimumHeight(height);
        inflate(getContext(), R.layout.load_more_view, this);

        mLoadingView = (ProgressBar) findViewById(R.id.loading_view);
        mTvMessage = (TextView) findViewById(R.id.tv_load_more_message);

        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Before onWaitToLoadMore has run there is no listener, so a tap does nothing.
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore();
        }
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
        // When no more data is coming, the footer stays shown with the spinner hidden. Empty data
        // shows a blank message, and otherwise the "no more" text appears.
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
            // 隐藏起来，看着就像没有无限加载更多一样
            setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onWaitToLoadMore(SwipeMenuRecyclerView.LoadMoreListener loadMoreListener) {
        // Keeps the listener so that a later tap on the footer can start the next load.
        mLoadMoreListener = loadMoreListener;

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
        // An empty or null error message falls back to the library's standard load-error string.
        mTvMessage.setText(TextUtils.isEmpty(errorMessage) ? getContext().getString(R.string.recycler_swipe_load_error) : errorMessage);
    }
}
