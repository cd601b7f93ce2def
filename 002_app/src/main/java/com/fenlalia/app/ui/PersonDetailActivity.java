/*
 * Shows one person's profile header and a paged list of their works, using the id passed in the
 * launching intent. onCreate binds the views, then initData sets up the list and requests the
 * first page. getPersonDetail serves the first load, the retry after a failed first load, and each
 * load-more. The shared curPage field decides whether a response fills the header and replaces the
 * list or only appends to it. The share button relies on the profile cached from page one.
 */
package com.fenlalia.app.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.adapter.PersonDetailAdapter;
import com.fenlalia.app.bean.KolPersonInfo;
import com.fenlalia.app.bean.OpusInfo;
import com.fenlalia.app.bean.OpusIntentInfo;
import com.fenlalia.app.manager.RecipeManager;
import com.fenlalia.app.utils.GlideUtils;
import com.fenlalia.app.widget.LoadMoreView;
import com.fenlalia.app.widget.listener.OnItemClickListener;
import com.fenlalia.app.widget.popupwindow.SharePopup;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.widget.LoadingView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.List;

public class PersonDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back, iv_tab_share, iv_bg, iv_bg2;
    private TextView tv_opus_title, tv_opus_name, tv_opus_desc;
    private SwipeMenuRecyclerView rv_kol_opus;
    /**
     * Next page to request, starting at 1. It advances only in loadData, after a non-null
     * response, so a value of 1 means nothing has loaded yet.
     */
    private int curPage = 1;
    private LinearLayout ll_top, ll_bottom;
    private CollapsingToolbarLayout tool_bar;
    private AppBarLayout app_bar;
    /**
     * Read from the "KolId" extra, or -1 if the extra is absent, and sent unchanged with every
     * page request.
     */
    private int kolId;
    private PersonDetailAdapter personDetailAdapter;
    private LoadingView mLoadingView;
    /**
     * Set only from the page-one response; sharing does nothing while this is null.
     */
    private KolPersonInfo kolPersonInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_detail);
        upScreen("/人物详情页", "人物详情页", "");
        initView();
        initData();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_tab_share = (ImageView) findViewById(R.id.iv_tab_share);
        tv_opus_title = (TextView) findViewById(R.id.tv_opus_title);
        tv_opus_name = (TextView) findViewById(R.id.tv_opus_name);
        tv_opus_desc = (TextView) findViewById(R.id.tv_opus_desc);
        rv_kol_opus = (SwipeMenuRecyclerView) findViewById(R.id.rv_kol_opus);
        ll_top = (LinearLayout) findViewById(R.id.ll_top);
        tool_bar = (CollapsingToolbarLayout) findViewById(R.id.tool_bar);
        app_bar = (AppBarLayout) findViewById(R.id.app_bar);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        iv_bg = (ImageView) findViewById(R.id.iv_bg);
        iv_bg2 = (ImageView) findViewById(R.id.iv_bg2);
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        iv_back.setOnClickListener(this);
        iv_tab_share.setOnClickListener(this);
        // Posting defers the read until after layout, when ll_top has a measured height; the
        // collapsing toolbar then stops collapsing at the top bar's height.
        ll_top.post(new Runnable() {
            @Override
            public void run() {
                int measuredHeight = ll_top.getMeasuredHeight();
                tool_bar.setMinimumHeight(measuredHeight);
            }
        });
        app_bar.addOnOffsetChangedListener(changedListener);
    }

    private void initData() {
        // Must be read before getPersonDetail runs at the end of this method, because every
        // request uses it.
        kolId = getIntent().getIntExtra("KolId", -1);
        personDetailAdapter = new PersonDetailAdapter();
        rv_kol_opus.setLayoutManager(new LinearLayoutManager(this));
        rv_kol_opus.setAdapter(personDetailAdapter);
        LoadMoreView loadMoreView = new LoadMoreView(getContext());
        loadMoreView.setmTvMessageColor(R.color.white);
        rv_kol_opus.addFooterView(loadMoreView);
        rv_kol_opus.setLoadMoreView(loadMoreView);
        rv_kol_opus.setLoadMoreListener(loadMoreListener);
        personDetailAdapter.setOnItemClickListener(new OnItemClickListener<OpusIntentInfo>() {
            @Override
            public void onSuccess(OpusIntentInfo info) {
                // By the time an item is clicked, curPage already points at the next unloaded
                // page. That value, the offset of 5 and TYPE_PERSON go to OpusDetailActivity
                // inside the intent extra.
                info.curPage = curPage;
                info.offset = 5;
                info.type = OpusDetailActivity.TYPE_PERSON;
                Intent intent = new Intent(PersonDetailActivity.this, OpusDetailActivity.class);
                intent.putExtra("OpusIntentInfo", info);
                startActivity(intent);
            }
        });
        getPersonDetail();
    }

    private void getPersonDetail() {
        // Only the first page shows the full-screen loader; later pages rely on the list footer.
        if (curPage == 1) {
            mLoadingView.setLoading(View.VISIBLE);
        }
        RecipeManager.getInstance().getPersonDetail(kolId, curPage, new HttpCallback<KolPersonInfo>() {
            @Override
            public void onSuccess(KolPersonInfo kolPersonInfo) {
                mLoadingView.hide();
                if (kolPersonInfo != null) {
                    // The header and the shared profile are filled once, from the first page;
                    // later pages only supply more works.
                    if (curPage == 1) {
                        PersonDetailActivity.this.kolPersonInfo = kolPersonInfo;
                        tv_opus_name.setText(kolPersonInfo.nickName);
                        tv_opus_desc.setText(kolPersonInfo.introduce);
                        tv_opus_title.setText(kolPersonInfo.nickName);
                        GlideUtils.showUrl(PersonDetailActivity.this, kolPersonInfo.kolBackground, iv_bg);
                        // The fallback colour applies when the server sends no background colour.
                        iv_bg2.setBackgroundColor(Color.parseColor(kolPersonInfo.kolBackgroundColor == null ? "#001F00" : kolPersonInfo.kolBackgroundColor));
                    }
                    loadData(kolPersonInfo.opusList);
                } else {
                    // A null response on a later page ends load-more. A null first page only hides
                    // the loader.
                    if(curPage>1){
                        rv_kol_opus.loadMoreFinish(false, false);
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // A later page's failure shows an error in the list footer. A first-page failure
                // offers a retry, and because curPage is unchanged the retry requests page 1
                // again.
                if (curPage > 1) {
                    rv_kol_opus.loadMoreError(0, getResources().getString(R.string.load_error));
                } else {
                    mLoadingView.setLoadingError(View.VISIBLE);
                    mLoadingView.setReLoadingClick(new LoadingView.ReLoadingClick() {
                        @Override
                        public void onClick() {
                            getPersonDetail();
                        }
                    });
                }
            }
        });
    }

    // Cross-fades the expanded header into the collapsed title bar as the app bar scrolls
    private AppBarLayout.OnOffsetChangedListener changedListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // Example: with a total scroll range of 400 and an offset of -100, alpha is 0.25, so
            // the header shows at 0.75 and the collapsed title at 0.25. At -400, fully collapsed,
            // the title is fully opaque.
            float alpha = Math.abs(verticalOffset * 1.0f) / appBarLayout.getTotalScrollRange();
            ll_bottom.setAlpha(1.0f - alpha);
            iv_bg.setAlpha(1.0f - alpha);
            tv_opus_title.setAlpha(alpha);
            iv_bg2.setAlpha(alpha);
        }
    };

    /**
     * Triggered when the footer comes into view; it requests whatever page curPage currently
     * holds.
     */
    SwipeMenuRecyclerView.LoadMoreListener loadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            getPersonDetail();
        }
    };

    private void loadData(List<OpusInfo> opusList) {
        // The second argument to loadMoreFinish tells the footer whether more pages exist. A page
        // of 1 to 4 items counts as the last one; for example, 3 items passes false and 5 items
        // passes true.
        if(opusList!=null&&opusList.size()!=0){
            if (opusList.size() > 0 && opusList.size() < 5) {
                rv_kol_opus.loadMoreFinish(false, false);
            } else {
                rv_kol_opus.loadMoreFinish(false, true);
            }
        }else{
            // An empty first page leaves the footer state untouched; an empty later page ends
            // load-more.
            if(curPage>1) {
                rv_kol_opus.loadMoreFinish(false, false);
            }
        }
        // The first page replaces the adapter's data and later pages are appended, so a retried
        // page 1 never duplicates items.
        if (curPage > 1) {
            personDetailAdapter.addData(opusList);
        } else {
            personDetailAdapter.setData(opusList);
        }
        // Advances after every response with profile data, even one with no works.
        curPage++;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_tab_share:
                // Sharing needs the profile from the first page, so taps before it loads are
                // ignored.
                if(kolPersonInfo!=null){
                      upEvent("人物详情页","分享","人物详情页-分享-分享."+kolPersonInfo.nickName,"");
                    sharePopup();
                }
                break;
            default:
                break;
        }

    }

    private void sharePopup() {
        // The loaded background image is passed to the popup only when it is a BitmapDrawable;
        // otherwise the popup gets null.
        BitmapDrawable bd = iv_bg.getDrawable() instanceof BitmapDrawable ? (BitmapDrawable) iv_bg.getDrawable() : null;
        SharePopup sharePopup = new SharePopup(this,bd == null ? null : bd.getBitmap());
        SharePopup.ShareInfo shareInfo = new SharePopup.ShareInfo();
        shareInfo.title = kolPersonInfo.nickName;
        shareInfo.describe = kolPersonInfo.introduce;
        shareInfo.id = kolPersonInfo.userId;
        // %d is filled with the share id
        shareInfo.url = SharePopup.KOL_PERSON_URL;
        shareInfo.bgUrl = kolPersonInfo.kolBackground;
        sharePopup.setShareInfo(shareInfo);
        sharePopup.showAtLocation(iv_tab_share);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener so the app bar stops calling into this activity's views after
        // it is destroyed.
        app_bar.removeOnOffsetChangedListener(changedListener);
    }
}
