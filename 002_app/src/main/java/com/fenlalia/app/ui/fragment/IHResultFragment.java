/*
 * Shows recipe search results for searchName under a fixed category string, loading them in pages.
 * The list, adapter, loading view and search term come from BaseResultFragment. Creating the view
 * resets to page 1 and loads it. The footer's load-more callback requests the next page, and each
 * successful response advances curPage.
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

public class IHResultFragment extends BaseResultFragment {
    /**
     * The 1-based page to request next; it advances only in loadData, after a successful response.
     */
    private int curPage = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view =  super.onCreateView(inflater, container, savedInstanceState);
        LoadMoreView footerView = new LoadMoreView(getContext());
        rv_recipe_list.addFooterView(footerView);
        rv_recipe_list.setLoadMoreView(footerView);
        rv_recipe_list.setLoadMoreListener(loadMoreListener);
        searchResultAdapter.setOnItemClick(new SearchResultAdapter.OnItemClick() {
            @Override
            public void onClick(RecipeInfo recipeInfo) {
                PluginNavigation.startRecipeActity(getContext(), recipeInfo.id);
            }
        });

        // Each new view starts again from the first page, so results from a previous view are
        // replaced rather than appended.
        curPage = 1;
        getData();
        return view;
    }

    SwipeMenuRecyclerView.LoadMoreListener loadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            getData();
        }
    };

    private void getData() {
        // Only the first page uses the full-screen loading state; later pages rely on the footer.
        if (curPage == 1) {
            mLoadingView.setLoading(View.VISIBLE);
        }
        NetWorkManager.getInstance().getKeywordRecipe(curPage, searchName, "电饭煲", new HttpCallback<List<RecipeInfo>>() {
            @Override
            public void onSuccess(List<RecipeInfo> data) {
                if (curPage <= 1 && data.size() == 0) {
                    mLoadingView.setLoadingEmpty(R.string.search_result_empty);
                } else {
                    mLoadingView.hide();
                }

                loadData(data);
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failed later page shows an error in the footer. A failed first page shows the
                // error view with a retry that calls getData again for the same page.
                if (curPage > 1) {
                    rv_recipe_list.loadMoreError(
                            0, rv_recipe_list.getResources().getString(R.string.load_error));
                } else {
                    mLoadingView.hide();
                    mLoadingView.setLoadingError(View.VISIBLE);
                    mLoadingView.setReLoadingClick(
                            new LoadingView.ReLoadingClick() {
                                @Override
                                public void onClick() {
                                    getData();
                                }
                            });
                }
            }
        });
    }

    /**
     * Pages of 10 or more items leave load-more enabled, and shorter pages end it. For example, 7
     * items stop paging and 10 keep it. An empty first page leaves the footer untouched. Page 1
     * replaces the adapter data and later pages append, then curPage advances even when the page
     * was empty.
     */
    private void loadData(List<RecipeInfo> data) {
        if (data.size() == 0) {
            if (curPage > 1) {
                rv_recipe_list.loadMoreFinish(false, false);
            }
        } else {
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

        curPage++;
    }

}
