/*
 * Lists the accounts a device, given by the "did" extra, is shared with, and lets the user
 * withdraw pending shares or add new ones. The list is requested through querySharedUsers on every
 * onResume, so it loads on first display and again after returning from DeviceAddShareActivity.
 * Each row shows a name, a circular icon and a status view chosen from the share status. A pending
 * row's action button opens a TYPE_DEVICE_CANCEL popup; confirming it calls cancelDevcieShare,
 * which reloads the list on success. Network results reach the views through recyclerView.post.
 */
package com.fenlalia.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miot.common.share.SharedUser;
import com.fenlalia.app.R;
import com.fenlalia.app.manager.CiotManager;
import com.fenlalia.app.utils.GlideUtils;
import com.fenlalia.app.widget.popupwindow.RemindMessagePopup;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.utils.DisplayUtils;
import com.fenlalia.core.widget.ToastUtils;

import java.util.List;

public class DeviceInfoActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private Adapter adapter;
    private TextView tv_title;
    private String did;
    private ImageView iv_back;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        upScreen("/添加共享页", "添加共享", "");
        did = getIntent().getStringExtra("did");
        adapter = new Adapter();
        tv_title = findViewById(R.id.tv_title);
        // The title comes from the locally known device; when no device matches did, the title
        // keeps whatever the layout set.
        CDevice device = CiotManager.getInstance().getDevice(did);
        if (device != null) {
            tv_title.setText(DisplayUtils.setTextViewLine(device.getName(), 12));
        }
        recyclerView = findViewById(R.id.rv_device_user_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Both callbacks post to recyclerView, so the adapter change and the toast run on the UI
     * thread through the view's message queue.
     */
    private void getDeviceUserList() {
        CiotManager.getInstance().querySharedUsers(did, new CiotManager.CommonHandler<List<SharedUser>>() {
            @Override
            public void onSucceed(final List<SharedUser> result) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The whole list is replaced, so a cancelled share disappears once the
                        // reload succeeds.
                        adapter.setNewData(result);
                    }
                });
            }

            @Override
            public void onFailed(int code, String msg) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(getContext(), "获取失败");
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate picks up shares added on DeviceAddShareActivity
        // when the user returns to this screen.
        getDeviceUserList();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_btn_add:
                upEvent("添加共享页", "共享", "添加共享页-共享-添加共享", "");
                Intent intent = new Intent();
                intent.setClass(getContext(), DeviceAddShareActivity.class);
                intent.putExtra("did", did);
                // Started without a result request; the refresh after returning depends entirely
                // on onResume.
                startActivity(intent);
                break;
        }
    }

    class Adapter extends BaseAdapter<SharedUser> {
        @Override
        public BaseViewHolder onCreateView(ViewGroup parent, int viewType) {
            return BaseViewHolder.create(parent, R.layout.recycle_item_device_user);
        }

        @Override
        public void onBindView(BaseViewHolder holder, final int position) {
            SharedUser user = getData().get(position);
            holder.setText(R.id.tv_name, user.getUserName());
            ImageView iv_pic = holder.getView(R.id.iv_pic);
            GlideUtils.showCircle(holder.getContext(), user.getIcon(), iv_pic);
            // Statuses other than accept and pending hide both views.
            switch (user.getStatus()) {
                case accept:
                    holder.setVisible(R.id.tv_hint);
                    holder.setText(R.id.tv_hint, "已接受");
                    holder.setInvisible(R.id.tv_btn_action);
                    break;
                case pending:
                    holder.setVisible(R.id.tv_btn_action);
                    holder.setInvisible(R.id.tv_hint);
                    break;
                default:
                    holder.setInvisible(R.id.tv_btn_action);
                    holder.setInvisible(R.id.tv_hint);
                    break;
            }

            // A new listener is attached on every bind, replacing the one from the row view's
            // previous use. It rereads the entry at the bound position when clicked.
            holder.getView(R.id.tv_btn_action).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedUser user = getData().get(position);
                    showPopup(user);
                }
            });
        }

        /**
         * The row's SharedUser is handed to the popup with setValue. OnClickSubmit receives an
         * Object that is cast to SharedUser, so the popup is expected to return that same value on
         * confirm.
         */
        private void showPopup(SharedUser user) {
            RemindMessagePopup remindMessagePopup = new RemindMessagePopup(DeviceInfoActivity.this, RemindMessagePopup.TYPE_DEVICE_CANCEL);
            remindMessagePopup.setValue(user);
            remindMessagePopup.show();
            remindMessagePopup.setOnClickSubmit(new RemindMessagePopup.OnClickSubmit() {
                @Override
                public void onClick(Object value) {
                    SharedUser sharedUser = (SharedUser) value;
                    cancelDeviceShare(sharedUser);
                }
            });

        }

        /**
         * Cancels by did and the user's id. Success only calls getDeviceUserList, which does its
         * own UI-thread posting, so no post is needed in that branch.
         */
        private void cancelDeviceShare(SharedUser user) {
            CiotManager.getInstance().cancelDevcieShare(did, user.getUserId(), new CiotManager.CompletionHandler() {
                @Override
                public void onSucceed() {
                    getDeviceUserList();
                }

                @Override
                public void onFailed(int code, String msg) {
                    // On failure the list is left unchanged and only a toast is shown, posted to
                    // the UI thread.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(getContext(), "获取失败");
                        }
                    });
                }
            });
        }
    }
}
