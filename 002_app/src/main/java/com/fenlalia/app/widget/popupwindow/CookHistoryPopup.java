/*
 * Full-height popup that lists the user's cooking history page by page and hands a tapped entry to
 * the listener. The constructor sets up the list with a load-more footer and requests page 1.
 * Scrolling to the end calls getHistoryData again for the next page. curPage drives everything: it
 * chooses between the full-screen loading view (page 1) and the footer (later pages), and loadData
 * advances it after each successful response.
 */
package com.fenlalia.app.widget.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenlalia.app.R;
import com.fenlalia.app.adapter.PopupHistoryAdapter;
import com.fenlalia.app.bean.CookHistoryInfo;
import com.fenlalia.app.manager.NetWorkManager;
import com.fenlalia.app.widget.LoadMoreView;
import com.fenlalia.app.widget.listener.OnItemClickListener;
import com.fenlalia.core.base.BasePopupWindow;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.widget.LoadingView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.List;

public class CookHistoryPopup extends BasePopupWindow {
    private Context context;
    private RelativeLayout rl_popup_bg;
    private SwipeMenuRecyclerView rv_history_cook;
    private PopupHistoryAdapter historyAdapter;
    private LoadingView mLoadingView;
    private ImageView iv_close;
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public CookHistoryPopup(Activity activity) {
        super(activity, R.layout.popup_cook_history);
        this.context = activity;
        rl_popup_bg = view.findViewById(R.id.rl_popup_bg);
        rv_history_cook = view.findViewById(R.id.rv_history_cook);
        mLoadingView = view.findViewById(R.id.loading_view);
        iv_close = view.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(v -> dismiss());
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // curPage is already 1 from its field initializer, which runs before this body, so the
        // first request is for page 1 either way.
        curPage = 1;
        initAdapter();
    }

    private void initAdapter() {
        rv_history_cook.setLayoutManager(new LinearLayoutManager(context));
        historyAdapter = new PopupHistoryAdapter();
        LoadMoreView loadMoreView = new LoadMoreView(context);
        rv_history_cook.addFooterView(loadMoreView);// 添加为Footer。
        rv_history_cook.setLoadMoreView(loadMoreView);// 设置LoadMoreView更新视图接口。
        rv_history_cook.setAdapter(historyAdapter);
        rv_history_cook.setLoadMoreListener(loadMoreListener);
        historyAdapter.setOnItemClickListener(new OnItemClickListener<CookHistoryInfo>() {
            @Override
            public void onSuccess(CookHistoryInfo item) {
                // dismiss is called before the outer listener, and the tap is simply dropped when
                // no listener is set.
                dismiss();
                if (onItemClickListener != null)
                    onItemClickListener.onSuccess(item);
            }
        });
        getHistoryData();
    }

    private int curPage = 1;

    SwipeMenuRecyclerView.LoadMoreListener loadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            getHistoryData();
        }
    };

    private void getHistoryData() {
        // Clears any earlier empty or error state first; only the first page shows the loading
        // indicator, and later pages rely on the footer.
        mLoadingView.hide();
        if (curPage == 1)
            mLoadingView.setLoading(View.VISIBLE);
        NetWorkManager.getInstance().getHistoryData(curPage, new HttpCallback<List<CookHistoryInfo>>() {
            @Override
            public void onSuccess(List<CookHistoryInfo> list) {
                // Only an empty first page shows the empty message; an empty later page just ends
                // paging in loadData.
                if (!(curPage > 1) && list.size() == 0) {
                    mLoadingView.setLoadingEmpty(R.string.cook_history_isEmpty);
                } else {
                    mLoadingView.hide();
                }
                loadData(list);
            }

            @Override
            public void onFailure(int code, String msg) {
                // A later-page failure is shown on the footer. A first-page failure shows the
                // error view with a retry only when nothing is listed yet, and the retry asks for
                // the same page because curPage was not advanced.
                if (curPage > 1) {
                    rv_history_cook.loadMoreError(0, context.getResources().getString(R.string.load_error));
                } else {
                    if (historyAdapter.getItemCount() <= 0) {
                        mLoadingView.hide();
                        mLoadingView.setLoadingError(View.VISIBLE);
                        mLoadingView.setReLoadingClick(new LoadingView.ReLoadingClick() {
                            @Override
                            public void onClick() {
                                getHistoryData();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 请求完毕后处理数据
     *
     * @param list
     */
    private void loadData(List<CookHistoryInfo> list) {
        // Fewer than 10 items marks the last page and stops load-more, while 10 or more leaves it
        // enabled, e.g. 10 items on page 1 allow a request for page 2.
        if (list.size() == 0) {
            if (curPage > 1) {
                rv_history_cook.loadMoreFinish(false, false);
            }
        } else if (list.size() > 0 && list.size() < 10) {
            rv_history_cook.loadMoreFinish(false, false);
        } else {
            rv_history_cook.loadMoreFinish(false, true);
        }
        // Page 1 replaces the list and later pages append; curPage advances even when the page was
        // empty.
        if (curPage > 1) {
            historyAdapter.addData(list);
        } else {
            historyAdapter.setData(list);
        }
        curPage++;
    }
}
