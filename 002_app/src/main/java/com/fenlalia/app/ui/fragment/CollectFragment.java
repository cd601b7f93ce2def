/*
 * Shows the user's collected recipes in a two-column grid with paged load-more. Page 1 is
 * requested again each time the fragment becomes visible or starts while visible. Later pages are
 * requested by the list's load-more listener. curPage holds the next page to fetch and is advanced
 * by loadData after each accepted response. Tapping an entry marked deleted or with auditState
 * 2300 offers to remove it from the collection; any other tap opens the recipe.
 */
package com.fenlalia.app.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlalia.app.PluginNavigation;
import com.fenlalia.app.R;
import com.fenlalia.app.adapter.SearchResultAdapter;
import com.fenlalia.app.bean.RecipeInfo;
import com.fenlalia.app.decoration.SearchResultItemDecoration;
import com.fenlalia.app.manager.RecipeManager;
import com.fenlalia.app.utils.LogUtil;
import com.fenlalia.app.widget.LoadMoreView;
import com.fenlalia.app.widget.popupwindow.RemindMessagePopup;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.widget.LoadingView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.List;

public class CollectFragment extends Fragment {

    private static final String TAG = "CollectFragment";
    private SwipeMenuRecyclerView rv_collect;
    private TextView cook_history_isEmpty;
    private SearchResultAdapter searchResultAdapter;
    private LoadingView loading;
    /**
     * Set after the view is built; setUserVisibleHint may run before onCreateView, when the list
     * and loading view are still null.
     */
    private boolean isCreate;

    /**
     * Next page to request, starting at 1; reset to 1 on becoming visible and advanced only in
     * loadData.
     */
    private int curPage = 1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collect, null);

        rv_collect = (SwipeMenuRecyclerView) view.findViewById(R.id.rv_collect);
        cook_history_isEmpty = (TextView) view.findViewById(R.id.cook_history_isEmpty);
        loading = (LoadingView) view.findViewById(R.id.loading);

        initData();
        isCreate = true;
        return view;
    }

    private void initData() {
        rv_collect.setLayoutManager(new GridLayoutManager(getContext(), 2));
        rv_collect.addItemDecoration(new SearchResultItemDecoration());
        searchResultAdapter = new SearchResultAdapter(getContext());
        searchResultAdapter.setOnItemClick(new SearchResultAdapter.OnItemClick() {
            @Override
            public void onClick(RecipeInfo recipeInfo) {
                // delFlag is compared as the string "1", auditState as a number; either one routes
                // to the removal popup instead of opening the recipe.
                if ("1".equals(recipeInfo.delFlag) || recipeInfo.auditState == 2300) {
                    showRemindPupop(recipeInfo);
                } else {
                    PluginNavigation.startRecipeActity(getContext(), recipeInfo.id);
                }
            }
        });
        rv_collect.setAdapter(searchResultAdapter);

        // The footer acts as the load-more view, and loadMoreListener requests the next curPage
        // when the list needs more.
        LoadMoreView loadMoreView = new LoadMoreView(getContext());
        rv_collect.addFooterView(loadMoreView);
        rv_collect.setLoadMoreView(loadMoreView);
        rv_collect.setLoadMoreListener(loadMoreListener);
    }

    /**
     * On submit the entry is removed from the adapter at once, whatever the server later returns
     * for the uncollect request.
     */
    private void showRemindPupop(final RecipeInfo recipeInfo) {
        RemindMessagePopup mRemindMessagePopup = new RemindMessagePopup(getActivity(), RemindMessagePopup.TYPE_RECIPE_INVALID);
        mRemindMessagePopup.setOnClickSubmit(new RemindMessagePopup.OnClickSubmit() {
            @Override
            public void onClick(Object data) {
                cancelCollect(recipeInfo);
                searchResultAdapter.removeData(recipeInfo);
            }
        });
        mRemindMessagePopup.showAtLocation(rv_collect);
    }

    private void cancelCollect(RecipeInfo recipeInfo) {
        // Sends collect state 0 for this recipe id; both results are ignored.
        RecipeManager.getInstance().recipeCollectState(0, recipeInfo.id, new HttpCallback<String>() {
            @Override
            public void onSuccess(String w) {

            }

            @Override
            public void onFailure(int code, String message) {

            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.d("setUserVisibleHint :: "+isVisibleToUser);
        if (isCreate && isVisibleToUser) {
            curPage = 1;
            getRecipeCollect();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads from page 1 when started while visible, such as when returning from a recipe
        // screen.
        if (getUserVisibleHint()) {
            curPage = 1;
            getRecipeCollect();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.d("onHiddenChanged");
    }

    private void getRecipeCollect() {
        // Captures the page this request is for. A response whose page no longer matches curPage
        // is dropped; for example, a page-3 request still running when a visibility reset sets
        // curPage back to 1. A reset while page 1 is loading keeps curPage at 1, so both page-1
        // responses are applied.
        final int page = curPage;
        if (curPage == 1) {
            loading.setLoading(View.VISIBLE);
        }
        RecipeManager.getInstance().getRecipeCollect(curPage, new HttpCallback<List<RecipeInfo>>() {
            @Override
            public void onSuccess(List<RecipeInfo> recipeInfos) {
                if (page != curPage) {
                    return;
                }
                // Only an empty first page shows the empty state; an empty later page just ends
                // load-more in loadData.
                if (!(curPage > 1) && recipeInfos.size() == 0) {
                    loading.setLoadingEmpty(R.string.no_collect_recipe);
                } else {
                    loading.hide();
                }
                loadData(recipeInfos);
            }

            @Override
            public void onFailure(int error, String message) {
                if (page != curPage) {
                    return;
                }
                // A failed later page shows an error on the load-more footer. A failed first page
                // shows the full error view with retry only when the list is empty; otherwise the
                // existing rows stay.
                if (curPage > 1) {
                    rv_collect.loadMoreError(0, rv_collect.getResources().getString(R.string.load_error));
                } else {
                    if (searchResultAdapter.getItemCount() <= 0) {
                        loading.setLoadingError(View.VISIBLE);
                        loading.setReLoadingClick(new LoadingView.ReLoadingClick() {
                            @Override
                            public void onClick() {
                                getRecipeCollect();
                            }
                        });
                    } else {
                        loading.hide();
                    }
                }

            }
        });
    }

    /**
     * Each full page holds 10 items. An empty page reports no more data, and also data empty when
     * it is page 1. A page with 1 to 9 items means no more; 10 or more means more may follow. Page
     * 1 replaces the adapter contents and later pages append. For example, 10 items on page 1 set
     * the list and move curPage to 2; 4 items on page 2 are appended, stop load-more and move
     * curPage to 3.
     */
    private void loadData(List<RecipeInfo> recipeInfos) {
        if (recipeInfos.size() == 0) {
            if (curPage > 1) {
                rv_collect.loadMoreFinish(false, false);
            } else {
                rv_collect.loadMoreFinish(true, false);
            }
        } else if (recipeInfos.size() > 0 && recipeInfos.size() < 10) {
            rv_collect.loadMoreFinish(false, false);
        } else {
            rv_collect.loadMoreFinish(false, true);
        }

        if (curPage > 1) {
            searchResultAdapter.addData(recipeInfos);
        } else {
            searchResultAdapter.setData(recipeInfos);
        }

        curPage++;
    }

    SwipeMenuRecyclerView.LoadMoreListener loadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            getRecipeCollect();
        }
    };
}
