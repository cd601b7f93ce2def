/*
 * Shows one oven's album as a paged picture list, with full-screen preview, a select mode and
 * deletion of checked pictures. The device comes from the "did" and "model" extras. getAlbums
 * requests page curPage; setAlbumsData then shows the picture count and space used, replaces the
 * adapter data for page 1 or appends later pages, sets the load-more state and advances curPage.
 * Reaching the end of the list calls getAlbums again through the load-more listener. The action
 * button toggles select mode, each check refreshes the selection bar, and a successful delete
 * reloads from page 1.
 */
package com.fenlalia.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.Group;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.adapter.OvenDeviceAlbumAdapter;
import com.fenlalia.app.base.BaseActivity;
import com.fenlalia.app.bean.DeviceOvenAlbum;
import com.fenlalia.app.bean.OvenAlbum;
import com.fenlalia.app.manager.CookRoomManager;
import com.fenlalia.app.widget.LoadMoreView;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.widget.ToastUtils;
import com.fenlalia.core.widget.dialog.LoadingDialog;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.List;

public class OvenDeviceAlbumActivity extends BaseActivity implements View.OnClickListener {

    private LoadingDialog loadingDialog;
    private SwipeMenuRecyclerView rv_picture_list;
    private TextView tv_all;
    private TextView tv_num;
    private Group group_info;
    private Group group_edit;
    private TextView tv_space_usage;
    private TextView tv_action;
    private TextView tv_check_num;
    private TextView tv_del;
    private TextView tv_title;
    private TextView tv_tips;
    /**
     * Filled from the intent in onCreate and written onto the device object before each album
     * request.
     */
    private String did = "";
    private String model = "";

