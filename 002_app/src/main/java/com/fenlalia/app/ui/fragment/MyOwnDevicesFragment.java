/*
 * Shows the devices the current user owns as a full-screen vertical list and opens a detail screen
 * for a tapped device. The list is a snapshot taken in onCreateView from CiotManager's WAN
 * devices, keeping only those whose isOwn is true, so it does not change until the view is
 * recreated.
 */
package com.fenlalia.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenlalia.app.R;
import com.fenlalia.app.manager.CiotManager;
import com.fenlalia.app.ui.DeviceInfoActivity;
import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.base.BaseFragment;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MyOwnDevicesFragment extends BaseFragment {

    private Adapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Logged once per view creation, before any data is loaded.
        upEvent("设备", "共享", "设备-共享-共享", "");
        // The list is built in code rather than inflated, so match-parent params are set by hand.
        RecyclerView rootView = new RecyclerView(getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        adapter = new Adapter();
        rootView.setLayoutParams(params);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rootView.setLayoutManager(layoutManager);
        rootView.setAdapter(adapter);

        List<CDevice> wanDevices = CiotManager.getInstance().getWanDevices();
        List<CDevice> newList = new ArrayList<>();
        // Devices that are not owned are filtered out here; an empty source gives an empty list.
        for (CDevice device : wanDevices) {
            if (device.isOwn()) {
                newList.add(device);
            }
        }

        adapter.setNewData(newList);
        adapter.setItemClickListener(new BaseAdapter.onClickListener<CDevice>() {
            @Override
            public void onClick(View view, CDevice item) {
                if (item != null) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), DeviceInfoActivity.class);
                    intent.putExtra("did", item.getDid());
                    intent.putExtra("name", item.getName());
                    startActivity(intent);
                }
            }
        });
        return rootView;
    }

    /**
     * Rows use the device-item layout and show the name plus a picture chosen from the device
     * model.
     */
    class Adapter extends BaseAdapter<CDevice> {

        @Override
        public BaseViewHolder onCreateView(ViewGroup parent, int viewType) {
            return BaseViewHolder.create(parent, R.layout.recycle_item_my_device);
        }

        @Override
        public void onBindView(BaseViewHolder holder, int position) {
            CDevice device = getData().get(position);
            holder.setText(R.id.tv_name, device.getName());
            ImageView imageView = (ImageView) holder.getView(R.id.iv_pic);
            Utils.setDevicePic(imageView, device.getModel());
        }
    }
}
