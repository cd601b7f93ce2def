/*
 * Shows a paged list of person entries loaded through RecipeManager in a swipe-menu list with a
 * load-more footer. Loading restarts from page 1 when the fragment starts while visible, or when
 * it becomes visible after its view exists. Each restart also marks a stored flag read and asks
 * the parent CommunityFragment to update its notification state. A response is dropped if curPage
 * has moved since its request, and each applied page advances curPage for the next load-more call.
 */
package com.fenlalia.app.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlalia.app.R;
import com.fenlalia.app.adapter.PersonAdapter;
import com.fenlalia.app.bean.KolPersonInfo;
import com.fenlalia.app.bean.PushNotifyStateInfo;
import com.fenlalia.app.manager.RecipeManager;
import com.fenlalia.app.utils.SPUtils;
import com.fenlalia.app.widget.LoadMoreView;
import com.fenlalia.core.base.BaseFragment;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.widget.LoadingView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.List;

public class PersonFragment extends BaseFragment {
    private SwipeMenuRecyclerView rv_person;
    private int curPage = 1;
    private PersonAdapter personAdapter;
    private LoadingView mLoadingView;
    /**
     * Set only after the view is built, so a setUserVisibleHint call that comes before
     * onCreateView does not touch views that don't exist yet.
     */
    private boolean isCreate;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_person, null);
        rv_person = view.findViewById(R.id.rv_person);
        mLoadingView = view.findViewById(R.id.loading_view);
        initData();
        isCreate = true;
        return view;
    }

    private void initData() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        personAdapter = new PersonAdapter();
        rv_person.setLayoutManager(linearLayoutManager);
        rv_person.setAdapter(personAdapter);
        LoadMoreView loadMoreView = new LoadMoreView(getContext());
        rv_person.addFooterView(loadMoreView);
        rv_person.setLoadMoreView(loadMoreView);
        rv_person.setLoadMoreListener(loadMoreListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A hidden page skips loading here and waits for setUserVisibleHint.
        if (getUserVisibleHint()) {
            updateData();
        }
    }

    //刷新设置消息
    public void updateData() {
        //选择通知已读
        PushNotifyStateInfo red = SPUtils.getInstance().getRed();
        // kolRed "0" is switched to "1" and stored; any other value is left as it is.
        if ("0".equals(red.kolRed)) {
            red.kolRed = "1";
            SPUtils.getInstance().putRed(red);
        }
        CommunityFragment parentFragment = (CommunityFragment) getParentFragment();
        if (parentFragment != null) {
            parentFragment.updateNitify();
        }
        curPage = 1;
        getPerson();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isCreate && isVisibleToUser) {
            updateData();
        }
    }

    //获取数据
    private void getPerson() {
        // The full-screen loader appears only for the first page; later pages rely on the footer.
        if (curPage == 1) {
            mLoadingView.setLoading(View.VISIBLE);
        }
        // Captures the requested page so the callbacks can ignore a response once updateData has
        // reset curPage or a later page has been applied.
        final int page = curPage;
        RecipeManager.getInstance().getPerson(curPage, new HttpCallback<List<KolPersonInfo>>() {
            @Override
            public void onSuccess(List<KolPersonInfo> info) {
                if (page != curPage) return;
                mLoadingView.hide();
                loadData(info);
            }

            @Override
            public void onFailure(int code, String message) {
                if (page != curPage) return;
                // A failed later page is reported in the footer. A failed first page shows an
                // error only while the list is empty.
                if (curPage > 1 || personAdapter.getItemCount() <= 0) {
                    if (curPage > 1) {
                        rv_person.loadMoreError(0, rv_person.getResources().getString(R.string.load_error));
                    } else {
                        mLoadingView.setLoadingError(View.VISIBLE);
                        mLoadingView.setReLoadingClick(new LoadingView.ReLoadingClick() {
                            @Override
                            public void onClick() {
                                updateData();
                            }
                        });
                    }
                } else {
                    mLoadingView.hide();
                }
            }
        });
    }

    private void loadData(List<KolPersonInfo> info) {
        // Fewer than 5 items ends paging, so 3 items on page 2 call loadMoreFinish(false, false).
        // Five or more keep load-more enabled. An empty first page makes no footer call.
        if (info == null || info.size() == 0) {
            if (curPage > 1) {
                rv_person.loadMoreFinish(false, false);
            }
        } else if (info.size() > 0 && info.size() < 5) {
            rv_person.loadMoreFinish(false, false);
        } else {
            rv_person.loadMoreFinish(false, true);
        }
        if (curPage > 1) {
            personAdapter.addData(info);
        } else {
            personAdapter.setData(info);
        }
        // curPage advances even for an empty result, so an empty page 2 leaves it at 3.
        curPage++;
    }

    //加载更多数据
    SwipeMenuRecyclerView.LoadMoreListener loadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            getPerson();
        }
    };
}
