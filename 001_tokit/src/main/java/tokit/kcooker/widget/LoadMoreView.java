/*
 * Footer view for a swipe-menu RecyclerView that shows load-more state. The list calls the state
 * methods, and each one sets the visibility of the whole view, the spinner and the message.
 * onWaitToLoadMore stores the listener that a later tap on the footer fires, so tapping does
 * nothing until that call has happened. The view starts GONE and takes no space until a state
 * method shows it.
 */
package tokit.kcooker.widget;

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

import tokit.kcooker.R;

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

    public LoadMoreView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
        setOrientation(LinearLayout.HORIZONTAL);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Converts 60 dp to pixels, rounding to the nearest pixel: at density 2.0 that is 120.5,
        // truncated to 120 px; at 1.5 it is 90.5, giving 90.
        int minHeight = (int) (60 * dm.density + 0.5F);
        setMinimumHeight(minHeight);
        // Inflates the layout into this view, so the spinner and message lookups below must come
        // after this call.
        inflate(getContext(), R.layout.load_more_view, this);

        mLoadingView = findViewById(R.id.loading_view);
        mTvMessage = findViewById(R.id.tv_load_more_message);

        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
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
        if (!hasMore) { // 显示加载到底的提示。
            setVisibility(VISIBLE);
            if (dataEmpty) { //如果首次进入页面就没有数据，那么不显示任何文字提示。
                mLoadingView.setVisibility(GONE);

                mTvMessage.setVisibility(VISIBLE);
                // Empty text keeps the message line visible but blank, so the footer keeps its
                // height with nothing shown.
                mTvMessage.setText("");
            } else { //隐藏了所有数据后，到达底部显示没有更多内容了。
                mLoadingView.setVisibility(GONE);

                mTvMessage.setVisibility(VISIBLE);
                mTvMessage.setText(R.string.more_not);
            }
        } else { // 隐藏加载更多。
            // INVISIBLE rather than GONE keeps the footer's space while more pages remain.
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
        // Falls back to the built-in error string when the given message is empty.
        mTvMessage.setText(TextUtils.isEmpty(errorMessage) ? getContext().getString(R.string.recycler_swipe_load_error) : errorMessage);
    }
}
