/*
 * Lists activity entries in a vertical RecyclerView, fetched from RecipeManager.getActionIndex.
 * Each time the fragment becomes visible after its view exists, updateData clears the activity
 * red-dot flag stored in SPUtils. It then asks the parent CommunityFragment to refresh its notice
 * state and reloads the list. A failed load clears the list and shows a retry that runs the whole
 * updateData sequence again.
 */
package com.fenlalia.app.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlalia.app.R;
import com.fenlalia.app.adapter.ActionMainAdapter;
import com.fenlalia.app.bean.ActionInfo;
import com.fenlalia.app.bean.PushNotifyStateInfo;
import com.fenlalia.app.manager.RecipeManager;
import com.fenlalia.app.utils.SPUtils;
import com.fenlalia.core.base.BaseFragment;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.widget.LoadingView;

import java.util.List;

public class ActionFragment extends BaseFragment {

    private RecyclerView rv_action;
    private ActionMainAdapter actionAdapter;
    private LoadingView loading;
    /**
     * Set once the view is inflated; setUserVisibleHint can arrive before onCreateView, when
     * loading and actionAdapter are still null, and this flag keeps it from loading then.
     */
    private boolean isCreate;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_action, null);

        rv_action = (RecyclerView) view.findViewById(R.id.rv_action);
        actionAdapter = new ActionMainAdapter();
        rv_action.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_action.setAdapter(actionAdapter);

        loading = (LoadingView) view.findViewById(R.id.loading);
        isCreate = true;
        return view;
    }

    /**
     * Flips a stored activityRed of "0" to "1" and saves it; any other value is left alone. The
     * parent cast assumes this fragment is nested in a CommunityFragment and throws
     * ClassCastException otherwise.
     */
    public void updateData() {
        PushNotifyStateInfo pushNotifyStateInfo = SPUtils.getInstance().getRed();
        if ("0".equals(pushNotifyStateInfo.activityRed)) {
            pushNotifyStateInfo.activityRed = "1";
            SPUtils.getInstance().putRed(pushNotifyStateInfo);
        }
        final CommunityFragment parentFragment = (CommunityFragment) getParentFragment();
        if (parentFragment != null) {
            parentFragment.updateNitify();
        }
        initData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isCreate && isVisibleToUser) {
            updateData();
        }
    }

    private void initData() {
        loading.setLoading(View.VISIBLE);
        RecipeManager.getInstance().getActionIndex(new HttpCallback<List<ActionInfo>>() {
            @Override
            public void onSuccess(List<ActionInfo> actionInfoList) {
                loading.hide();
                actionAdapter.setData(actionInfoList);
            }

            @Override
            public void onFailure(int error, String message) {
                // The old rows are cleared so the error view is not shown over stale data.
                actionAdapter.clearData();
                loading.setLoadingError(View.VISIBLE);
                loading.setReLoadingClick(new LoadingView.ReLoadingClick() {
                    @Override
                    public void onClick() {
                        updateData();
                    }
                });
            }
        });
    }
}
