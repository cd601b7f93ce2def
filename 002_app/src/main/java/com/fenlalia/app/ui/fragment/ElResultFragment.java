/*
 * Shows recipe search results for searchName under a fixed category string, fetched one page at a
 * time. onCreateView sets up the load-more footer and item clicks, resets curPage and calls
 * getData. getData requests page curPage, and on success loadData updates the footer, replaces or
 * appends the adapter data and advances curPage. Load-more and retry both call getData again, so
 * curPage decides which page is requested and which UI is updated.
 */
package com.fenlalia.app.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlalia.app.PluginNavigation;
import com.fenlalia.app.R;
import com.fenlalia.app.adapter.SearchResultAdapter;
import com.fenlalia.app.bean.RecipeInfo;
import com.fenlalia.app.manager.NetWorkManager;
import com.fenlalia.app.widget.LoadMoreView;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.widget.LoadingView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.List;

public class ElResultFragment extends BaseResultFragment {

    /**
     * Next 1-based page to request; only loadData advances it, so a failed request is retried for
     * the same page.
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
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        LoadMoreView loadMoreView = new LoadMoreView(getContext());
        rv_recipe_list.addFooterView(loadMoreView);
        rv_recipe_list.setLoadMoreView(loadMoreView);
        rv_recipe_list.setLoadMoreListener(loadMoreListener);

        searchResultAdapter.setOnItemClick(new SearchResultAdapter.OnItemClick() {
            @Override
            public void onClick(RecipeInfo recipeInfo) {
                PluginNavigation.startRecipeActity(getContext(), recipeInfo.id);
            }
        });

        // Reset so a recreated view requests page 1 again and replaces the adapter data instead of
        // appending to it.
        curPage = 1;
        getData();
        return root;
    }

    private void getData() {

        if (curPage == 1) {
            mLoadingView.setLoading(View.VISIBLE);
        }

        NetWorkManager.getInstance().getKeywordRecipe(curPage, searchName, "电磁炉", new HttpCallback<List<RecipeInfo>>() {
            @Override
            public void onSuccess(List<RecipeInfo> recipeInfoList) {
                // Only an empty first page shows the empty-result message; an empty later page
                // just hides the loading view, because the earlier results stay listed.
                if (curPage > 1 || recipeInfoList.size() != 0) {
                    mLoadingView.hide();
                } else {
                    mLoadingView.setLoadingEmpty(R.string.search_result_empty);
                }
                loadData(recipeInfoList);
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failure after page one is shown in the list footer and keeps the loaded items;
                // a first-page failure shows a full error view whose retry calls getData again.
                if (curPage > 1) {
                    rv_recipe_list.loadMoreError(0, rv_recipe_list.getResources().getString(R.string.load_error));
                } else {
                    mLoadingView.hide();
                    mLoadingView.setLoadingError(View.VISIBLE);
                    mLoadingView.setReLoadingClick(new LoadingView.ReLoadingClick() {
                        @Override
                        public void onClick() {
                            getData();
                        }
                    });
                }
            }
        });
    }

    private void loadData(List<RecipeInfo> data) {
        if (data.size() == 0) {
            if (curPage > 1) {
                rv_recipe_list.loadMoreFinish(false, false);
            }
        } else {
            // A page with fewer than 10 items is treated as the last one: 7 items gives
            // loadMoreFinish(false, false), while 10 items gives (false, true).
            if (data.size() > 0 && data.size() < 10) {
                rv_recipe_list.loadMoreFinish(false, false);
            } else {
                rv_recipe_list.loadMoreFinish(false, true);
            }
        }
        if (curPage > 1) {
            searchResultAdapter.addData(data);
        } else {
            searchResultAdapter.setData(data);
        }
        curPage = curPage + 1;
    }
}
