/*
 * Shows one activity's detail: a collapsing header with cover image and title, over a two-column
 * staggered list that holds introduction content followed by a paged list of works.
 * getActionDetail requests page curPage. On the first page it keeps the ActionInfo for sharing and
 * joining, fills the header and reveals the layout, and loadData then feeds the adapter and
 * advances curPage. Collapsing the AppBarLayout fades the top bar, tabs and title in, while list
 * scrolling and tab taps are kept in step through actionDetailAdapter.getContentSize(), the
 * position where works begin. Joining goes through a storage permission check to
 * SelectVideoActivity.
 */
package com.fenlalia.app.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.adapter.ActionDetailAdapter;
import com.fenlalia.app.bean.ActionInfo;
import com.fenlalia.app.bean.OpusInfo;
import com.fenlalia.app.bean.OpusIntentInfo;
import com.fenlalia.app.manager.RecipeManager;
import com.fenlalia.app.utils.GlideUtils;
import com.fenlalia.app.utils.PermissionUtils;
import com.fenlalia.app.utils.Utils;
import com.fenlalia.app.widget.LoadMoreView;
import com.fenlalia.app.widget.listener.OnItemClickListener;
import com.fenlalia.app.widget.popupwindow.EditSelectPopup;
import com.fenlalia.app.widget.popupwindow.SharePopup;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.widget.LoadingView;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.io.File;
import java.util.List;

/**
 * 活动详情页
 */

