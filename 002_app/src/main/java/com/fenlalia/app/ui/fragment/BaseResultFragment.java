/*
 * Shared setup for search-result fragments: inflates a two-column grid of recipe results, with
 * item spacing, a SearchResultAdapter and a LoadingView. The fields are protected so subclasses
 * can fill the adapter and drive the loading view. searchName is only stored by setSearchName;
 * loading results for it is left to subclasses.
 */
package com.fenlalia.app.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlalia.app.R;
import com.fenlalia.app.adapter.SearchResultAdapter;
import com.fenlalia.app.decoration.SearchResultItemDecoration;
import com.fenlalia.core.widget.LoadingView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

public class BaseResultFragment extends Fragment {

    protected String searchName;
    protected SearchResultAdapter searchResultAdapter;
    protected SwipeMenuRecyclerView rv_recipe_list;
    protected LoadingView mLoadingView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_result, null);
        rv_recipe_list = (SwipeMenuRecyclerView) view.findViewById(R.id.rv_recipe_list);
        mLoadingView = (LoadingView) view.findViewById(R.id.loading_loadingview);
        rv_recipe_list.setLayoutManager(new GridLayoutManager(getContext(), 2));
        rv_recipe_list.addItemDecoration(new SearchResultItemDecoration());
        searchResultAdapter = new SearchResultAdapter(getContext());
        rv_recipe_list.setAdapter(searchResultAdapter);

        return view;
    }

    /**
     * Only stores the query; it does not trigger a search or refresh the list.
     */
    public void setSearchName(String searchName) {
        this.searchName = searchName;
    }
}
