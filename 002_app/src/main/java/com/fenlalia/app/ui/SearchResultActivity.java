/*
 * Shows results for the "search_name" extra: a horizontal list of special topics loaded page by
 * page from the network, plus a tab strip with one pager page per product group and a leading tab
 * for all groups. initView wires the search box back to the search screen and the back icon;
 * initData then builds the list and tabs and sends the first request. getData fetches the page at
 * curPage. The scroll listener asks for the next page only when the last item is visible at rest
 * and isBottom and isLoading are both false.
 */
package com.fenlalia.app.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.adapter.SearchResultPageAdapter;
import com.fenlalia.app.adapter.SearchSubjectAdapter;
import com.fenlalia.app.bean.ProductInfo;
import com.fenlalia.app.bean.SpecialTopicInfo;
import com.fenlalia.app.decoration.SearchSubjectItemDecoration;
import com.fenlalia.app.manager.DBManager;
import com.fenlalia.app.manager.NetWorkManager;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.widget.ToastUtils;

import java.util.List;

/**
 *搜索结果页面
 */

public class SearchResultActivity extends BaseActivity {


    private RecyclerView rv_search_subject;
    private ViewPager vp_content;
    private TabLayout tab;
    private SearchSubjectAdapter searchSubjectAdapter;
    private String searchName;
    private TextView search_name;
    private ImageView iv_back_pic;
    /**
     * curPage is the next page to request, isBottom turns true after a short page, and isLoading
     * blocks overlapping requests.
     */
    private int curPage = 1;
    private boolean isBottom = false;
    private boolean isLoading = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        initView();
        initData();

    }

    private void initView() {
        rv_search_subject =  findViewById(R.id.rv_search_subject);
        tab =  findViewById(R.id.tab);
        vp_content =  findViewById(R.id.vp_content);
        search_name = findViewById(R.id.search_name);
        iv_back_pic = findViewById(R.id.iv_back_pic);
        search_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the search screen again and closes this page, so repeated searches do not
                // pile up result pages.
                startActivity(new Intent(SearchResultActivity.this,SearchActivity.class));
                finish();
            }
        });
        iv_back_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    private void initData() {
        Intent intent = getIntent();
        searchName = intent.getStringExtra("search_name");

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(llm.HORIZONTAL);
        rv_search_subject.setLayoutManager(llm);
        rv_search_subject.addItemDecoration(new SearchSubjectItemDecoration());
        searchSubjectAdapter = new SearchSubjectAdapter(this);
        rv_search_subject.setAdapter(searchSubjectAdapter);
        rv_search_subject.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Checked each time the scroll state changes, so a load starts when scrolling
                // settles at the end of the list.
                if (isVisBottom(recyclerView)) {
                    if (!isBottom && !isLoading) {
                        getData();
                    }
                }
            }
        });


        tabView();
        search_name.setText(searchName);

        getData();
    }

    /**
     * True when at least one child is laid out, the last visible position is the final item and
     * scrolling has stopped; for example, 20 items with position 19 visible and the state idle
     * gives true. The cast relies on the LinearLayoutManager that initData sets.
     */
    public boolean isVisBottom(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int state = recyclerView.getScrollState();
        if (visibleItemCount > 0 && lastVisibleItemPosition == totalItemCount - 1 && state == recyclerView.SCROLL_STATE_IDLE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A page of 20 or more items advances curPage, while a shorter or null page marks the end; for
     * example, 20 items on page 1 makes the next request page 2, while 12 items stops paging.
     */
    private void getData() {
        isLoading = true;
        NetWorkManager.getInstance().getKeywordSpecialTopic(curPage, searchName, new HttpCallback<List<SpecialTopicInfo>>() {
            @Override
            public void onSuccess(List<SpecialTopicInfo> homeMultiItems) {
                isLoading = false;
                if (homeMultiItems != null && homeMultiItems.size() >= 20) {
                    curPage++;
                } else {
                    isBottom = true;
                }
                searchSubjectAdapter.setData(homeMultiItems);
            }

            @Override
            public void onFailure(int code, String msg) {
                isLoading = false;
                // A failed first page leaves no row to scroll to, so the failure is told.
                if (curPage == 1) {
                    ToastUtils.showToast(getContext(), R.string.toast_2);
                }
            }
        });
    }

    private void tabView() {
        // An extra group named 全部 is inserted at index 0, so the first tab stands for all groups
        // and every real group shifts one place.
        List<ProductInfo> productList = DBManager.getInstance().getProductList();
        ProductInfo productInfo = new ProductInfo();
        productInfo.proGroupName = "全部";
        productList.add(0, productInfo);
        tab.setupWithViewPager(vp_content);
        int size = productList.size();
        SearchResultPageAdapter searchResultPageAdapter = new SearchResultPageAdapter(getSupportFragmentManager(), productList, searchName);
        vp_content.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab));
        // Keeps every page alive: with n tabs the limit is n-1, so five groups plus the leading
        // tab give a limit of 5.
        vp_content.setOffscreenPageLimit(size - 1);
        vp_content.setAdapter(searchResultPageAdapter);

        // Runs after setAdapter so each tab exists; each one gets a centred TextView, with tab 0
        // bold as the first selection and the rest normal.
        for (int i = 0; i < size; i++) {
            TabLayout.Tab tabAt = tab.getTabAt(i);
            TextView tv = new TextView(this);
            tv.setGravity(Gravity.CENTER);
            if (i == 0) {
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
            ProductInfo productInfo1 = productList.get(i);

            tv.setText(productInfo1.proGroupName);
            tabAt.setCustomView(tv);
        }

        // Keeps the bold style on the selected tab only, by swapping the typeface of each tab's
        // custom TextView.
        tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextView tv = (TextView) tab.getCustomView();
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView tv = (TextView) tab.getCustomView();
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
}
