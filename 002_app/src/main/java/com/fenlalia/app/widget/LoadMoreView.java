/*
 * Footer view for a SwipeMenuRecyclerView that shows a spinner and a message line for the
 * load-more state the list reports. The list drives it through onLoading, onWaitToLoadMore,
 * onLoadFinish and onLoadError, which switch the footer, spinner and text visibility together. The
 * listener passed to onWaitToLoadMore is kept, so a tap on the footer can start another load.
 */
package com.fenlalia.app.widget;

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

import com.fenlalia.app.R;
import com.fenlalia.core.utils.TextUtils;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

public class LoadMoreView extends LinearLayout implements SwipeMenuRecyclerView.LoadMoreView, View.OnClickListener {
    private SwipeMenuRecyclerView.LoadMoreListener mLoadMoreListener;

    private ProgressBar mLoadingView;
    private TextView mTvMessage;

    public LoadMoreView(Context context) {
        this(context, null);
    }

    public LoadMoreView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER);
        // The footer starts hidden and only appears once a state callback makes it visible.
        setVisibility(View.GONE);
        setOrientation(LinearLayout.HORIZONTAL);

        // DEF loading size.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Converts 60 dp to pixels and rounds to the nearest value. With density 2.0, 60*2+0.5 =
        // 120.5, which truncates to 120.
        int loadingMinHeight = (int) (60 * dm.density + 0.5);
        setMinimumHeight(loadingMinHeight);

        // loading
        inflate(getContext(), R.layout.load_more_view, this);
        mLoadingView = (ProgressBar) findViewById(R.id.loading_view);
        mTvMessage = (TextView) findViewById(R.id.tv_load_more_message);

        // Clicks anywhere on the footer, not only on the text, are routed to onClick.
        setOnClickListener(this);
    }


    /**
     * Takes a color resource id, not a packed color value.
     */
    public void setmTvMessageColor(int colorId){
        mTvMessage.setTextColor(getResources().getColor(colorId));
    }
    @Override
    public void onClick(View v) {
        // Until onWaitToLoadMore has supplied a listener, taps do nothing.
        if (mLoadMoreListener != null)
            mLoadMoreListener.onLoadMore();
    }

    @Override
    public void onLoading() {
        setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.VISIBLE);
        mTvMessage.setVisibility(View.VISIBLE);

        mTvMessage.setText(R.string.loading);
    }

    @Override
    public void onLoadFinish(boolean dataEmpty, boolean hasMore) {
        // When more pages are pending, the footer becomes INVISIBLE rather than GONE, so it keeps
        // its minimum height in the list.
        if (hasMore) {
            setVisibility(View.INVISIBLE);
        } else {
            setVisibility(View.VISIBLE);
            // In both branches the spinner is hidden. Empty data leaves a blank message line, and
            // otherwise the no-more text is shown.
            if (dataEmpty) {
                mLoadingView.setVisibility(View.GONE);
                mTvMessage.setVisibility(View.VISIBLE);
                mTvMessage.setText("");
            } else {
                mLoadingView.setVisibility(View.GONE);
                mTvMessage.setVisibility(View.VISIBLE);
                mTvMessage.setText(R.string.more_not);
            }
        }
    }

    @Override
    public void onWaitToLoadMore(SwipeMenuRecyclerView.LoadMoreListener loadMoreListener) {
        // Each call replaces the listener, so clicks always go to the most recent one.
        this.mLoadMoreListener = loadMoreListener;

        setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
        mTvMessage.setVisibility(View.VISIBLE);

        mTvMessage.setText(R.string.recycler_swipe_click_load_more);
    }

    @Override
    public void onLoadError(int errorCode, String errorMessage) {
        setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
        mTvMessage.setVisibility(View.VISIBLE);

        // Falls back to the library's load-error string when the given message is empty.
        mTvMessage.setText(TextUtils.isEmpty(errorMessage) ? getContext().getString(R.string.recycler_swipe_load_error) : errorMessage);
    }
}
