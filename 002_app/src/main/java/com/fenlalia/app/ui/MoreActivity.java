/*
 * Shows a list of "more" search content: on creation it binds a RecyclerView with a vertical
 * LinearLayoutManager to MoreAdapter and requests the data from NetWorkManager. The loading view
 * covers the list while the request runs, is hidden on success, and on failure switches to an
 * error state whose retry click repeats the same request.
 */
package com.fenlalia.app.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.adapter.MoreAdapter;
import com.fenlalia.app.bean.SearchMoreInfo;
import com.fenlalia.app.manager.NetWorkManager;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.widget.LoadingView;

/**
 * 更多
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener {
    private LoadingView mLoadingView;
    private RecyclerView rv_more;
    private TextView tv_title;
    private MoreAdapter moreAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        upScreen("/更多页", "更多页", "");
        initView();
        initData();
    }

    private void initView() {
        rv_more = (RecyclerView) findViewById(R.id.rv_more);
        tv_title = (TextView) findViewById(R.id.tv_title);
        mLoadingView = (LoadingView) findViewById(R.id.loading_loadingview);
    }

    private void initData() {
        rv_more.setLayoutManager(new LinearLayoutManager(this));
        moreAdapter = new MoreAdapter(this);
        rv_more.setAdapter(moreAdapter);
        tv_title.setText(R.string.more);
        getMoreData();
    }

    private void getMoreData() {
        // Each call, retries included, shows the loading state first.
        mLoadingView.setLoading(View.VISIBLE);
        NetWorkManager.getInstance().getMoreSearch(new HttpCallback<SearchMoreInfo>() {
            @Override
            public void onSuccess(SearchMoreInfo result) {
                mLoadingView.hide();
                // A null result only hides the loader and leaves the adapter's earlier data in
                // place.
                if (result != null) {
                    moreAdapter.setData(result);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                mLoadingView.setLoadingError(View.VISIBLE);
                // Each failure installs a fresh retry handler that calls this method again, so
                // retries can repeat without limit.
                mLoadingView.setReLoadingClick(new LoadingView.ReLoadingClick() {
                    @Override
                    public void onClick() {
                        getMoreData();
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back view id is handled; clicks on other views do nothing.
        switch (v.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }
}
