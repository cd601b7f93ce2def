/*
 * Footer view that SwipeMenuRecyclerView drives through its LoadMoreView callbacks, switching
 * between loading, waiting-for-tap, finished and error displays. Each callback sets this view's
 * visibility, the spinner's visibility and the message text. The listener handed over in
 * onWaitToLoadMore is kept and called when the footer is tapped, so taps do nothing until that
 * callback has run.
 */
package tokit.ihcooker.widget;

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

import tokit.ihcooker.R;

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
        // Starts hidden and takes no space until a load callback shows it.
        setVisibility(GONE);
        setOrientation(LinearLayout.HORIZONTAL);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Converts 60 dp to pixels, rounding half up: at density 2.0, 120.5 truncates to 120.
        int minHeight = (int) (dm.density * 60 + 0.5);
        setMinimumHeight(minHeight);

        // Attaches the layout to this view, so the lookups below find its children.
        inflate(getContext(), R.layout.load_more_view, this);

        mLoadingView = (ProgressBar) findViewById(R.id.loading_view);
        mTvMessage = (TextView) findViewById(R.id.tv_load_more_message);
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
        mLoadingView.setVisibility(View.VISIBLE);
        mTvMessage.setVisibility(View.VISIBLE);
        mTvMessage.setText(R.string.loading);
    }

    @Override
    public void onLoadFinish(boolean dataEmpty, boolean hasMore) {
        // With more pages to come, the footer becomes INVISIBLE, which hides it but keeps its
        // height in the list.
        if (!hasMore) {
            setVisibility(VISIBLE);
            // An empty result shows a blank message rather than the no-more text.
            if (dataEmpty) {
                mLoadingView.setVisibility(View.GONE);
                mTvMessage.setVisibility(View.VISIBLE);
                mTvMessage.setText("");
            } else {
                mLoadingView.setVisibility(View.GONE);
                mTvMessage.setVisibility(View.VISIBLE);
                mTvMessage.setText(R.string.more_not);
            }

        } else {
            setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onWaitToLoadMore(SwipeMenuRecyclerView.LoadMoreListener loadMoreListener) {
        // The listener is kept until replaced, and onClick calls it on every later tap, even in
        // other states.
        mLoadMoreListener = loadMoreListener;
        setVisibility(VISIBLE);
        mLoadingView.setVisibility(View.GONE);
        mTvMessage.setVisibility(View.VISIBLE);
        mTvMessage.setText(R.string.recycler_swipe_click_load_more);
    }

    @Override
    public void onLoadError(int errorCode, String errorMessage) {
        setVisibility(VISIBLE);
        mLoadingView.setVisibility(View.GONE);
        mTvMessage.setVisibility(View.VISIBLE);
        // Falls back to the built-in error string when TextUtils reports the message empty.
        mTvMessage.setText(TextUtils.isEmpty(errorMessage) ? getContext().getString(R.string.recycler_swipe_load_error) :
                errorMessage);
    }


}