public class ActionDetailActivity extends BaseActivity {
    private SwipeMenuRecyclerView rv_action_detail;
    private ImageView iv_action_pic;
    private AppBarLayout app_bar;
    /**
     * Kept in a field so that onDestroy can remove this same instance from app_bar.
     */
    private AppBarLayout.OnOffsetChangedListener changedListener;
    private LinearLayout ll_top;
    private TabLayout mTabLayout;
    private ActionDetailAdapter actionDetailAdapter;
    private CoordinatorLayout coordinator;
    private ImageView iv_back, iv_tab_share;
    private TextView tv_action_title;
    private TextView tv_join_action;
    /**
     * Next page to request; only loadData increments it, after a successful response.
     */
    private int curPage = 1;
    /**
     * Read from the "action_id" intent extra, or -1 when that extra is absent. It is sent with
     * every detail request and passed on as the "activityId" extra.
     */
    private int action_id;
    /**
     * True only while the app bar is fully collapsed, that is, when the fraction is exactly 1.
     */
    private boolean isClick;
    private StaggeredGridLayoutManager manager;
    /**
     * File returned by Utils.cameraPicture; onActivityResult reads it when the camera returns.
     */
    private File head_pic;
    private LoadingView loading_view;
    /**
     * Set from the first page only and null until that page arrives, which is why the share action
     * and the actionName extra check it.
     */
    private ActionInfo actionInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_detail);
        initView();
        initData();
    }

    private void initView() {
        rv_action_detail = (SwipeMenuRecyclerView) findViewById(R.id.rv_action_detail);
        iv_action_pic = (ImageView) findViewById(R.id.iv_action_pic);
        app_bar = (AppBarLayout) findViewById(R.id.app_bar);
        ll_top = (LinearLayout) findViewById(R.id.ll_top);
        mTabLayout = (TabLayout) findViewById(R.id.ll_tab);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_tab_share = (ImageView) findViewById(R.id.iv_tab_share);
        tv_action_title = (TextView) findViewById(R.id.tv_action_title);
        tv_join_action = (TextView) findViewById(R.id.tv_join_action);
        coordinator = (CoordinatorLayout) findViewById(R.id.coordinator);
        loading_view = (LoadingView) findViewById(R.id.loading_view);

        // The footer doubles as the load-more indicator, and reaching it calls getActionDetail for
        // the next page.
        LoadMoreView loadMoreView = new LoadMoreView(getContext());
        rv_action_detail.addFooterView(loadMoreView);
        rv_action_detail.setLoadMoreView(loadMoreView);
        rv_action_detail.setLoadMoreListener(loadMoreListener);
        // 首先要Disable，让系统不为我们创建Default的ChangeAnimation。
        ((SimpleItemAnimator) rv_action_detail.getItemAnimator()).setSupportsChangeAnimations(false);
        changedListener = new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when the bar is expanded and negative while it collapses, so
                // the fraction runs from 0 to 1. For example, an offset of -150 with a total range
                // of 300 gives 0.5.
                float abs = Math.abs(verticalOffset * 1.0f);
                float scrollRange = appBarLayout.getTotalScrollRange();
                float fraction = abs / scrollRange;
                // The white background's alpha is scaled by the fraction, so the bar turns opaque
                // only when fully collapsed.
                ll_top.setBackgroundColor(changeAlpha(getResources().getColor(R.color.white), fraction));
                mTabLayout.setAlpha(fraction);
                if (fraction == 1.0f) {
                    isClick = true;
                } else {
                    isClick = false;
                }
                tv_action_title.setAlpha(fraction);
                // From half collapse onward, dark icons are shown and ll_top alpha follows the
                // fraction. Below half, light icons are shown and the alpha is 1 - fraction. For
                // example, 0.2 gives alpha 0.8 with light icons, and 0.7 gives 0.7 with dark
                // icons.
                if (fraction >= 0.5) {
                    ll_top.setAlpha(fraction);
                    iv_back.setBackgroundResource(R.mipmap.ic_nav_back);
                    iv_tab_share.setBackgroundResource(R.mipmap.ic_share);
                } else {
                    ll_top.setAlpha(1 - fraction);
                    iv_back.setBackgroundResource(R.mipmap.ic_nav_back_light);
                    iv_tab_share.setBackgroundResource(R.mipmap.ic_share_light);
                }
            }
        };
        // 为AppBarLayout添加事件监听
        app_bar.addOnOffsetChangedListener(changedListener);
        tv_join_action.setOnClickListener(onClickListener);
        iv_back.setOnClickListener(onClickListener);
        iv_tab_share.setOnClickListener(onClickListener);
        // Kept hidden until the first page arrives. getActionDetail shows it on success and hides
        // it again on a first-page failure.
        updateBg(View.GONE);
    }

    /**
     * Builds two tabs with custom TextViews. The selected style is 16sp bold and the unselected
     * style is 12sp normal, and the introduction tab is styled as selected from the start. The
     * select listeners swap these styles by casting each tab's custom view, so every tab added
     * here needs a TextView custom view.
     */
    private void initTab() {
        TextView tv_introduce = new TextView(getContext());
        tv_introduce.setText("活动简介");
        tv_introduce.setTextColor(getResources().getColor(R.color.color_1c1f1c));
        tv_introduce.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv_introduce.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        TabLayout.Tab tab_introduce = mTabLayout.newTab().setCustomView(tv_introduce);
        mTabLayout.addTab(tab_introduce);

        TextView tv_opus = new TextView(getContext());
        tv_opus.setText("作品");
        tv_opus.setTextColor(getResources().getColor(R.color.color_1c1f1c));
        tv_opus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tv_opus.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        TabLayout.Tab tab_opus = mTabLayout.newTab().setCustomView(tv_opus);
        mTabLayout.addTab(tab_opus);

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextView textView = (TextView) tab.getCustomView();
                textView.setTextColor(getResources().getColor(R.color.color_1c1f1c));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                // Scrolls only when the list is idle, so a tab selected by onScrolled during a
                // fling does not trigger another scroll. Position 0 is the top of the
                // introduction, and getContentSize() is the first works position.
                if (rv_action_detail.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    if (tab.getPosition() == 0) {
                        rv_action_detail.smoothScrollToPosition(0);
                    } else {
                        rv_action_detail.smoothScrollToPosition(actionDetailAdapter.getContentSize());
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView textView = (TextView) tab.getCustomView();
                textView.setTextColor(getResources().getColor(R.color.color_1c1f1c));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Shared handler for the back arrow, the join button and the share icon.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    onBackPressed();
                    break;
                case R.id.tv_join_action:
                    checkReadPermission();
                    break;
                case R.id.iv_tab_share:
                    // Sharing needs actionInfo, which exists only after the first page has loaded.
                    if (actionInfo != null)
                        sharePopup();
                    break;
            }
        }
    };
    /**
     * Popup position 0 opens the camera and position 1 opens the storage flow. This order must
     * match the entries of the user_edit_head_pic_popup array.
     */
    private EditSelectPopup.onSelectClickListener onSelectListener = new EditSelectPopup.onSelectClickListener() {
        @Override
        public void onChanged(String data, int position) {
            switch (position) {
                case 0:
                    checkCameraPermission();
                    break;
                case 1:
                    checkReadPermission();
                    break;
            }
        }
    };

    /**
     * Once CAMERA is granted, it starts the camera through Utils.cameraPicture with request code
     * 1234, which onActivityResult matches. The File it returns is kept in head_pic.
     */
    public void checkCameraPermission() {
        PermissionUtils.checkPermission(this, "android.permission.CAMERA", new Action<List<String>>() {
            @Override
            public void onAction(List<String> data) {
                head_pic = Utils.cameraPicture(ActionDetailActivity.this, 1234);
            }
        });
    }

    /**
     * Asks for read and write storage permission. When granted, it opens SelectVideoActivity with
     * the activity id and, if the detail has loaded, its name.
     */
    public void checkReadPermission() {
        PermissionUtils.checkPermission(this, new Action<List<String>>() {
            @Override
            public void onAction(List<String> data) {
                Intent intent = new Intent(ActionDetailActivity.this, SelectVideoActivity.class);
                intent.putExtra("activityId", action_id);
                if (actionInfo != null)
                    intent.putExtra("actionName", actionInfo.name);
                startActivity(intent);
            }
        }, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * Handles request codes 2 and 3 and checks only the first grant result. Code 2 repeats the
     * camera launch, and code 3 opens SelectVideoActivity without the actionName extra.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                head_pic = Utils.cameraPicture(ActionDetailActivity.this, 1234);
            }
        } else if (requestCode == 3) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(this, SelectVideoActivity.class);
                intent.putExtra("activityId", action_id);
                startActivity(intent);
            }
        }
    }

    /**
     * Shows the option popup anchored on the content root, and routes the choice to
     * onSelectListener.
     */
    private void showSelectPhoto() {
        EditSelectPopup editSelectPopup = new EditSelectPopup(this, this.getResources().getStringArray(R.array.user_edit_head_pic_popup));
        editSelectPopup.setTitle(getString(R.string.add_photo_pic))
                .setOnSelectListener(onSelectListener)
                .showAtLocation(findViewById(android.R.id.content));
    }

    private void sharePopup() {
        // The cover bitmap is used only when the ImageView holds a BitmapDrawable; otherwise null
        // is passed to SharePopup.
        BitmapDrawable bd = iv_action_pic.getDrawable() instanceof BitmapDrawable ? (BitmapDrawable) iv_action_pic.getDrawable() : null;
        SharePopup sharePopup = new SharePopup(this, bd == null ? null : bd.getBitmap());
        SharePopup.ShareInfo shareInfo = new SharePopup.ShareInfo();
        // All share fields come from actionInfo, so callers must make sure it is non-null first,
        // as onClickListener does.
        shareInfo.title = actionInfo.name;
        shareInfo.describe = actionInfo.description;
        shareInfo.id = actionInfo.id;
        shareInfo.url = "https://share.example/html/share/activity.html?id=%d";
        shareInfo.bgUrl = actionInfo.coverImg;
        sharePopup.setShareInfo(shareInfo);
        sharePopup.showAtLocation(iv_tab_share);
    }

    /**
     * Keeps the RGB channels and scales the alpha by the fraction, truncating the result. For
     * example, opaque white (alpha 255) at 0.5 gives alpha 127.
     */
    public int changeAlpha(int color, float fraction) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        int alpha = (int) (Color.alpha(color) * fraction);
        return Color.argb(alpha, red, green, blue);
    }

    private void initData() {
        action_id = getIntent().getIntExtra("action_id", -1);
        // Two vertical spans; isSelect relies on exactly two columns when it reads indices 0 and
        // 1.
        manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        rv_action_detail.setLayoutManager(manager);
        actionDetailAdapter = new ActionDetailAdapter(this);
        rv_action_detail.setAdapter(actionDetailAdapter);
        // The tabs must exist before the scroll listener is added, because onScrolled reads them
        // by index.
        initTab();
        rv_action_detail.addOnScrollListener(onScrollListener);
        getActionDetail();
        actionDetailAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onSuccess(Object object) {
                OpusIntentInfo opusIntentInfo = (OpusIntentInfo) object;
                // Attaches the current curPage, which is already the next page to fetch, to the
                // tapped item's info before opening OpusDetailActivity.
                opusIntentInfo.curPage = curPage;
                Intent intent = new Intent(ActionDetailActivity.this, OpusDetailActivity.class);
                intent.putExtra("OpusIntentInfo", opusIntentInfo);
                startActivity(intent);
            }
        });
    }

    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Selects the works tab when scrolling down (dy > 0) into the works, and the
            // introduction tab when scrolling up (dy < 0) out of them. The isSelected check avoids
            // reselecting a tab, which would run onTabSelected again.
            if (isSelect()) {
                TabLayout.Tab tab_opus = mTabLayout.getTabAt(1);
                if (!tab_opus.isSelected() && dy > 0) {
                    tab_opus.select();
                }
            } else {
                TabLayout.Tab tab_introduce = mTabLayout.getTabAt(0);
                if (!tab_introduce.isSelected() && dy < 0) {
                    tab_introduce.select();
                }
            }
        }
    };

    // 任一列的首个或末个可见项已进入作品区时返回 true
    private boolean isSelect() {
        // Both find calls return one position per span, so indices 0 and 1 are the two columns.
        // For example, with a content size of 3, first positions {0, 1} and last positions {2, 4},
        // the second column reaches the works and the result is true.
        boolean flag = false;
        int[] lastPositions = manager.findLastVisibleItemPositions(null);
        int[] startPositions = manager.findFirstVisibleItemPositions(null);
        boolean firstColumnInWorks = false;
        boolean secondColumnInWorks = false;
        if (startPositions[0] >= actionDetailAdapter.getContentSize() || lastPositions[0] >= actionDetailAdapter.getContentSize()) {
            firstColumnInWorks = true;
        }
        if (startPositions[1] >= actionDetailAdapter.getContentSize() || lastPositions[1] >= actionDetailAdapter.getContentSize()) {
            secondColumnInWorks = true;
        }
        if (firstColumnInWorks || secondColumnInWorks) {
            flag = true;
        }
        return flag;
    }

    private void getActionDetail() {
        // The full-screen loader is used only for the first page; later pages use the footer.
        if (curPage == 1) {
            loading_view.setLoading(View.VISIBLE);
        }

        RecipeManager.getInstance().getActionDetail(action_id, curPage, new HttpCallback<ActionInfo>() {
            @Override
            public void onSuccess(ActionInfo info) {
                loading_view.hide();
                // A null body only hides the loader. For a first page, the info is kept, the
                // header is filled and the layout is revealed before the data is loaded.
                if (info != null) {
                    if (curPage == 1) {
                        actionInfo = info;
                        GlideUtils.showUrl(ActionDetailActivity.this, info.coverImg, iv_action_pic);
                        tv_action_title.setText(info.name);
                        updateBg(View.VISIBLE);
                    }
                    loadData(info);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // A later-page failure reports in the footer. A first-page failure hides the
                // content and offers a retry that requests page 1 again.
                if (curPage > 1) {
                    rv_action_detail.loadMoreError(0, getResources().getString(R.string.load_error));
                } else {
                    updateBg(View.GONE);
                    loading_view.setLoadingError(View.VISIBLE);
                    loading_view.setReLoadingClick(new LoadingView.ReLoadingClick() {
                        @Override
                        public void onClick() {
                            getActionDetail();
                        }
                    });
                }
            }
        });
    }

    /**
     * The coordinator and the join button are always shown or hidden together.
     */
    private void updateBg(int status) {
        coordinator.setVisibility(status);
        tv_join_action.setVisibility(status);
    }

    /**
     * opusList is read without a null check, so every response must carry a list.
     */
    private void loadData(ActionInfo data) {
        List<OpusInfo> opusInfoList = data.opusList;
        // Fewer than 10 works ends load-more, and 10 or more keeps it enabled.
        if (opusInfoList.size() >= 0 && opusInfoList.size() < 10) {
            rv_action_detail.loadMoreFinish(false, false);
        } else {
            rv_action_detail.loadMoreFinish(false, true);
        }
        // The first page passes the whole ActionInfo to setData for the introduction and works
        // together; later pages append only their opusList.
        if (curPage > 1) {
            actionDetailAdapter.addData(opusInfoList);
        } else {
            actionDetailAdapter.setData(data);
        }
        curPage++;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on request code 1234 with RESULT_OK and a recorded head_pic. The file path is
        // passed as the "video_url" extra to AddOpusActivity.
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            if (head_pic != null) {
                Intent intent = new Intent(getContext(), AddOpusActivity.class);
                intent.putExtra("activityId", action_id);
                intent.putExtra("video_url", head_pic.getAbsolutePath());
                startActivity(intent);
            }
        }
    }

    /**
     * Reaching the footer requests the next page, using curPage as loadData last left it.
     */
    SwipeMenuRecyclerView.LoadMoreListener loadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            getActionDetail();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the offset listener so that app_bar no longer calls back into this destroyed
        // activity.
        app_bar.removeOnOffsetChangedListener(changedListener);
    }
}
