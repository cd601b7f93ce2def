/*
 * Popup that shows an oven's stored function menu in a four-column grid, so the current function
 * can be placed into it. show fetches the device's list each time the popup opens. Tapping an
 * empty slot appends the function; tapping a filled slot asks for confirmation and replaces that
 * entry. Both paths go through setMenu, which sends the function to the device when it is idle,
 * and then saveFunctions, which renumbers the list and uploads it. setDevice and setFunction must
 * be called before show, because the fetch and every tap read them.
 */
package tokit.oven;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.base.BasePopupWindow;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.method.OvenCookerDevice;
import com.fenlalia.core.iot.profile.OvenCookProfile;
import com.fenlalia.core.iot.status.OvenCookStatus;
import com.fenlalia.core.utils.CookUtils;
import com.fenlalia.core.widget.ToastUtils;
import com.fenlalia.core.widget.popup.ConfirmPopup;

import java.util.List;

import tokit.net.api.ProductService;
import tokit.net.bean.DeviceFunction;
import tokit.oven.adapter.DeviceShowAdapter;

/**
 * 设备菜单
 */

public class DeviceRecipePopup extends BasePopupWindow {
    private CDevice device;
    private DeviceFunction function;
    /**
     * These initializers run after the superclass constructor returns, so they rely on that
     * constructor having inflated the layout into view.
     */
    private RecyclerView dataView = view.findViewById(R.id.data_view);

    private TextView tv_title = view.findViewById(R.id.tv_title);
    private DeviceShowAdapter adapter;
    private OnAddListener onAddListener;

    public DeviceRecipePopup(Activity context) {
        super(context, R.layout.oven_popup_device_recipe);

        dataView.setLayoutManager(new GridLayoutManager(context, 4));
        adapter = new DeviceShowAdapter();
        adapter.adapterType = 2;
        dataView.setAdapter(adapter);
        view.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        adapter.setItemClickListener(new BaseAdapter.onClickListener<DeviceFunction>() {
            @Override
            public void onClick(View view, DeviceFunction item) {
                // A function already in the list is rejected whatever slot was tapped. A null item
                // marks an empty slot.
                if (isAddDevice()) {
                    ToastUtils.showToast(activity, "功能已存在");
                } else if (item == null) {
                    adapter.addData(function);
                    // The slot index is read from the tapped view's tag.
                    int index = CookUtils.strToInt(String.valueOf(view.getTag()));
                    setMenu(index, true);

                } else {
                    int position = Integer.parseInt(view.getTag().toString());
                    showReplace(item, position);
                }
            }
        });
    }

    private void showReplace(DeviceFunction item, int index) {
        final String str = "确认把 %s 替换为 %s吗?";
        // isBgHide is switched off while this popup is dismissed to show the confirm dialog.
        // Cancel switches it back on and shows the popup again, which also fetches the list again.
        isBgHide = false;
        dismiss();
        new ConfirmPopup(activity)
                .setTitle(String.format(str, item.functionName, function.functionName))
                .setConfirmTitle("替换")
                .setCancelOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isBgHide = true;
                        show();
                    }
                })
                .setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Replaces the entry in place at the tapped index, so the list keeps its
                        // length.
                        adapter.getData().set(index, function);
                        setMenu(index, false);
                        adapter.notifyItemChanged(index);

                    }
                })
                .show();
    }

    public DeviceRecipePopup setDevice(CDevice device) {
        this.device = device;
        return this;
    }

    public DeviceRecipePopup setFunction(DeviceFunction function) {
        this.function = function;
        return this;
    }

    @Override
    public void show() {
        super.show();
        getFunctions();
    }

    private void getFunctions() {
        ProductService.queryDeviceFunction(device.getDid(), device.getModel(), "2", new HttpCallback<List<DeviceFunction>>() {
            @Override
            public void onSuccess(List<DeviceFunction> result) {
                adapter.setNewData(result);
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.showToast(activity, msg);
            }
        });
    }

    /**
     * Sequence numbers start at 1 and follow list order, so three entries become 1, 2 and 3.
     */
    private void saveFunctions(boolean isAdd) {
        int count = 1;
        for (DeviceFunction item : adapter.getData()) {
            item.sequence = count;
            count++;
        }
        // The popup closes before the upload, and a failure only shows the server message.
        dismiss();
        ProductService.shortDeviceFunction(device.getDid(), device.getModel(), "2", adapter.getData(), new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                ToastUtils.showToast(activity, isAdd ? "添加成功" : "替换成功");
                // The listener is told true after both adds and replacements.
                if (onAddListener != null)
                    onAddListener.notify(true);
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.showToast(activity, msg);
            }
        });
    }

    private void setMenu(int index, boolean isAdd) {
        OvenCookStatus status = TokitManager
                .getDeviceManager()
                .getCookStatus(device.getDid())
                .toOvenCookStatus();
        // The device is updated only while sleeping or on standby, and the handler ignores the
        // outcome. The server list is saved in every case. Slot index 0 becomes sequence 1.
        if (status.isShutdown() || status.isStandby()) {
            OvenCookProfile profile = OvenCookProfile.fromData(function.cookScript);
            profile.setSequence(index + 1);
            OvenCookerDevice.setMenu(device.getDid(), function.functionName, profile.toHexData(), true, new OvenCookerDevice.CommonHandler() {
                @Override
                public void onSucceed(String result) {

                }

                @Override
                public void onFailed(int code, String msg) {

                }
            });
        }
        saveFunctions(isAdd);
    }

    private boolean isAddDevice() {
        List<DeviceFunction> data = adapter.getData();
        for (DeviceFunction item : data) {
            // Ids are compared with equals, so entries match by value rather than by identity.
            if (item.id.equals(function.id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否为预定义功能(id 为 1~4)
     */
    private boolean isClickDef(DeviceFunction function) {
        long id = function.id;
        // For device-defined entries the device function id is checked instead of the entry's own
        // id.
        if (function.isDeviceDef()) {
            id = function.deviceFuncId;
        }
        return id == 1
                || id == 2
                || id == 3
                || id == 4;
    }
    public DeviceRecipePopup setOnAddListener(OnAddListener onAddListener) {
        this.onAddListener = onAddListener;
        return this;
    }


    public interface OnAddListener {
        void notify(boolean isAdd);
    }
}
