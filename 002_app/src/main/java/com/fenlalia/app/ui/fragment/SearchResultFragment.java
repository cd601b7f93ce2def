/*
 * Shows recipe search results for searchName and the product's group type in a two-column list,
 * paged from page 1 with a load-more footer. setProductInfo and setSearchName must be called
 * before the view is created, since onCreateView sends the first request at once. Each successful
 * response advances curPage. An empty first page shows an empty state, and a failed first page
 * shows an error state with retry, while later-page failures show an error in the footer. Tapping
 * a recipe opens it by id.
 */
package com.fenlalia.app.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlalia.app.PluginNavigation;
import com.fenlalia.app.R;
import com.fenlalia.app.adapter.SearchResultAdapter;
import com.fenlalia.app.bean.ProductInfo;
import com.fenlalia.app.bean.RecipeInfo;
import com.fenlalia.app.decoration.SearchResultItemDecoration;
import com.fenlalia.app.manager.NetWorkManager;
import com.fenlalia.app.widget.LoadMoreView;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.widget.LoadingView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.List;

/**
 * 搜索结果Fragment
 */

public class SearchResultFragment extends Fragment {

    //菜谱列表
    protected SwipeMenuRecyclerView rv_recipe_list;
    protected SearchResultAdapter searchResultAdapter;
    protected LoadingView mLoadingView;
    protected String searchName;
    private ProductInfo productInfo;

    /**
     * Next page to request. It starts at 1, and loadData increments it after every successful
     * response, empty ones included.
     */
    private int curPage = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_result, null);
        rv_recipe_list = (SwipeMenuRecyclerView) view.findViewById(R.id.rv_recipe_list);
        mLoadingView = (LoadingView) view.findViewById(R.id.loading_loadingview);
        rv_recipe_list.setLayoutManager(new GridLayoutManager(getContext(), 2));
        rv_recipe_list.addItemDecoration(new SearchResultItemDecoration());
        searchResultAdapter = new SearchResultAdapter(getContext());
        rv_recipe_list.setAdapter(searchResultAdapter);

        searchResultAdapter.setOnItemClick(new SearchResultAdapter.OnItemClick() {
            @Override
            public void onClick(RecipeInfo info) {
                PluginNavigation.startRecipeActity(getContext(), info.id);
            }
        });

        LoadMoreView loadMoreView = new LoadMoreView(getContext());
        rv_recipe_list.addFooterView(loadMoreView);
        rv_recipe_list.setLoadMoreView(loadMoreView);
        rv_recipe_list.setLoadMoreListener(loadMoreListener);

        // Reset on each view creation, so a recreated view starts again from the first page.
        curPage = 1;
        getData();
        return view;
    }

    public void setProductInfo(ProductInfo productInfo) {
        this.productInfo = productInfo;
    }

    public void setSearchName(String searchName) {
        this.searchName = searchName;
    }

    SwipeMenuRecyclerView.LoadMoreListener loadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            getData();
        }
    };

    private void getData() {
        // Only the first page uses the full-screen loading view; later pages rely on the footer.
        if (curPage == 1) {
            mLoadingView.setLoading(View.VISIBLE);
        }
        NetWorkManager.getInstance().getKeywordRecipe(curPage, searchName, productInfo.proGroupType,
                new HttpCallback<List<RecipeInfo>>() {
                    @Override
                    public void onSuccess(List<RecipeInfo> list) {
                        // An empty result counts as "no results" only on the first page. Any other
                        // response hides the loading view.
                        if (curPage <= 1 && (list == null || list.size() == 0)) {
                            mLoadingView.setLoadingEmpty(R.string.search_result_empty);
                        } else {
                            mLoadingView.hide();
                        }
                        loadData(list);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // A failure leaves curPage unchanged, so the retry click on the first page
                        // requests page 1 again.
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

    private void loadData(List<RecipeInfo> list) {
        // The footer follows the page size. An empty later page, or any page of 1 to 9 items,
        // tells the list there are no more pages. A page of 10 or more keeps paging open, so 10
        // items allows another request and 7 stops it. An empty first page leaves the footer as it
        // is.
        if (list == null || list.size() == 0) {
            if (curPage > 1) {
                rv_recipe_list.loadMoreFinish(false, false);
            }
        } else {
            if (list.size() > 0 && list.size() < 10) {
                rv_recipe_list.loadMoreFinish(false, false);
            } else {
                rv_recipe_list.loadMoreFinish(false, true);
            }
        }
        // Page 1 replaces the adapter's data and later pages append to it. curPage then advances,
        // even after an empty page.
        if (curPage > 1) {
            searchResultAdapter.addData(list);
        } else {
            searchResultAdapter.setData(list);
        }
        curPage++;
    }
}
