/*
 * Shows a paged list of special topics and opens the detail screen for a tapped one. curPage is
 * the shared cursor: getData requests that page, loadData replaces or appends the adapter contents
 * and then advances it, and the load-more listener simply calls getData again. When the first page
 * fails, the loading view becomes a retry button that repeats the same request.
 */
package com.fenlalia.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.adapter.SpecialTopicAdapter;
import com.fenlalia.app.bean.SpecialTopicInfo;
import com.fenlalia.app.manager.NetWorkManager;
import com.fenlalia.app.widget.LoadMoreView;
import com.fenlalia.app.widget.listener.OnItemClickListener;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.widget.LoadingView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.List;

/**
 * 专题列表activity
 */
public class SpecialTopicActivity extends BaseActivity implements View.OnClickListener {

    private SwipeMenuRecyclerView rv_subject;
    private TextView tv_title;
    private LoadingView loading;
    /**
     * Next page to request, starting at 1; it advances only after a successful response, so a
     * retry fetches the same page again.
     */
    private int curPage = 1;
    private SpecialTopicAdapter subjectAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject);
        initView();
        initData();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        rv_subject = (SwipeMenuRecyclerView) findViewById(R.id.rv_subject);
        loading = (LoadingView) findViewById(R.id.loading);
    }

    private void initData() {
        curPage = 1;
        tv_title.setText(R.string.all_subject);
        rv_subject.setLayoutManager(new LinearLayoutManager(this));
        subjectAdapter = new SpecialTopicAdapter(this);
        rv_subject.setAdapter(subjectAdapter);
        subjectAdapter.setItemClickListener(onItemClickListener);
        LoadMoreView loadMoreView = new LoadMoreView(getContext());
        rv_subject.addFooterView(loadMoreView);
        rv_subject.setLoadMoreView(loadMoreView);
        // The first page is requested before the load-more listener is attached.
        getData();
        rv_subject.setLoadMoreListener(loadMoreListener);
    }

    private void getData() {
        loading.hide();
        // The full-screen loader appears only for the first page; later pages rely on the list
        // footer.
        if (curPage == 1) {
            loading.setLoading(View.VISIBLE);
        }
        NetWorkManager.getInstance().getAllSpecialTopic(curPage, new HttpCallback<List<SpecialTopicInfo>>() {
            @Override
            public void onSuccess(List<SpecialTopicInfo> data) {
                loading.hide();
                loadData(data);
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failed later page shows the load_error message in the footer, while a failed
                // first page replaces the screen with a retry.
                if (curPage > 1) {
                    rv_subject.loadMoreError(0, getResources().getString(R.string.load_error));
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

    SwipeMenuRecyclerView.LoadMoreListener loadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            getData();
        }
    };

    private void loadData(List<SpecialTopicInfo> data) {
        // An empty later page ends paging, while an empty first page makes no footer call but
        // still clears the adapter. The second argument of loadMoreFinish tells whether more pages
        // exist: 10 items gives true, 7 gives false.
        if (data.size() == 0) {
            if (curPage > 1) {
                rv_subject.loadMoreFinish(false, false);
            }
        } else {
            // fewer than a full page (10) means there is nothing more to load
            if (data.size() > 0 && data.size() < 10) {
                rv_subject.loadMoreFinish(false, false);
            } else {
                rv_subject.loadMoreFinish(false, true);
            }
        }
        // Page 1 replaces the list and later pages append to it; curPage moves on even when the
        // result is empty.
        if (curPage > 1) {
            subjectAdapter.addData(data);
        } else {
            subjectAdapter.setData(data);
        }
        curPage++;
    }

    OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onSuccess(Object result) {
            // The clicked item is cast to SpecialTopicInfo, and its id is sent to the detail
            // screen as "specialTopicId".
            SpecialTopicInfo data = (SpecialTopicInfo) result;
            Intent intent = new Intent(SpecialTopicActivity.this, SpecialTopicDetailActivity.class);
            intent.putExtra("specialTopicId", data.id);
            startActivity(intent);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }
}
