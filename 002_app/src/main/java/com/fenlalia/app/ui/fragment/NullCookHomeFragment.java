/*
 * Shows a vertical list whose adapter adds one row beyond the base adapter's count, inflating a
 * fixed update-app layout for it. The root view is built once and returned again on later view
 * creations.
 */
package com.fenlalia.app.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlalia.app.R;
import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.base.BaseViewHolder;

public class NullCookHomeFragment extends Fragment {

    private NullCookAdapter adapter = new NullCookAdapter();

    private RecyclerView dataView;
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reusing the cached root keeps the RecyclerView and the adapter set in initData from
        // being rebuilt when the view is recreated.
        if (rootView != null) return rootView;
        rootView = inflater
                .inflate(R.layout.fragment_cooker, container, false);
        dataView = (RecyclerView) rootView.findViewById(R.id.data_view);
        initData();
        return rootView;
    }

    private void initData() {
        dataView.setLayoutManager(new LinearLayoutManager(getContext()));
        dataView.setAdapter(adapter);
    }

    class NullCookAdapter extends BaseAdapter {

        @Override
        public BaseViewHolder onCreateView(ViewGroup parent, int viewType) {
            return BaseViewHolder.create(parent, R.layout.item_cooker_update_app);
        }

        @Override
        public int getItemCount() {
            // One more than the base count; with an empty base that gives exactly one row.
            return super.getItemCount() + 1;
        }

        /**
         * Nothing to bind: the row's layout is static.
         */
        @Override
        public void onBindView(BaseViewHolder holder, int position) {

        }
    }

}
