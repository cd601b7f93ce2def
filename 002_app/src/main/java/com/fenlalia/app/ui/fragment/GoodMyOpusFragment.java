/*
 * Lists the current user's works one page at a time in a fragment_list layout, and opens one in
 * OpusDetailActivity when it is tapped. onCreateView wires the adapter, the load-more footer and
 * the click handler, then resets curPage and calls getData. getData asks RecipeManager for page
 * curPage. On success loadData sets the footer state, replaces or appends adapter rows and
 * advances curPage. The load-more listener and the retry button both call getData again, so
 * curPage decides which page is fetched and whether the full-screen loading view or the footer
 * reports progress.
 */
package com.fenlalia.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlalia.app.R;
import com.fenlalia.app.adapter.GoodMyOpusAdapter;
import com.fenlalia.app.bean.OpusInfo;
import com.fenlalia.app.bean.OpusIntentInfo;
import com.fenlalia.app.manager.RecipeManager;
import com.fenlalia.app.ui.OpusDetailActivity;
import com.fenlalia.app.widget.LoadMoreView;
import com.fenlalia.app.widget.listener.OnItemClickListener;
import com.fenlalia.app.widget.popupwindow.RemindMessagePopup;
import com.fenlalia.core.base.BaseFragment;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.widget.LoadingView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.List;

/**
 * 我的好作品
 */

public class GoodMyOpusFragment extends BaseFragment {

    private GoodMyOpusAdapter adapter;
    private LoadingView loading;
    private SwipeMenuRecyclerView dataView;

    /**
     * Next page to request, starting at 1; it only advances after a successful load.
     */
    private int curPage = 1;

    SwipeMenuRecyclerView.LoadMoreListener loadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            getData();
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list,container,false);
        dataView = view.findViewById(R.id.rv_sys_news);
        loading = view.findViewById(R.id.loading);
        adapter = new GoodMyOpusAdapter();
        dataView.setLayoutManager(new LinearLayoutManager(getContext()));
        dataView.setAdapter(adapter);

        LoadMoreView loadMoreView = new LoadMoreView(getContext());
        dataView.addFooterView(loadMoreView);
        dataView.setLoadMoreView(loadMoreView);
        dataView.setLoadMoreListener(loadMoreListener);

        adapter.setOnItemClickListener(new OnItemClickListener<OpusInfo>() {
            @Override
            public void onSuccess(OpusInfo opusInfo) {
                // deleted or rejected works cannot be opened
                if("1".equals(opusInfo.delFlag) || "2300".equals(opusInfo.businessAuditState)){
                    showPopup(RemindMessagePopup.TYPE_OPUS_INVALID);
                }else{
                    Intent intent;
                    intent = new Intent(getContext(), OpusDetailActivity.class);
                    OpusIntentInfo opusIntentInfo = new OpusIntentInfo();
                    // The detail screen receives a TYPE_SINGLE request with this one opusId,
                    // passed as a single extra.
                    opusIntentInfo.type = OpusDetailActivity.TYPE_SINGLE;
                    opusIntentInfo.opusId = opusInfo.opusId;
                    intent.putExtra("OpusIntentInfo", opusIntentInfo);
                    getContext().startActivity(intent);
                }
            }
        });
        curPage = 1;
        getData();
        return view;
    }

    private void showPopup(int type) {
        RemindMessagePopup popup = new RemindMessagePopup(getActivity(),type);
        popup.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every visible row with the adapter's current data each time the fragment
        // resumes.
        adapter.notifyDataSetChanged();
    }

    public void getData() {

        if (curPage == 1) {
            loading.setLoading(View.VISIBLE);
        }
        // Page 1 shows the full loading view. Later pages rely on the load-more footer instead.
        RecipeManager.getInstance().getGoodMyOpus(curPage, new HttpCallback<List<OpusInfo>>() {
            @Override
            public void onSuccess(List<OpusInfo> opusInfo) {
                // The loading view is hidden even when the first page is empty, so no empty
                // message is shown and setNewData is given the empty list.
                loading.hide();
                loadData(opusInfo);
            }

            @Override
            public void onFailure(int code, String msg) {
                // A later page that fails reports the error in the footer and keeps the loaded
                // rows. A first-page failure shows the error view, and its retry requests page 1
                // again.
                if (curPage > 1) {
                    dataView.loadMoreError(0, dataView.getResources().getString(R.string.load_error));
                } else {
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

    private void loadData(List<OpusInfo> data) {
        // An empty first page leaves the footer untouched. An empty later page turns load-more
        // off.
        if (data.size() == 0) {
            if (curPage > 1) {
                dataView.loadMoreFinish(false, false);
            }
        } else {
            // Fewer than 10 items marks the last page: 4 items gives loadMoreFinish(false, false),
            // and 10 or more gives (false, true) so more can load.
            if (data.size() > 0 && data.size() < 10) {
                dataView.loadMoreFinish(false, false);
            } else {
                dataView.loadMoreFinish(false, true);
            }
        }
        if(curPage > 1){
            adapter.addData(data);
        }else{
            adapter.setNewData(data);
        }
        // Advanced after every successful page, even an empty one. A later scroll-triggered load
        // would then ask for the page after it.
        curPage = curPage + 1;
    }

}