    private OvenDeviceAlbumAdapter adapter = new OvenDeviceAlbumAdapter();
    /**
     * The next page to request. It starts at 1, advances only after a non-null response, and
     * resets to 1 after a delete.
     */
    private int curPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_oven_album);
        did = getIntent().getStringExtra("did");
        model = getIntent().getStringExtra("model");
        tv_title = findViewById(R.id.tv_title);
        tv_action = findViewById(R.id.tv_action);
        tv_num = findViewById(R.id.tv_num);
        tv_space_usage = findViewById(R.id.tv_space_usage);
        tv_tips = findViewById(R.id.tv_tips);
        rv_picture_list = findViewById(R.id.rv_picture_list);
        group_info = findViewById(R.id.group_info);
        group_edit = findViewById(R.id.group_edit);
        tv_all = findViewById(R.id.tv_all);
        tv_check_num = findViewById(R.id.tv_check_num);
        tv_del = findViewById(R.id.tv_del);
        rv_picture_list.setLayoutManager(new LinearLayoutManager(getContext()));
        loadingDialog = new LoadingDialog(this);
        //点击图片预览
        adapter.setPicOnClick(new BaseAdapter.onClickListener<OvenAlbum>() {
            @Override
            public void onClick(View view, OvenAlbum item) {
                if (item != null) {
                    Intent intent = new Intent();
                    // The preview gets the adapter's full picture list and the tapped item's
                    // index, so it can open at that picture.
                    intent.putParcelableArrayListExtra("data", adapter.picList());
                    intent.putExtra("index", item.index);
                    intent.setClass(getContext(), AlbumPreviewActivity.class);
                    startActivity(intent);
                }
            }
        });
        // Requests page 1 before the list's load-more setup; the result arrives through the
        // callback.
        getAlbums();
        // The action button starts in its enter-select-mode state; setAlbumsData hides it when
        // page 1 comes back empty.
        tv_action.setText("选择");
        tv_action.setVisibility(View.VISIBLE);
        tv_action.setTextColor(getResources().getColor(R.color.color_ff4a1a));

        adapter.setOnCheckListener(new OvenDeviceAlbumAdapter.OnCheckListener() {
            @Override
            public void onCheck() {
                setSelectView();
            }
        });

        // Item swiping is turned off, so rows cannot be swiped.
        rv_picture_list.setItemViewSwipeEnabled(false);
        rv_picture_list.setLoadMoreListener(new SwipeMenuRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                getAlbums();
            }
        });
        rv_picture_list.setLoadMoreView(new LoadMoreView(getContext()));
        RecyclerView.ItemAnimator itemAnimator = rv_picture_list.getItemAnimator();
        // Change animations are turned off, so rows updated in place do not cross-fade.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        // With auto load more on, reaching the end of the list calls onLoadMore, which fetches
        // curPage.
        rv_picture_list.setAutoLoadMore(true);
        rv_picture_list.setLoadMoreView(new LoadMoreView(getContext()));
        rv_picture_list.setAdapter(adapter);
    }

    /**
     * A null result changes nothing and does not advance curPage, so the next load asks for the
     * same page.
     */
    private void setAlbumsData(DeviceOvenAlbum album) {
        if (album != null) {
            tv_num.setText("共" + String.valueOf(album.countPics) + "个");
            // The action button is hidden only when page 1 is empty, since there is nothing to
            // select; an empty later page keeps it visible.
            if (curPage == 1 && (album.ovenAlbumList == null || album.ovenAlbumList.size() == 0)) {
                tv_action.setVisibility(View.GONE);
            } else {
                tv_action.setVisibility(View.VISIBLE);
            }
            //当空间小于10MB,展示三位
            if (album.spaceUsage < 10) {
                // spaceUsage is divided by 1024 to show gigabytes against a 1.0GB figure, with
                // three decimals under 10 and two from 10 up.
                tv_space_usage.setText(String.format("已使用 %.3f/1.0GB", (album.spaceUsage / 1024)));
            } else {
                tv_space_usage.setText(String.format("已使用 %.2f/1.0GB", (album.spaceUsage / 1024)));
            }
            // The tips text appears once usage passes 1024, beyond the 1.0GB shown.
            if (album.spaceUsage > 1024) {
                tv_tips.setVisibility(View.VISIBLE);
            } else {
                tv_tips.setVisibility(View.GONE);
            }
            //判断当前是否有下一页
            if (album.ovenAlbumList != null && album.ovenAlbumList.size() > 0) {
                rv_picture_list.loadMoreFinish(false, true);
            } else {
                // 没有更多数据，显示没有更多数据。
                rv_picture_list.loadMoreFinish(false, false);
            }
            // Page 1 replaces the adapter data, which is what resets the list after a delete;
            // later pages append.
            if (curPage > 1) {
                adapter.addData(album);
            } else {
                adapter.setAlbumsData(album);
            }
            // These calls settle the footer's final state after the earlier call. An empty page
            // ends loading, and on page 1 it also marks the list empty. A non-empty page under 20
            // items is taken as the last page; 20 or more allows another load. Example: page 2
            // with 7 pictures gives loadMoreFinish(false, false), so no further request is made.
            if (album.ovenAlbumList == null || album.ovenAlbumList.size() == 0) {
                if (curPage > 1) {
                    rv_picture_list.loadMoreFinish(false, false);
                } else {
                    rv_picture_list.loadMoreFinish(true, false);
                }
            } else {
                if (album.ovenAlbumList.size() > 0 && album.ovenAlbumList.size() < 20) {
                    rv_picture_list.loadMoreFinish(false, false);
                } else {
                    rv_picture_list.loadMoreFinish(false, true);
                }
            }
            // Advances after every non-null result, including an empty page.
            curPage++;
        }
    }

    private void getAlbums() {
        // The device must be known to the device manager under did; its name becomes the title on
        // every page load.
        CDevice device = TokitManager.getDeviceManager().getDevice(did);
        tv_title.setText(String.valueOf(device.getName()));
        device.setModel(model);
        device.setDid(did);
        // Only the first page shows the blocking dialog; later pages rely on the list's load-more
        // footer.
        if (curPage == 1) {
            loadingDialog.show();
        }
        CookRoomManager.getInstance().getDeviceAlbum(device, curPage, new HttpCallback<DeviceOvenAlbum>() {
            @Override
            public void onSuccess(DeviceOvenAlbum result) {
                setAlbumsData(result);
            }

            @Override
            public void onFailure(int errCode, String msg) {
                // A first-page failure shows nothing beyond closing the dialog; later pages put
                // the error text on the footer. curPage is unchanged, so a retry asks for the same
                // page.
                if (curPage > 1) {
                    rv_picture_list.loadMoreError(0, getResources().getString(R.string.load_error));
                }
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_all:
                // Toggles between checking all and none, then refreshes the bar to match.
                if (adapter.isCheckAll()) {
                    adapter.clearCheck();
                } else {
                    adapter.checkAll();
                }
                setSelectView();
                break;
            case R.id.tv_del:
                setDelAlbums();
                break;
            case R.id.tv_action:
                // Flips select mode relative to the adapter's current state.
                setEditView(!adapter.isEdit());
                break;
        }
    }

    /**
     * Checks are cleared both on entering and on leaving select mode, so no earlier selection
     * carries over. The two groups swap between the album info and the selection bar.
     */
    private void setEditView(boolean isEdit) {
        adapter.setEdit(isEdit);
        adapter.clearCheck();
        if (isEdit) {
            tv_action.setText("取消");
            group_info.setVisibility(View.GONE);
            group_edit.setVisibility(View.VISIBLE);
        } else {
            tv_action.setText("选择");
            group_info.setVisibility(View.VISIBLE);
            group_edit.setVisibility(View.GONE);
        }
    }

    private void setSelectView() {
        int checkCount = adapter.getCheckCount();
        tv_check_num.setText(String.format("已选择%d项", checkCount));
        if (adapter.isCheckAll()) {
            tv_all.setText("全不选");
        } else {
            tv_all.setText("全选");
        }
        // Full alpha marks delete as active. setDelAlbums treats exactly 1.0f as its go signal, so
        // the alpha doubles as the enabled state.
        if (checkCount > 0) {
            tv_del.setAlpha(1.0f);
            tv_del.setTextColor(getResources().getColor(R.color.color_ff4a1a));
        } else {
            tv_del.setAlpha(0.7f);
            tv_del.setTextColor(getResources().getColor(R.color.color_a1a1a1));
        }
    }

    private void setDelAlbums() {
        List<OvenAlbum> ovenAlbums = adapter.getCheckList();
        // Once setSelectView has run with no checked pictures, alpha is 0.7 and the tap sends
        // nothing.
        if (tv_del.getAlpha() == 1.0f) {
            loadingDialog.show();
            CookRoomManager.getInstance().postDeviceAlbumDel(ovenAlbums, new HttpCallback() {
                @Override
                public void onSuccess(Object result) {
                    ToastUtils.showToast(getContext(), "删除成功");
                    // Checked items are removed locally, then selection mode ends. The album
                    // reloads from page 1, since the server's pages have shifted by the deleted
                    // pictures.
                    adapter.delCheck();
                    setEditView(false);
                    curPage = 1;
                    getAlbums();
                }

                @Override
                public void onFailure(int errCode, String msg) {
                    // On failure the server's message is shown, and the selection and select mode
                    // stay as they were.
                    ToastUtils.showToast(getContext(), msg);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    loadingDialog.dismiss();
                }
            });
        }
    }
}
