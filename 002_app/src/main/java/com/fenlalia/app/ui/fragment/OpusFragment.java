/*
 * Shows the user's works in a two-column staggered grid. Local pending uploads come from the
 * database and remote pages come from RecipeManager.getMyOpus. getData resets to page 1 and
 * reloads both sources, and it runs from onStart when visible, on later visibility changes, and
 * after an upload succeeds. curPage is shared state: it is the next page to request, advances only
 * after a successful load, and is checked by each callback against the page it asked for so stale
 * replies are dropped. isCreate stops setUserVisibleHint from touching views before onCreateView
 * or after onDestroy.
 */
package com.fenlalia.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlalia.app.R;
import com.fenlalia.app.adapter.OpusAdapter;
import com.fenlalia.app.bean.OpusInfo;
import com.fenlalia.app.bean.OpusIntentInfo;
import com.fenlalia.app.bean.UploadFileInfo;
import com.fenlalia.app.db.SearchHistoryDao;
import com.fenlalia.app.db.TokitDatabase;
import com.fenlalia.app.manager.RecipeManager;
import com.fenlalia.app.manager.UploadFileManager;
import com.fenlalia.app.ui.OpusDetailActivity;
import com.fenlalia.app.utils.LogUtil;
import com.fenlalia.app.widget.LoadMoreView;
import com.fenlalia.app.widget.listener.OnItemClickListener;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.widget.LoadingView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.List;

public class OpusFragment extends Fragment {

    private SwipeMenuRecyclerView rv_opus;
    private LoadingView loading;
    private OpusAdapter opusAdapter;
    /**
     * The next page to fetch: page 1 on a refresh, and one past the last successful page after
     * each load.
     */
    private int curPage = 1;
    /**
     * Set when onStart has just loaded, so the following visibility callback does not load a
     * second time.
     */
    private boolean isUpdate;
    private boolean isCreate;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_opus, null);
        rv_opus = (SwipeMenuRecyclerView) view.findViewById(R.id.rv_opus);
        loading = (LoadingView) view.findViewById(R.id.loading);
        initData();
        isCreate = true;
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // The hint gates loading, so a page that is not visible waits for setUserVisibleHint(true)
        // instead of loading in onStart.
        if (getUserVisibleHint()) {
            isUpdate = true;
            getData();
        }

    }

    private void getData() {
        curPage = 1;
        getUploadFile();
        getOpusList();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.d("setUserVisibleHint :: " + isVisibleToUser);
        // Before onCreateView the adapter and views are null, so visibility changes are ignored
        // until then.
        if (!isCreate) return;

        // Consumes the flag set in onStart. Only later visibility changes reload; a hide still
        // detaches the upload listener.
        if (isUpdate) {
            isUpdate = false;
            if (!isVisibleToUser) {
                removeUploadListener();
            }
        } else {
            if (isVisibleToUser) {
                getData();
            } else {
                removeUploadListener();
            }
        }
    }

    public void removeUploadListener() {
        UploadFileManager.getInstance().setUploadFileListener(null);
    }

    private void initData() {
        // Two columns, filled vertically.
        rv_opus.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        opusAdapter = new OpusAdapter();
        rv_opus.setAdapter(opusAdapter);

        LoadMoreView loadMoreView = new LoadMoreView(getContext());

        rv_opus.addFooterView(loadMoreView);
        rv_opus.setLoadMoreView(loadMoreView);
        rv_opus.setLoadMoreListener(loadMoreListener);
        opusAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onSuccess(Object result) {
                // The clicked position is passed with curPage, which is already one past the last
                // page loaded: after pages 1 and 2 have loaded, a tap sends curPage = 3.
                int position = (Integer) result;
                OpusIntentInfo info = new OpusIntentInfo();
                info.position = position;
                info.curPage = curPage;
                info.type = OpusDetailActivity.TYPE_MY_OPUS;
                Intent intent = new Intent(getContext(), OpusDetailActivity.class);
                intent.putExtra("OpusIntentInfo", info);
                getContext().startActivity(intent);
            }
        });

        opusAdapter.setOnUploadSuccess(new OnItemClickListener() {
            @Override
            public void onSuccess(Object result) {
                // A finished upload triggers a full reload from page 1, so the new work appears in
                // the server list.
                getData();
            }
        });

    }

    private void getUploadFile() {
        SearchHistoryDao searchHistoryDao = TokitDatabase.getDefault(getContext()).searchHistoryDao();
        // getUpload returns the list directly, so the database read happens synchronously on the
        // calling thread.
        List<UploadFileInfo> upload = searchHistoryDao.getUpload();
        opusAdapter.setListFile(upload);
    }

    private void getOpusList() {
        loading.hide();
        if (curPage == 1) {
            // The full-screen loader is shown only for page 1; later pages rely on the load-more
            // footer.
            loading.setLoading(View.VISIBLE);
        }

        // The requested page is captured so replies can be matched. For example, a page-2 request
        // is pending when a refresh resets curPage to 1; its reply sees 2 != 1 and is dropped.
        final int page = curPage;
        RecipeManager.getInstance().getMyOpus(curPage, new HttpCallback<List<OpusInfo>>() {

            @Override
            public void onSuccess(List<OpusInfo> infoList) {
                if (page != curPage) return;
                // An empty first page shows the empty state with the not_add_opus text instead of
                // the list.
                if (curPage <= 1 && infoList.size() == 0) {
                    loading.setLoadingEmpty(R.string.not_add_opus);
                } else {
                    loading.hide();
                }
                loadData(infoList);
            }

            @Override
            public void onFailure(int code, String msg) {
                if (page != curPage) return;
                if (curPage > 1) {
                    // A load-more failure is shown in the footer. curPage is not advanced, so the
                    // next load-more asks for the same page again.
                    rv_opus.loadMoreError(0, rv_opus.getResources().getString(R.string.load_error));
                } else {
                    // If a first-page refresh fails while items are already shown, they are kept,
                    // the loading view is hidden and no error screen appears.
                    loading.hide();
                    if (opusAdapter.getItemCount() > 0) return;
                    loading.setLoadingError(View.VISIBLE);
                    loading.setReLoadingClick(new LoadingView.ReLoadingClick() {
                        @Override
                        public void onClick() {
                            // Retry refetches the current curPage, which is still 1 here because
                            // the first page never loaded.
                            getOpusList();
                        }
                    });
                }
            }
        });

    }

    private void loadData(List<OpusInfo> list) {
        // The page size is taken as 10: 7 items gives loadMoreFinish(false, false), meaning no
        // more pages, and 10 items gives (false, true). An empty first page passes true for the
        // data-empty flag.
        if (list.size() == 0) {
            if (curPage > 1) {
                rv_opus.loadMoreFinish(false, false);
            } else {
                rv_opus.loadMoreFinish(true, false);
            }

        } else if (list.size() > 0 && list.size() < 10) {
            rv_opus.loadMoreFinish(false, false);
        } else {
            rv_opus.loadMoreFinish(false, true);
        }

        // Page 1 replaces the list so a refresh drops old rows; later pages are appended.
        if (curPage > 1) {
            opusAdapter.addData(list);
        } else {
            opusAdapter.setData(list);
        }
        // Advanced only here, after a successful reply has been handled.
        curPage++;
    }

    /**
     * Each load-more request fetches curPage, the next page not yet loaded.
     */
    SwipeMenuRecyclerView.LoadMoreListener loadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            getOpusList();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag makes later visibility callbacks return early instead of using views
        // that have been destroyed.
        isCreate = false;
    }
}
