/*
 * Lets the user pick one of the oven devices that are currently cooking and opens LivePlayActivity
 * for it. The caller first passes devices to setDevices. It keeps only oven models whose cook
 * status is running, and returns whether more than one is left. show then opens the list if there
 * are several, goes straight to the activity if there is exactly one, and does nothing if there
 * are none. The dialog is a system overlay window, so the activity is started with
 * FLAG_ACTIVITY_NEW_TASK.
 */
package com.fenlalia.app.widget.floatview;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.fenlalia.app.R;
import com.fenlalia.app.ui.LivePlayActivity;
import com.fenlalia.app.utils.Utils;
import com.fenlalia.core.Constants;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.status.OvenCookStatus;
import com.fenlalia.core.utils.CookUtils;

import java.util.ArrayList;
import java.util.List;

public class LiveDeviceDialog extends Dialog {

    private RecyclerView data_view;
    private DeviceAdapter adapter = new DeviceAdapter();

    public LiveDeviceDialog(@NonNull final Context context) {
        super(context, R.style.LiveDeviceDialog);
        setContentView(R.layout.dialog_live_device);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        // Android 8.0 (O) and later only allow TYPE_APPLICATION_OVERLAY for app overlay windows,
        // and older versions use TYPE_SYSTEM_ALERT. Either way the app needs the overlay
        // permission for the window to be shown.
        int mType;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        getWindow().setType(mType);
        // A tap outside the dialog does not close it; it closes on a device tap or through the
        // Dialog defaults such as back.
        this.setCanceledOnTouchOutside(false);
        data_view = findViewById(R.id.data_view);
        data_view.setLayoutManager(new LinearLayoutManager(context));
        data_view.setAdapter(adapter);

        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        // The list is a square as wide as the screen minus 38 dp on each side; for example, 1080
        // px at 3x density gives 1080 - 228 = 852 px.
        int view_width = width - Utils.dipToPx(context, 38) * 2;
        ViewGroup.LayoutParams params = data_view.getLayoutParams();
        params.width = view_width;
        params.height = view_width;
        data_view.setLayoutParams(params);

        adapter.setItemClickListener(new BaseAdapter.onClickListener<CDevice>() {
            @Override
            public void onClick(View view, CDevice item) {
                // The same did and model extras as the single-device path in show, so
                // LivePlayActivity receives the same data either way.
                Intent intent = new Intent();
                intent.putExtra("did", item.getDid());
                intent.putExtra("model", item.getModel());
                intent.setClass(getContext(), LivePlayActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                dismiss();
            }
        });

        data_view.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int index = parent.getChildAdapterPosition(view);
                // Every item gets 20 dp on the left and right and 10 dp on top. The first item
                // gets 10 dp more on top (20 in all) and the last gets 20 dp at the bottom; a
                // single item gets both.
                outRect.left += Utils.dipToPx(getContext(), 20);
                outRect.right += Utils.dipToPx(getContext(), 20);
                outRect.top += Utils.dipToPx(getContext(), 10);
                if (index == 0) {
                    outRect.top += Utils.dipToPx(getContext(), 10);
                }
                if (index == adapter.getItemCount() - 1) {
                    outRect.bottom += Utils.dipToPx(getContext(), 20);
                }
            }
        });
    }

    /**
     * The list must not be null. The cook status is looked up for each oven model. The result is
     * true only when two or more devices are running, that is, when show will open the list rather
     * than jump straight to one device.
     */
    public boolean setDevices(List<CDevice> list) {
        List<CDevice> newList = new ArrayList<>();
        for (CDevice device : list) {
            if (CookUtils.isInGroupModels(device.getModel(), Constants.OVEN_MODELS)) {
                OvenCookStatus status = TokitManager.getDeviceManager().getCookStatus(device.getDid()).toOvenCookStatus();
                if (status.isRunning()) {
                    newList.add(device);
                }
            }
        }
        adapter.setNewData(newList);
        return adapter.getData().size() > 1;
    }

    @Override
    public void show() {
        // With two or more devices the list is shown. With exactly one, it opens that device's
        // player directly. With none, nothing happens.
        if (adapter.getData().size() > 1) {
            super.show();
        } else if (adapter.getData().size() > 0) {
            CDevice item = adapter.getData().get(0);
            Intent intent = new Intent();
            intent.putExtra("did", item.getDid());
            intent.putExtra("model", item.getModel());
            intent.setClass(getContext(), LivePlayActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
            dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    class DeviceAdapter extends BaseAdapter<CDevice> {

        @Override
        public BaseViewHolder onCreateView(ViewGroup parent, int viewType) {
            return BaseViewHolder.create(parent, R.layout.recycle_item_device_live_play);
        }

        @Override
        public void onBindView(BaseViewHolder holder, int position) {
            CDevice device = getData().get(position);
            // If any step of this status lookup gives null, the NullPointerException is caught and
            // printed and the recipe text is left unset. The finally block still sets the device
            // name.
            try {
                holder.setText(R.id.tv_recipe_name, TokitManager.getDeviceManager().getCookStatus(device.getDid()).toOvenCookStatus().getMenuName());
            } catch (NullPointerException e) {
                e.printStackTrace();
            } finally {
                holder.setText(R.id.tv_device_name, device.getName());
            }
        }
    }
}
