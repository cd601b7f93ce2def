/*
 * Popup that shows a device's saved function slots in a four-column grid and lets the user either
 * add one given function into an empty slot or swap it in for an existing one. setDevice and
 * setFunction must be called before show, because show fetches the slot list for that device and
 * the click handling reads the function. An add or a confirmed replace updates the adapter's list
 * and pushes the menu to the device only while it sleeps or stands by. It then renumbers and
 * uploads the whole list and closes the popup. The listener hears only of a successful upload.
 */
package tokit.kcooker.widget.popup;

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
import com.fenlalia.core.iot.method.KCookerDevice;
import com.fenlalia.core.iot.profile.KCookProfile;
import com.fenlalia.core.iot.status.KCookStatus;
import com.fenlalia.core.utils.CookUtils;
import com.fenlalia.core.widget.ToastUtils;
import com.fenlalia.core.widget.popup.ConfirmPopup;

import java.util.List;

import tokit.kcooker.R;
import tokit.kcooker.adapter.DeviceShowAdapter;
import tokit.net.api.ProductService;
import tokit.net.bean.DeviceFunction;

public class DeviceRecipePopup extends BasePopupWindow {
    private RecyclerView dataView;
    private DeviceFunction function;
    private TextView tv_title;
    private CDevice device;
    private OnAddListener onAddListener;

    public DeviceRecipePopup setOnAddListener(OnAddListener onAddListener) {
        this.onAddListener = onAddListener;
        return this;
    }


    public interface OnAddListener {
        void notify(boolean isSuccess);
    }

    public DeviceRecipePopup(Activity context) {
        super(context, R.layout.kc_popup_device_recipe);
        dataView = view.findViewById(R.id.data_view);
        tv_title = view.findViewById(R.id.tv_title);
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
            public void onClick(View view, DeviceFunction data) {
                // The function is refused if any slot already holds an entry with the same id,
                // whether the click was on an empty slot or a filled one.
                if (isAddDevice()) {
                    ToastUtils.showToast(activity, "功能已存在");
                } else {
                    // A null item marks an empty slot; the function is appended to the end of the
                    // list, and the view tag supplies the slot index for the device menu.
                    if (data == null) {
                        adapter.addData(function);
                        int index = CookUtils.strToInt(String.valueOf(view.getTag()));
                        setMenu(index, true);

                    } else {
                        if (isClickDef(data)) {
                            ToastUtils.showToast(activity, "无法替换默认功能");
                            return;
                        }
                        // The tag must hold the position as a decimal string, since parseInt
                        // throws on anything else.
                        int position = Integer.parseInt(view.getTag().toString());
                        showReplace(data, position);
                    }
                }
            }
        });
    }

    private void showReplace(final DeviceFunction data, final int index) {
        String title = "确认把 %s 替换为 %s吗?";
        // isBgHide is cleared before this popup is dismissed for the confirm dialog, and it is set
        // back only when the user cancels.
        isBgHide = false;
        dismiss();
        new ConfirmPopup(activity).setTitle(String.format(title, data.functionName, function.functionName)).setConfirmTitle("替换").setCancelOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isBgHide = true;
                // Reopening goes through show, so the slot list is fetched again from the server.
                show();

            }
        }).setConfirmOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the entry in place, so the position, and with it the 1-based menu slot,
                // stays the same.
                adapter.getData().set(index, function);
                setMenu(index, false);
                adapter.notifyItemChanged(index);
            }
        }).show();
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


    private DeviceShowAdapter adapter;

    private void getFunctions() {
        // Requests the slot list for this device. On success the adapter's data is replaced
        // wholesale; on failure only a toast is shown and the old data stays.
        ProductService.queryDeviceFunction(device.getDid(), device.getModel(), "1", new HttpCallback<List<DeviceFunction>>() {
            @Override
            public void onSuccess(List<DeviceFunction> functions) {
                adapter.setNewData(functions);
            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtils.showToast(activity, message);
            }
        });
    }

    private void saveFunctions(final boolean isAdd) {
        // Sequence numbers follow the current list order starting at 1, so a list of three gives
        // 1, 2 and 3 before upload.
        int count = 1;
        for (DeviceFunction function : adapter.getData()) {
            function.sequence = count++;
        }
        // The popup closes before the upload starts, so a failure leaves it closed with only a
        // toast and no listener call.
        dismiss();
        ProductService.shortDeviceFunction(device.getDid(), device.getModel(), "1", adapter.getData(), new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                ToastUtils.showToast(activity, isAdd ? "添加成功" : "替换成功");
                if (onAddListener != null) {
                    onAddListener.notify(true);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtils.showToast(activity, message);
            }
        });
    }


    private void setMenu(int index, final boolean isAdd) {
        KCookStatus status = TokitManager.getDeviceManager().getCookStatus(device.getDid()).toKCookStatus();
        // The device menu is written only in these two states; in any other state the slot change
        // is still saved to the server below but is not sent to the device.
        if (status.isSleep() || status.isStandby()) {
            KCookProfile profile = KCookProfile.fromData(function.cookScript, "");
            profile.setSaveMenu(true);
            // menu slots on the device are 1-based
            profile.setMenuIndex(index + 1);
            profile.setOrder(false);
            KCookerDevice.setMenu(device.getDid(), function.functionName, profile.toHexData(), true, new KCookerDevice.CommonHandler<String>() {
                @Override
                public void onSucceed(String s) {

                }

                @Override
                public void onFailed(int code, String msg) {

                }
            });
        }
        saveFunctions(isAdd);
    }


    private boolean isAddDevice() {
        List<DeviceFunction> functions = adapter.getData();
        for (DeviceFunction item : functions) {
            if (item.id.equals(function.id)) {
                return true;
            }
        }
        return false;
    }

    private boolean isClickDef(DeviceFunction function) {
        long s = -1;
        if (function.isDeviceDef()) {
            s = function.deviceFuncId;
        } else {
            s = function.id;
        }
        // An entry counts as a default and cannot be replaced when its effective id is 1 to 4. The
        // effective id is the device function id for device defaults and the plain id otherwise.
        if (s == 1 || s == 2 || s == 3 || s == 4) {
            return true;
        } else {
            return false;
        }
    }
}
