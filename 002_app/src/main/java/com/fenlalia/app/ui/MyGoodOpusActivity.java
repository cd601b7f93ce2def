/*
 * Lists the user's opus entries page by page in a swipe-menu recycler view with a load-more
 * footer. onStart resets curPage to 1 and fetches, and the footer's load-more listener fetches the
 * next page. Both paths go through getMyGoodOPus, whose success path hands the list to loadData.
 * loadData tells the footer whether more pages exist, replaces or appends the adapter data, and
 * advances curPage. Tapping an item opens OpusDetailActivity with the item and the current paging
 * position.
 */
package com.fenlalia.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.adapter.MyGoodOpusAdapter;
import com.fenlalia.app.bean.OpusInfo;
import com.fenlalia.app.bean.OpusIntentInfo;
import com.fenlalia.app.manager.RecipeManager;
import com.fenlalia.app.widget.LoadMoreView;
import com.fenlalia.app.widget.listener.OnItemClickListener;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.widget.LoadingView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.List;

public class MyGoodOpusActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;
    private SwipeMenuRecyclerView rv_good_opus;
    private MyGoodOpusAdapter myGoodOpusAdapter;
    private LoadingView mLoadingView;
    /**
     * Number of the next page to request: 1 before the first load, then advanced by loadData after
     * each successful response.
     */
    private int curPage = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_good_opus);
        initView();
        initData();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        rv_good_opus = (SwipeMenuRecyclerView) findViewById(R.id.rv_good_opus);
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
    }

    private void initData() {
        tv_title.setText(R.string.my_good_opus);
        myGoodOpusAdapter = new MyGoodOpusAdapter();
        rv_good_opus.setLayoutManager(new LinearLayoutManager(this));
        rv_good_opus.setAdapter(myGoodOpusAdapter);
        LoadMoreView loadMoreView = new LoadMoreView(this);
        rv_good_opus.addFooterView(loadMoreView);
        rv_good_opus.setLoadMoreView(loadMoreView);
        rv_good_opus.setLoadMoreListener(loadMoreListener);
        myGoodOpusAdapter.setOnItemClickListener(new OnItemClickListener<OpusIntentInfo>() {
            @Override
            public void onSuccess(OpusIntentInfo opusInfo) {
                // curPage here is already the next page, so after pages 1 and 2 have loaded it is
                // 3; it is sent with an offset of 10.
                opusInfo.curPage = curPage;
                opusInfo.offset = 10;
                Intent intent = new Intent(getContext(), OpusDetailActivity.class);
                intent.putExtra("OpusIntentInfo", opusInfo);
                startActivity(intent);
            }
        });
    }
    SwipeMenuRecyclerView.LoadMoreListener loadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            getMyGoodOPus();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reset so each return to the screen reloads from the first page, whose data replaces the
        // adapter's list in loadData.
        curPage = 1;
        getMyGoodOPus();
    }

    private void getMyGoodOPus() {
        // The full-screen loading view is used only for the first page; later pages show progress
        // in the footer.
        if (curPage == 1) {
            mLoadingView.setLoading(View.VISIBLE);
        }
        RecipeManager.getInstance().getMyGoodOpus(curPage, new HttpCallback<List<OpusInfo>>() {
            @Override
            public void onSuccess(List<OpusInfo> opusInfos) {
                // This scrolls to the top only after the first page.
                if (curPage <= 1) {
                    rv_good_opus.scrollToPosition(0);
                }
                // An empty first page shows the empty message; any other result hides the loading
                // view.
                if (curPage <= 1 && opusInfos.size() == 0) {
                    mLoadingView.setLoadingEmpty(R.string.my_good_opus_empty);
                } else {
                    mLoadingView.hide();
                }
                loadData(opusInfos);
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failed later page is reported in the footer. A failed first page shows an
                // error only while the list is empty.
                if (curPage > 1 || myGoodOpusAdapter.getItemCount() <= 0) {
                    if (curPage > 1) {
                        // curPage is not advanced on failure, so the next load-more asks for the
                        // same page again.
                        rv_good_opus.loadMoreError(0, getResources().getString(R.string.load_error));
                    } else {
                        mLoadingView.setLoadingError(View.VISIBLE);
                        mLoadingView.setReLoadingClick(new LoadingView.ReLoadingClick() {
                            @Override
                            public void onClick() {
                                // Retries the first page, since curPage is still 1.
                                getMyGoodOPus();
                            }
                        });
                    }
                } else {
                    // A failed first-page refresh with items already listed keeps the old list on
                    // screen.
                    mLoadingView.hide();
                }
            }
        });
    }

    private void loadData(List<OpusInfo> dataArray) {
        // The two flags mean data empty and has more. An empty first page gives (true, false), an
        // empty later page or 1 to 9 items give (false, false), and 10 or more give (false, true),
        // so 10 items count as a full page.
        if (dataArray.size() == 0) {
            if (curPage > 1) {
                rv_good_opus.loadMoreFinish(false, false);
            } else {
                rv_good_opus.loadMoreFinish(true, false);
            }
        } else if (dataArray.size() > 0 && dataArray.size() < 10) {
            rv_good_opus.loadMoreFinish(false, false);
        } else {
            rv_good_opus.loadMoreFinish(false, true);
        }
        // Page 1 replaces the adapter data, and later pages append to it.
        if (curPage > 1) {
            myGoodOpusAdapter.addData(dataArray);
        } else {
            myGoodOpusAdapter.setData(dataArray);
        }
        // Advanced even when the page was empty; a first page of 10 items leaves curPage at 2 for
        // the next load-more.
        curPage++;
    }
}
