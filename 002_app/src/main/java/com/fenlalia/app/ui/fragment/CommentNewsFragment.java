/*
 * Shows a paged list of comment messages and opens the item each comment refers to. onCreateView
 * wires the adapter, the load-more footer and the item click, then requests page 1. getData asks
 * RecipeManager for page curPage, and loadData decides whether more pages remain, replaces or
 * appends rows, and advances curPage. Tapping a row goes through toActivity. It opens the opus
 * detail or the recipe page, or shows an "invalid content" popup when the target is deleted or
 * under review.
 */
package com.fenlalia.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlalia.app.PluginNavigation;
import com.fenlalia.app.R;
import com.fenlalia.app.adapter.CommentNewsAdapter;
import com.fenlalia.app.bean.CommentMessageInfo;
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

public class CommentNewsFragment extends BaseFragment {

    public static final String TAG = "CommentNewsFragment";
    private CommentNewsAdapter adapter;
    private SwipeMenuRecyclerView dataView;
    private LoadingView loading;
    /**
     * Next page to request, starting at 1; loadData increments it after every successful response,
     * so page 1 replaces the adapter data and later pages append.
     */
    private int curPage = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);

        dataView = (SwipeMenuRecyclerView) view.findViewById(R.id.rv_sys_news);
        loading = (LoadingView) view.findViewById(R.id.loading);
        adapter = new CommentNewsAdapter();
        dataView.setLayoutManager(new LinearLayoutManager(getContext()));

        dataView.setAdapter(adapter);
        LoadMoreView loadMoreView = new LoadMoreView(getContext());
        dataView.addFooterView(loadMoreView); // 添加为Footer。
        dataView.setLoadMoreView(loadMoreView); // 设置LoadMoreView更新监听。
        // Scrolling to the footer calls getData again, which requests whatever page curPage now
        // holds.
        dataView.setLoadMoreListener(loadMoreListener);
        adapter.setOnItemClickListener(new OnItemClickListener<CommentMessageInfo>() {
            @Override
            public void onSuccess(CommentMessageInfo infoInfo) {
                toActivity(infoInfo);
            }
        });
        // Reset before the first request so loadData treats the response as a fresh list and
        // replaces rather than appends.
        curPage = 1;
        getData();
        return view;
    }

    /**
     * The target counts as valid unless businessDelFlag is "1" or businessAuditState is "2300";
     * any other audit state passes. commentType "1" selects the opus branch, and every other
     * value, including null, is treated as a recipe.
     */
    private void toActivity(CommentMessageInfo commentMessageInfo) {
        //如果被删除状态 businessDelFlag 1 是 0 否
        if (!"1".equals(commentMessageInfo.businessDelFlag)
                //2300审核中状态、、2301已审核、、2302未通过
                && !"2300".equals(commentMessageInfo.businessAuditState)) {
            //commentType 评论类型   1 动态  2 菜谱
            if ("1".equals(commentMessageInfo.commentType)) {
                //跳转到详情页面
                Intent intent = new Intent(getContext(), OpusDetailActivity.class);
                // The detail screen reads this object from the extra key "OpusIntentInfo";
                // TYPE_SINGLE with businessId as opusId asks it for that one opus.
                OpusIntentInfo opusIntentInfo = new OpusIntentInfo();
                opusIntentInfo.type = OpusDetailActivity.TYPE_SINGLE;
                opusIntentInfo.opusId = commentMessageInfo.businessId;

                intent.putExtra("OpusIntentInfo", opusIntentInfo);
                getContext().startActivity(intent);

            } else {
                //菜谱详情
                PluginNavigation.startRecipeActity(getContext(), commentMessageInfo.businessId);
            }
        } else {
            //已删除或审核中，提示内容已失效
            //动态
            if ("1".equals(commentMessageInfo.commentType)) {
                showPopup(RemindMessagePopup.TYPE_OPUS_INVALID);
            } else {
                showPopup(RemindMessagePopup.TYPE_RECIPE_INVALID);
            }

        }


    }


    /**
     * Builds a new RemindMessagePopup on each call, with the popup type chosen by toActivity.
     */
    private void showPopup(int type) {
        RemindMessagePopup remindMessagePopup = new RemindMessagePopup(getActivity(), type);
        remindMessagePopup.show();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows from the adapter's current data on return to the screen; no new request is
        // made.
        adapter.notifyDataSetChanged();
    }

    public void getData() {
        // Only the first page shows the full-screen loading indicator; later pages show progress
        // through the footer instead.
        loading.hide();
        if (curPage == 1) {
            loading.setLoading(View.VISIBLE);
        }
        RecipeManager.getInstance().getCommentMessage(curPage, new HttpCallback<List<CommentMessageInfo>>() {
            @Override
            public void onSuccess(List<CommentMessageInfo> list) {
                loading.hide();
                loadData(list);
            }

            @Override
            public void onFailure(int code, String msg) {
                //分页加载错误
                if (curPage > 1) {
                    dataView.loadMoreError(0, dataView.getResources().getString(R.string.load_error));
                } else {
                    // A first-page failure replaces the list with an error view whose retry calls
                    // getData again with curPage still 1.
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

    private void loadData(List<CommentMessageInfo> list) {
        // A page of 10 is treated as full: 7 items end loading with loadMoreFinish(false, false),
        // while 10 items keep it open with (false, true). An empty first page calls loadMoreFinish
        // not at all.
        if (list.size() == 0) {
            if (curPage > 1) { //大于一页 没有更多数据
                dataView.loadMoreFinish(false, false);
            }
        } else if (list.size() > 0 && list.size() < 10) {
            dataView.loadMoreFinish(false, false);
        }
        //有数据还可以加载
        else {
            dataView.loadMoreFinish(false, true); //设置可以加载
        }
        if (curPage > 1) {
            adapter.addData(list);
        } else {
            adapter.setNewData(list);
        }
        // Advances even when the list was empty, so the next request asks for the following page.
        curPage++;
    }


    SwipeMenuRecyclerView.LoadMoreListener loadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            getData();
        }
    };


}
