/*
 * Footer for a swipe-menu RecyclerView that shows the load-more state. It starts hidden. The list
 * then calls onLoading, onWaitToLoadMore, onLoadFinish or onLoadError, and each call switches
 * between a spinner with a message and a message alone. Tapping the footer fires the listener
 * saved by onWaitToLoadMore, so taps do nothing before that call.
 */
package tokit.oven.utils;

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

import tokit.oven.R;

public class LoadMoreView extends LinearLayout implements SwipeMenuRecyclerView.LoadMoreView, View.OnClickListener {
    /**
     * Visible only in the loading state.
     */
    private ProgressBar mLoadingView;

    private TextView mTvMessage;

    /**
     * Null until onWaitToLoadMore stores a listener, which turns clicks into no-ops until then.
     */
    private SwipeMenuRecyclerView.LoadMoreListener mLoadMoreListener;

    public LoadMoreView(Context context) {
        this(context, null);
    }

    public LoadMoreView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors chain here with null attributes and style 0.
     */
    public LoadMoreView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setGravity(Gravity.CENTER);

        // Stays hidden until the list reports its first load state.
        setVisibility(GONE);

        setOrientation(LinearLayout.HORIZONTAL);  //从左到右布局

        DisplayMetrics dm = getResources().getDisplayMetrics();

        // Converts 60 dp to pixels, rounded: density 2.0 gives 120, and density 1.5 gives 90.5,
        // which truncates to 90.
        int footHeight = (int) (60 * dm.density + 0.5);

        setMinimumHeight(footHeight);

        // Inflating attaches the layout as children of this view, so it must run before the
        // findViewById lookups below.
        inflate(getContext(), R.layout.load_more_view, this);

        mLoadingView = findViewById(R.id.loading_view);

        mTvMessage = findViewById(R.id.tv_load_more_message);

        // The whole footer acts as the tap target.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mLoadMoreListener != null)
            mLoadMoreListener.onLoadMore();   //加载更多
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
        // With nothing more to load, the footer stays visible without the spinner: empty data
        // shows a blank message, and otherwise the no-more text appears.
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
            // INVISIBLE rather than GONE keeps the footer's height reserved while more pages
            // remain.
            setVisibility(INVISIBLE);  //设置不可见
        }
    }

    @Override
    public void onWaitToLoadMore(SwipeMenuRecyclerView.LoadMoreListener loadMoreListener) {
        // The listener is never cleared, so a tap after a finish or error still calls it.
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
        // Falls back to the library's load-error string when the message is null or empty.
        mTvMessage.setText(TextUtils.isEmpty(errorMessage) ? getContext().getString(R.string.recycler_swipe_load_error) : errorMessage);
    }
}
