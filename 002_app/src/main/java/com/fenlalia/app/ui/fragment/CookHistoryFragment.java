/*
 * Shows the cooking history as a paged list that reloads from page 1 each time the fragment
 * becomes visible after its view exists. getHistoryData asks NetWorkManager for page curPage and
 * remembers which page it asked for. Each callback drops its response if curPage has moved on
 * since the request was made. loadData updates the footer state, replaces or appends rows, and
 * advances curPage.
 */
package com.fenlalia.app.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.adapter.MyHistoryAdapter;
import com.fenlalia.app.bean.CookHistoryInfo;
import com.fenlalia.app.manager.NetWorkManager;
import com.fenlalia.app.widget.LoadMoreView;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.widget.LoadingView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.List;

public class CookHistoryFragment extends Fragment {
    private SwipeMenuRecyclerView dataView;
    private TextView cook_history_isEmpty;
    private LoadingView loading;

    private MyHistoryAdapter historyAdapter;
    /**
     * Set in onCreateView; setUserVisibleHint reloads only after this, since the views are null
     * before then.
     */
    private boolean isCreate;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cook_history, null);
        dataView = (SwipeMenuRecyclerView) rootView.findViewById(R.id.data_view);
        cook_history_isEmpty = (TextView) rootView.findViewById(R.id.cook_history_isEmpty);
        loading = (LoadingView) rootView.findViewById(R.id.loading);
        initAdapter();
        isCreate = true;
        return rootView;
    }

    private void initAdapter() {
        dataView.setLayoutManager(new LinearLayoutManager(getContext()));
        historyAdapter = new MyHistoryAdapter();

        // 创建LoadMoreView
        LoadMoreView loadMoreView = new LoadMoreView(getContext());
        dataView.addFooterView(loadMoreView); // 添加为Footer。
        dataView.setLoadMoreView(loadMoreView); // 设置LoadMoreView更新监听。

        dataView.setAdapter(historyAdapter);
        dataView.setLoadMoreListener(loadMoreListener);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isCreate && isVisibleToUser) {
            // Each time the fragment becomes visible, the list restarts from page 1, so setData
            // replaces whatever was shown before.
            curPage = 1;
            getHistoryData();
        }
    }

    /**
     * Next page to request; loadData advances it after each successful response.
     */
    private int curPage = 1;

    private void getHistoryData() {
        if (curPage == 1) {
            loading.setLoading(View.VISIBLE);
        }
        // Snapshot of the requested page. If page 2 is still in flight when the fragment is shown
        // again and curPage resets to 1, the page-2 response sees 2 != 1 and is ignored.
        final int page = curPage;
        NetWorkManager.getInstance().getHistoryData(curPage, new HttpCallback<List<CookHistoryInfo>>() {
            @Override
            public void onSuccess(List<CookHistoryInfo> list) {
                if (page != curPage) return;
                // An empty or null first page shows the cook_history_isEmpty message through the
                // LoadingView; loadData still runs to clear the adapter.
                if (curPage <= 1 && (list == null || list.size() == 0)) {
                    loading.setLoadingEmpty(R.string.cook_history_isEmpty);
                } else {
                    loading.hide();
                }
                loadData(list);
            }


            @Override
            public void onFailure(int code, String msg) {
                if (page != curPage) return;
                //分页加载错误
                if (curPage > 1) {
                    dataView.loadMoreError(0, dataView.getResources().getString(R.string.load_error));
                } else if (historyAdapter.getItemCount() <= 0) {
                    loading.hide();
                    loading.setLoadingError(View.VISIBLE);
                    loading.setReLoadingClick(new LoadingView.ReLoadingClick() {
                        @Override
                        public void onClick() {
                            getHistoryData();
                        }
                    });
                } else {
                    loading.hide();
                }
            }
        });
    }

    private void loadData(List<CookHistoryInfo> list) {
        // Here an empty first page calls loadMoreFinish(true, false), marking the data as empty.
        // Under 10 items means the last page, and 10 or more leaves loading open.
        if (list == null || list.size() == 0) {
            if (curPage > 1) {//大于一页 没有更多数据
                dataView.loadMoreFinish(false, false);
            } else { //没有加载到任何数据
                dataView.loadMoreFinish(true, false);
            }
        } else if (list.size() > 0 && list.size() < 10) {
            dataView.loadMoreFinish(false, false);
        } else {
            dataView.loadMoreFinish(false, true);
        }
        if (curPage > 1) {
            historyAdapter.addData(list);
        } else {
            // Page 1 replaces the adapter contents; later pages append through addData.
            historyAdapter.setData(list);
        }
        // Advances even after an empty page, so the next load-more asks for the following page.
        curPage++;
    }

    SwipeMenuRecyclerView.LoadMoreListener loadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            getHistoryData();
        }
    };
}
