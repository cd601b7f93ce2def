/*
 * Shows one activity's detail page. It fetches the activity, by the integer id in the launching
 * intent, one page at a time, and fills a two-column staggered grid of works that has a load-more
 * footer. Page 1 also stores the ActionInfo that the title, the share popup and the join button
 * use; later pages only append works, and curPage advances after each successful load. Scrolling
 * the list adds up a vertical offset that fades in a white top bar and switches the back and share
 * icons between light and dark. Joining goes through login or a storage permission request to
 * video selection, while the camera path comes back through onActivityResult to the work-creation
 * screen.
 */
package com.fenlalia.app.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.fenlalia.app.R;
import com.fenlalia.app.adapter.ActionDetailAdapter;
import com.fenlalia.app.bean.ActionInfo;
import com.fenlalia.app.bean.OpusInfo;
import com.fenlalia.app.bean.OpusIntentInfo;
import com.fenlalia.app.manager.RecipeManager;
import com.fenlalia.app.ui.login.LoginActivity;
import com.fenlalia.app.utils.GlideApp;
import com.fenlalia.app.utils.PermissionUtils;
import com.fenlalia.app.utils.SPUtils;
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

public class ActionDetailActivity2 extends BaseActivity {
    private SwipeMenuRecyclerView rv_action_detail;
    private LinearLayout ll_top;
    private StaggeredGridLayoutManager manager;
    private ImageView iv_back, iv_tab_share;
    /**
     * Next page to request. It starts at 1 and only loadData increments it, after a successful
     * non-null response, so a failed request retries the same page.
     */
    private int curPage = 1;
    /**
     * File the camera intent writes to. Utils.cameraPicture sets it, and onActivityResult reads it
     * when request code 1234 returns OK.
     */
    private File head_pic;
    private TextView tv_action_title, tv_join_action;
    /**
     * Running total of vertical scroll in pixels, clamped at 0, that drives the top-bar fade.
     */
    private int curY;
    private ActionDetailAdapter actionDetailAdapter;
    private LoadingView loading_view;
    /**
     * Activity id from the intent extra "action_id", or -1 when the extra is absent. It is sent
     * with every page request and passed on to the video picker and work-creation screens.
     */
    private int action_id;
    /**
     * Set only from the page-1 response and null until then; the share button and the actionName
     * extra check it.
     */
    private ActionInfo actionInfo;
    /**
     * Written by changedListener: true only while the app bar reports full collapse.
     */
    private boolean isClick;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_detail2);
        upScreen("/活动详情页", "活动详情页", "");
        initView();
        initData();
    }


    private void initView() {
        rv_action_detail = (SwipeMenuRecyclerView) findViewById(R.id.rv_action_detail);
        ll_top = (LinearLayout) findViewById(R.id.ll_top);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_tab_share = (ImageView) findViewById(R.id.iv_tab_share);
        tv_action_title = (TextView) findViewById(R.id.tv_action_title);
        tv_join_action = (TextView) findViewById(R.id.tv_join_action);
        loading_view = (LoadingView) findViewById(R.id.loading_view);
        LoadMoreView loadMoreView = new LoadMoreView(getContext());
        rv_action_detail.addFooterView(loadMoreView);
        rv_action_detail.setLoadMoreView(loadMoreView);
        rv_action_detail.setLoadMoreListener(loadMoreListener);
        ((SimpleItemAnimator) rv_action_detail.getItemAnimator()).setSupportsChangeAnimations(false);
        tv_join_action.setOnClickListener(onClickListener);
        iv_back.setOnClickListener(onClickListener);
        iv_tab_share.setOnClickListener(onClickListener);
        // The join button stays hidden until page 1 loads successfully.
        updateBg(View.GONE);
    }


    private AppBarLayout.OnOffsetChangedListener changedListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // Fraction of the app bar's scroll range used up. For example, an offset of -150 over
            // a range of 300 gives 0.5, and 1 means fully collapsed.
            float percent = Math.abs(verticalOffset * 1.f) / appBarLayout.getTotalScrollRange();
            if (percent == 1) {
                isClick = true;
            } else {
                isClick = false;
            }
            updateTitle(percent);
        }
    };

    /**
     * Turns a fraction from 0 to 1 into the top-bar look. The alpha of the white background and of
     * the title follow the fraction. At 0.5 or more the bar uses the dark icons and its own alpha
     * equals the fraction; below 0.5 it uses the light icons and alpha 1 - fraction. For example,
     * 0.3 gives bar alpha 0.7 with light icons, and 0.8 gives bar alpha 0.8 with dark icons.
     */
    private void updateTitle(float percent) {
        ll_top.setBackgroundColor(changeAlpha(getResources().getColor(R.color.white), percent));
        tv_action_title.setAlpha(percent);
        if (percent >= 0.5) {
            ll_top.setAlpha(percent);
            iv_back.setBackgroundResource(R.mipmap.ic_nav_back);
            iv_tab_share.setBackgroundResource(R.mipmap.ic_share);
        } else {
            ll_top.setAlpha(1 - percent);
            iv_back.setBackgroundResource(R.mipmap.ic_nav_back_light);
            iv_tab_share.setBackgroundResource(R.mipmap.ic_share_light);
        }
    }

    /**
     * Called by the list's load-more footer. It requests curPage, which loadData has already moved
     * to the next page.
     */
    SwipeMenuRecyclerView.LoadMoreListener loadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            getActionDetail();
        }
    };


    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    onBackPressed();
                    break;
                case R.id.iv_tab_share:
                    // Sharing needs the page-1 data, so a tap before it arrives does nothing.
                    if (actionInfo != null) {
                        upEvent("活动详情页", "分享", "活动详情页-分享-分享." + actionInfo.name, "");
                        sharePopup();
                    }
                    break;
                case R.id.tv_join_action:
                    upEvent("活动详情页", "跳转", "活动详情页-跳转-立即参与." + actionInfo.name, "");
                    // An empty stored account token means no login, so the login screen opens.
                    // Otherwise storage permission is requested before the video picker.
                    String token = SPUtils.getInstance().getAccountToken();
                    if (TextUtils.isEmpty(token)) {
                        LoginActivity.startActivity(ActionDetailActivity2.this);
                    } else {
                        checkReadPermission();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Choice 0 of the popup goes to the camera path and choice 1 to the storage and video picker
     * path; other positions are ignored.
     */
    private EditSelectPopup.onSelectClickListener onSelectListener = new EditSelectPopup.onSelectClickListener() {
        @Override
        public void onChanged(String text, int pos) {
            switch (pos) {
                case 0:
                    checkCameraPermission();//启动相机
                    break;
                case 1:
                    checkReadPermission();
                    break;
            }
        }
    };

    /**
     * Keeps the RGB channels and scales only the alpha. Opaque white (alpha 255) at fraction 0.5
     * gives alpha 127, because the cast truncates 127.5.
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
        // Two spans stacked vertically; gridItemDecoration gives the two columns their side
        // margins.
        manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        rv_action_detail.setLayoutManager(manager);
        actionDetailAdapter = new ActionDetailAdapter(this);
        rv_action_detail.setAdapter(actionDetailAdapter);
        rv_action_detail.addItemDecoration(gridItemDecoration);
        rv_action_detail.addOnScrollListener(onScrollListener);
        getActionDetail();
        actionDetailAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onSuccess(Object result) {
                // Each tapped work opens its detail screen with curPage attached, which at that
                // moment is the next page still to load.
                OpusIntentInfo opusIntentInfo = (OpusIntentInfo) result;
                opusIntentInfo.curPage = curPage;
                Intent intent = new Intent(ActionDetailActivity2.this, OpusDetailActivity.class);
                intent.putExtra("OpusIntentInfo", opusIntentInfo);
                startActivity(intent);
            }
        });
    }

    /**
     * Requests page curPage for action_id. Only page 1 shows the full-screen loader, and on
     * failure the error view whose retry calls this method again. A failure on a later page shows
     * the error in the load-more footer instead. A successful non-null result goes to loadData; on
     * page 1 it also stores actionInfo, sets the title and shows the join button.
     */
    private void getActionDetail() {
        if (curPage == 1) {
            loading_view.setLoading(View.VISIBLE);
        }
        RecipeManager.getInstance().getActionDetail(action_id, curPage, new HttpCallback<ActionInfo>() {
            @Override
            public void onSuccess(ActionInfo actionInfo) {
                // Hidden even when the result is null; in that case loadData is skipped and
                // curPage does not change.
                loading_view.hide();
                if (actionInfo != null) {
                    if (curPage == 1) {
                        ActionDetailActivity2.this.actionInfo = actionInfo;
                        tv_action_title.setText(actionInfo.name);
                        updateBg(View.VISIBLE);
                    }

                    loadData(actionInfo);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (curPage > 1) {
                    rv_action_detail.loadMoreError(0, getResources().getString(R.string.load_error));
                } else {
                    // Hides the join button again so it is not shown over the error view.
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

    private void updateBg(int visibility) {
        tv_join_action.setVisibility(visibility);
    }

    /**
     * A page with fewer than 10 works tells the footer there is no more data, so it stops loading;
     * 10 or more keeps load-more on. Page 1 replaces the adapter content with the whole
     * ActionInfo, and later pages append only their works. curPage then advances, for example from
     * 1 to 2.
     */
    private void loadData(ActionInfo actionInfo) {
        List<OpusInfo> opusInfos = actionInfo.opusList;
        if (opusInfos.size() >= 0 && opusInfos.size() < 10) {
            rv_action_detail.loadMoreFinish(false, false);
        } else {
            rv_action_detail.loadMoreFinish(false, true);
        }
        if (curPage > 1) {
            actionDetailAdapter.addData(opusInfos);
        } else {
            actionDetailAdapter.setData(actionInfo);
        }
        curPage++;
    }

    /**
     * Adds side margins only to items of view type 2. The left column gets 21 dp on the outside
     * and 5 dp on the inside, and the right column the mirror image, which leaves 10 dp between
     * the columns.
     */
    RecyclerView.ItemDecoration gridItemDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // The adapter position is used so that the view type is looked up against the
            // adapter's own data.
            int pos = parent.getChildAdapterPosition(view);
            if (actionDetailAdapter.getItemViewType(pos) == 2) {
                StaggeredGridLayoutManager.LayoutParams
                        layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                int spanIndex = layoutParams.getSpanIndex();
                if (spanIndex == 0) {//左边
                    outRect.left = Utils.dipToPx(view.getContext(), 21);
                    outRect.right = Utils.dipToPx(view.getContext(), 5);
                } else {
                    outRect.right = Utils.dipToPx(view.getContext(), 21);
                    outRect.left = Utils.dipToPx(view.getContext(), 5);
                }
            }
        }
    };

    /**
     * 相机权限申请
     */
    public void checkCameraPermission() {
        // Opens the camera only after CAMERA is granted. Request code 1234 is the code
        // onActivityResult checks for.
        PermissionUtils.checkPermission(this, Manifest.permission.CAMERA, new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                //启动相机
                head_pic = Utils.cameraPicture(ActionDetailActivity2.this, 1234);
            }
        });
    }


    /**
     * Asks for read and write storage together. Once both are granted it opens the video picker
     * with the activity id, and with the activity name if page 1 has loaded.
     */
    public void checkReadPermission() {
        PermissionUtils.checkPermission(this, new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                Intent intent1 = new Intent(ActionDetailActivity2.this, SelectVideoActivity.class);
                intent1.putExtra("activityId", action_id);
                if (actionInfo != null) {
                    intent1.putExtra("actionName", actionInfo.name);
                }
                startActivity(intent1);
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 权限申请回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request codes 2 and 3 repeat the camera and video-picker actions for permission results
        // delivered here. Unlike checkReadPermission, the code-3 path sends no activity name.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//此处如果给予权限
                head_pic = Utils.cameraPicture(ActionDetailActivity2.this, 1234);
            }
        } else if (requestCode == 3) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent1 = new Intent(ActionDetailActivity2.this, SelectVideoActivity.class);
                intent1.putExtra("activityId", action_id);
                startActivity(intent1);
            }
        }
    }


    /**
     * Offers camera or storage as the source; the pick is handled by onSelectListener.
     */
    private void showSelectPhoto() {
        new EditSelectPopup(this, getResources().getStringArray(R.array.user_edit_head_pic_popup))
                .setTitle(getString(R.string.add_photo_pic))
                .setOnSelectListener(onSelectListener)
                .showAtLocation(findViewById(android.R.id.content));
    }

    /**
     * Loads the cover image asynchronously and builds the share popup only when the load
     * completes, so a failed load shows no popup. A drawable that is not a bitmap gives the popup
     * a null bitmap.
     */
    private void sharePopup() {
        if (actionInfo != null && actionInfo.coverImg != null) {
            GlideApp.with(this).load(actionInfo.coverImg).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    BitmapDrawable bd = resource instanceof BitmapDrawable ? (BitmapDrawable) resource : null;
                    SharePopup sharePopup = new SharePopup(ActionDetailActivity2.this, bd == null ? null : bd.getBitmap());
                    SharePopup.ShareInfo shareInfo = new SharePopup.ShareInfo();
                    shareInfo.title = actionInfo.name;
                    shareInfo.describe = actionInfo.description;
                    // The activity id goes in alongside a URL template that has a %d placeholder
                    // for it.
                    shareInfo.id = actionInfo.id;
                    shareInfo.url = "https://img.appshare.example/app/html/share/activity.html?id=%d";
                    shareInfo.bgUrl = actionInfo.coverImg;
                    sharePopup.setShareInfo(shareInfo);
                    sharePopup.showAtLocation(iv_tab_share);
                }
            });
        }
    }


    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // dy is summed because RecyclerView reports only deltas. The total is clamped at 0 and
            // divided by 480 dp, so 240 dp of scroll gives 0.5 and anything past 480 dp stays at
            // 1.
            curY += dy;
            float maxOffset = Utils.dipToPx(ActionDetailActivity2.this, 480) * 1.f;
            if (curY < 0) {
                curY = 0;
            }
            if (curY <= maxOffset) {
                updateTitle(curY / maxOffset);
            } else {
                updateTitle(1f);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Continues only after a successful camera capture with a known output file, passing the
        // file path as video_url along with the activity id.
        if (requestCode == 1234 && resultCode == Activity.RESULT_OK) {
            if (head_pic != null) {
                Intent intent = new Intent(getContext(), AddOpusActivity.class);
                intent.putExtra("activityId", action_id);
                intent.putExtra("video_url", head_pic.getAbsolutePath());
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
