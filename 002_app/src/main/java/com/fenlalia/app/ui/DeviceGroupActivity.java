/*
 * Shows the product catalog from product-service/api/product/products in a two-column grid and
 * starts the device search for a tapped product. Tapping requires isLoginXm(); when it is false, a
 * ConfirmPopup offers bindXmAccount instead of opening the search. The search screen is started
 * with request 2000. When it comes back with result code 2000, this screen finishes as well, so
 * both screens are dismissed.
 */
package com.fenlalia.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.bean.DeviceProduct;
import com.fenlalia.app.manager.TokitUserManager;
import com.fenlalia.app.utils.GlideUtils;
import com.fenlalia.app.utils.NetWork;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.widget.popup.ConfirmPopup;

import java.util.List;

public class DeviceGroupActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView dataView;
    private DeviceGroupAdapter adapter;
    /**
     * Callback handed to bindXmAccount when the user confirms the binding popup.
     */
    TokitUserManager.UserCallback userCallback = new TokitUserManager.UserCallback() {
        @Override
        public void onSuccess(Object result) {
        }

        @Override
        public void onFailure(int code, String msg) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_group);
        adapter = new DeviceGroupAdapter();
        dataView = findViewById(R.id.data_view);
        dataView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        dataView.setAdapter(adapter);
        adapter.setItemClickListener(new BaseAdapter.onClickListener<DeviceProduct>() {
            @Override
            public void onClick(View view, DeviceProduct item) {
                // A null item is ignored, so a tap produces neither the search screen nor the
                // popup.
                if (item != null) {
                    if (TokitUserManager.getInstance().isLoginXm()) {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), SearchDeviceActivity.class);
                        // proModel and proName are passed to SearchDeviceActivity as the "model"
                        // and "proName" extras.
                        intent.putExtra("model", item.proModel);
                        intent.putExtra("proName", item.proName);
                        startActivityForResult(intent, 2000);
                    } else {
                        showHintXmOauth();
                    }
                }
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("添加新设备");
        // The grid starts empty and fills only once the catalog request succeeds.
        getDeviceGroup();
    }

    private void showHintXmOauth() {
        new ConfirmPopup(this)
                .setTitle("添加使用Tokit设备，需绑定小米账号")
                .setConfirmTitle("立即绑定")
                .setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TokitUserManager.getInstance().bindXmAccount(DeviceGroupActivity.this, userCallback);
                    }
                })
                .show(this);
    }

    private void getDeviceGroup() {
        // No query parameters are sent. On success the adapter's whole list is replaced by the
        // response, so calling this again does not append.
        NetWork.get("product-service/api/product/products", null,
            new HttpCallback<List<DeviceProduct>>() {
                @Override
                public void onSuccess(List<DeviceProduct> result) {
                    adapter.setNewData(result);
                }

                @Override
                public void onFailure(int code, String msg) {

                }
            });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: {
                finish();
                break;
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 2000. Any other outcome, including RESULT_OK or a back press that
        // yields RESULT_CANCELED, leaves this screen open.
        if (requestCode == 2000 && resultCode == 2000) {
            finish();
        }
    }

    /**
     * Binds each DeviceProduct's proName to tv_name and loads proIcon into iv_pic through
     * GlideUtils.showUrl.
     */
    class DeviceGroupAdapter extends BaseAdapter<DeviceProduct> {

        @Override
        public BaseViewHolder onCreateView(ViewGroup parent, int viewType) {
            return BaseViewHolder.create(parent, R.layout.recycle_item_device_product);
        }

        @Override
        public void onBindView(BaseViewHolder holder, int position) {
            DeviceProduct product = getData().get(position);
            ImageView iv_pic = holder.getView(R.id.iv_pic);
            holder.setText(R.id.tv_name, product.proName);
            GlideUtils.showUrl(holder.getContext(), product.proIcon, iv_pic);
        }
    }
}
