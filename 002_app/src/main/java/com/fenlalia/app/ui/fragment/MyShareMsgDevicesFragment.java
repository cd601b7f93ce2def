/*
 * Lists device-share requests sent to the current user and lets pending ones be accepted. Requests
 * are fetched from CiotManager when the view is created and again after each successful accept.
 * Results are applied through rootView.post, so adapter and toast updates run on the view's
 * thread. Each row shows the device name, the owner and a picture, plus either a status label or
 * an accept button.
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
import android.widget.ImageView;

import com.miot.common.share.ShareStatus;
import com.miot.common.share.SharedRequest;
import com.fenlalia.app.R;
import com.fenlalia.app.manager.CiotManager;
import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.base.BaseFragment;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.utils.Utils;
import com.fenlalia.core.widget.ToastUtils;

import java.util.List;

public class MyShareMsgDevicesFragment extends BaseFragment {
    /**
     * Kept as a field because the callbacks post their UI work through it.
     */
    private  RecyclerView rootView;
    private Adapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        upEvent("设备", "共享", "设备-共享-接受", "");
        rootView = new RecyclerView(getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        adapter = new Adapter();
        rootView.setLayoutParams(params);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rootView.setLayoutManager(layoutManager);
        rootView.setAdapter(adapter);
        getSharedRequests();
        return rootView;
    }

    /**
     * Replaces the whole adapter list with the fetched requests; a failure leaves the current rows
     * in place.
     */
    private void getSharedRequests() {
        CiotManager.getInstance().getSharedRequests(new CiotManager.CommonHandler<List<SharedRequest>>() {
            @Override
            public void onSucceed(final List<SharedRequest> result) {
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setNewData(result);
                    }
                });
            }

            @Override
            public void onFailed(int errorCode, String message) {

            }
        });
    }

    /**
     * Sets the status on the same request object the adapter holds, then sends it. On success the
     * list is fetched again so the rows reflect the server state, and each outcome posts a toast.
     */
    private void setSharedRequest(final SharedRequest request) {
        request.setShareStatus(ShareStatus.accept);
        CiotManager.getInstance().setSharedRequest(request, new CiotManager.CommonHandler() {
            @Override
            public void onSucceed(Object result) {
                getSharedRequests();
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(getContext(), "接受成功");
                    }
                });
            }

            @Override
            public void onFailed(int errorCode, String message) {
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(getContext(), "接受失败");
                    }
                });
            }
        });
    }


    class Adapter extends BaseAdapter<SharedRequest> {

        @Override
        public BaseViewHolder onCreateView(ViewGroup parent, int viewType) {
            return BaseViewHolder.create(parent, R.layout.recycle_item_my_device_share_msg);
        }


        @Override
        public void onBindView(final BaseViewHolder holder, int position) {
           final SharedRequest request = getData().get(position);
            holder.setText(R.id.tv_name,request.getSharedDevice().getName());
            holder.setText(R.id.tv_user_str,"来自 "+request.getSharedDevice().getOwnerInfo().getUserName());
            // Rows are recycled, so the button is hidden first and only the pending case turns it
            // back on; the hint is shown for accepted and rejected requests and hidden for pending
            // ones.
            holder.setInvisible(R.id.tv_confirm);

            String deviceModel = request.getSharedDevice().getDeviceModel();
            ImageView pic = (ImageView) holder.getView(R.id.iv_pic);
            Utils.setDevicePic(pic,deviceModel);
            switch ( request.getShareStatus()){
                case accept:
                    holder.setVisible(R.id.tv_hint);
                    holder.setText(R.id.tv_hint,"已接受");
                    break;
                case reject:
                    holder.setVisible(R.id.tv_hint);
                    holder.setText(R.id.tv_hint,"已拒绝");
                    break;
                case pending:
                    holder.setVisible(R.id.tv_confirm);
                    holder.setInvisible(R.id.tv_hint);
                    break;
            }
            // The listener looks up the row by its adapter position at click time, so a row that
            // moved since binding still accepts the request it now shows.
            holder.getView(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedRequest request = getData().get(holder.getAdapterPosition());
                    setSharedRequest(request);
                }
            });
        }
    }
}
