/*
 * Lists system messages in a vertical list, fetched page by page from page 1 through a load-more
 * footer. A page with fewer than 10 items ends paging. A failed first page shows a retry state,
 * while later failures show an error in the footer. curPage advances only after a successful
 * response.
 */
package com.fenlalia.app.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlalia.app.R;
import com.fenlalia.app.adapter.SysNewsAdapter;
import com.fenlalia.app.bean.SystemMessageInfo;
import com.fenlalia.app.manager.NetWorkManager;
import com.fenlalia.app.widget.LoadMoreView;
import com.fenlalia.core.base.BaseFragment;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.widget.LoadingView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.List;

public class SysNewsFragment extends BaseFragment {

    public static final String TAG = "SysNewsMsgFragment";
    private LoadingView loading;

    private SwipeMenuRecyclerView dataView;
    private SysNewsAdapter adapter;
    private int curPage = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        dataView = (SwipeMenuRecyclerView) view.findViewById(R.id.rv_sys_news);
        loading = (LoadingView) view.findViewById(R.id.loading);
        dataView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SysNewsAdapter();
        dataView.setAdapter(adapter);

        LoadMoreView loadMoreView = new LoadMoreView(getContext());
        dataView.addFooterView(loadMoreView);
        dataView.setLoadMoreView(loadMoreView);
        dataView.setLoadMoreListener(loadMoreListener);

        curPage = 1;
        getData();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Redraws the existing rows each time the fragment starts, without fetching again.
        adapter.notifyDataSetChanged();
    }

    SwipeMenuRecyclerView.LoadMoreListener loadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            getData();
        }
    };

    private void getData() {
        // Clears any earlier error state before each request. The spinner is then shown only for
        // page 1.
        loading.hide();
        if (curPage == 1) {
            loading.setLoading(View.VISIBLE);
        }
        NetWorkManager.getInstance().getSystemMessage(curPage, new HttpCallback<List<SystemMessageInfo>>() {
            @Override
            public void onSuccess(List<SystemMessageInfo> list) {
                // The loading view is hidden on every successful page. An empty first page shows
                // no empty-state message, only an empty list.
                loading.hide();
                loadData(list);
            }

            @Override
            public void onFailure(int code, String msg) {
                if (curPage > 1) {
                    dataView.loadMoreError(0, dataView.getResources().getString(R.string.load_error));
                } else {
                    loading.hide();
                    loading.setLoadingError(View.VISIBLE);
                    loading.setReLoadingClick(new LoadingView.ReLoadingClick() {
                        @Override
                        public void onClick() {
                            getData();
                        }
                    });
                }
            }
        });
    }

    private void loadData(List<SystemMessageInfo> list) {
        // An empty later page or a page of 1 to 9 items ends paging, while 10 or more keeps it
        // open. For example, a page of 10 permits another request and a page of 4 does not.
        if (list.size() == 0) {
            if (curPage > 1) {
                dataView.loadMoreFinish(false, false);
            }
        } else {
            if (list.size() > 0 && list.size() < 10) {
                dataView.loadMoreFinish(false, false);
            } else {
                dataView.loadMoreFinish(false, true);
            }
        }
        // Page 1 replaces the adapter's items through setNewData, and later pages append. curPage
        // then moves to the next page number.
        if (curPage > 1) {
            adapter.addData(list);
        } else {
            adapter.setNewData(list);
        }
        curPage++;
    }
}
