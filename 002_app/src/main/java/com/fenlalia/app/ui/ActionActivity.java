/*
 * Shows a paged list of activities fetched through RecipeManager. onCreate binds the views, and
 * initData then wires the adapter, a LoadMoreView footer and the load-more listener before
 * requesting the first page. Every request goes through getActionList, whose success callback
 * hands the page to loadData. loadData decides whether more pages may follow and advances curPage,
 * so curPage is the state that tells a first load from a load-more in the request, the failure
 * path and the retry.
 */
package com.fenlalia.app.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.adapter.ActionAdapter;
import com.fenlalia.app.bean.ActionInfo;
import com.fenlalia.app.manager.RecipeManager;
import com.fenlalia.app.widget.LoadMoreView;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.widget.LoadingView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.List;

/**
 * 所有活动
 */
public class ActionActivity extends BaseActivity implements View.OnClickListener {
    private SwipeMenuRecyclerView rv_action;
    private TextView tv_title;
    private LoadingView loading;
    private ActionAdapter actionAdapter;
    /**
     * Number of the next page to request. It starts at 1 and only loadData increments it, after a
     * successful response, so a failed page is asked for again with the same number.
     */
    private int curPage = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action);
        initView();
        initData();
    }

    private void initView() {
        rv_action = (SwipeMenuRecyclerView) findViewById(R.id.rv_action);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.all_action);
        loading = (LoadingView) findViewById(R.id.loading);
    }

    private void initData() {
        actionAdapter = new ActionAdapter();
        rv_action.setLayoutManager(new LinearLayoutManager(this));
        rv_action.setAdapter(actionAdapter);
        LoadMoreView loadMoreView = new LoadMoreView(getContext());
        rv_action.addFooterView(loadMoreView);
        rv_action.setLoadMoreView(loadMoreView);
        rv_action.setLoadMoreListener(loadMoreListener);
        getActionList();
    }

    /**
     * The list fires this when the footer is reached; getActionList reads curPage to pick the
     * page.
     */
    SwipeMenuRecyclerView.LoadMoreListener loadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            getActionList();
        }
    };

    private void getActionList() {
        // The full-screen loader is used only for the first page; later pages show progress in the
        // footer.
        if (curPage == 1) {
            loading.setLoading(View.VISIBLE);
        }

        RecipeManager.getInstance().getActionList(curPage, new HttpCallback<List<ActionInfo>>() {
            @Override
            public void onSuccess(List<ActionInfo> actionLists) {
                loading.hide();
                loadData(actionLists);
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failed later page reports the error in the footer. A failed first page shows
                // the full-screen error, and its retry calls getActionList again with curPage
                // still 1.
                if (curPage > 1) {
                    rv_action.loadMoreError(0, getResources().getString(R.string.load_error));
                } else {
                    loading.setLoadingError(View.VISIBLE);
                    loading.setReLoadingClick(new LoadingView.ReLoadingClick() {
                        @Override
                        public void onClick() {
                            getActionList();
                        }
                    });
                }
            }
        });
    }

    private void loadData(List<ActionInfo> data) {
        // The page-size threshold is 10. A page of 10 or more items keeps load-more enabled
        // (second argument true), and a shorter page marks the list as finished. An empty first
        // page reaches neither loadMoreFinish call.
        if (data.size() == 0) {
            if (curPage > 1) {
                rv_action.loadMoreFinish(false, false);
            }

        } else if (data.size() > 0 && data.size() < 10) {
            rv_action.loadMoreFinish(false, false);
        } else {
            rv_action.loadMoreFinish(false, true);
        }

        // The first page replaces the adapter content and later pages append to it. For example,
        // two full pages give 20 rows and leave curPage at 3.
        if (curPage > 1) {
            actionAdapter.addData(data);
        } else {
            actionAdapter.setData(data);
        }
        curPage++;
    }


    /**
     * The back arrow closes the screen through onBackPressed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }
}
