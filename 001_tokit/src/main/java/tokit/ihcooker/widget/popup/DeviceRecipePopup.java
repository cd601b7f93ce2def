/*
 * Popup grid showing a device's shortcut functions, used to put one given function (locData) into
 * an empty slot or in place of an existing one. setDevice must run before a slot is picked, since
 * it stores the device id and model and loads the current list from the server. A chosen slot is
 * written to the cooker's menu index position + 1 when the cached status is standby and online.
 * The renumbered list is then saved to the server, and the OnAddListener is told of success.
 * Replacing an item goes through a ConfirmPopup first.
 */
package tokit.ihcooker.widget.popup;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.base.BasePopupWindow;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.method.IHCookerDevice;
import com.fenlalia.core.iot.profile.IHCookProfile;
import com.fenlalia.core.iot.status.CookStatus;
import com.fenlalia.core.iot.status.IHCookStatus;
import com.fenlalia.core.widget.ToastUtils;
import com.fenlalia.core.widget.popup.ConfirmPopup;

import java.util.List;

import tokit.ihcooker.R;
import tokit.ihcooker.adapter.DeviceShowAdapter;
import tokit.net.api.ProductService;
import tokit.net.bean.DeviceFunction;

public class DeviceRecipePopup extends BasePopupWindow {

    private RecyclerView dataView;

    private Activity activity;
    private String did, model;

    private DeviceShowAdapter adapter;

    private OnAddListener onAddListener;

    private ConfirmPopup confirmPopup;

    /**
     * Function offered for placement; every slot write and duplicate check uses it.
     */
    private DeviceFunction locData;

    public DeviceRecipePopup(Activity activity, DeviceFunction locData) {
        super(activity, R.layout.ih_popup_device_recipe);
        this.activity = activity;
        dataView = (RecyclerView) view.findViewById(R.id.data_view);
        dataView.setLayoutManager(new GridLayoutManager(activity, 4));
        adapter = new DeviceShowAdapter();
        adapter.setAdapterType(1);
        dataView.setAdapter(adapter);
        view.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isBgHide = true;
                dismiss();
            }
        });
        this.locData = locData;
        adapter.setItemClickListener(new BaseAdapter.onClickListener<DeviceFunction>() {
            @Override
            public void onClick(View view, DeviceFunction obj) {
                // Item views carry their adapter position as a tag holding a decimal number.
                int position = Integer.parseInt(view.getTag().toString());
                // A function already in the list with the same type and id is refused, whichever
                // slot is tapped.
                if (isAdd(locData)) {
                    ToastUtils.showToast(DeviceRecipePopup.this.activity, "功能已存在");
                } else if (obj == null) {
                    // A null item is an empty slot, and it accepts locData only when the adapter
                    // reports TYPE_ADD for that position.
                    if (adapter.getItemType(position) == DeviceShowAdapter.TYPE_ADD) {
                        // addData appends locData to the list, while the device slot number comes
                        // from the tapped position.
                        adapter.addData(locData);
                        setMenu(position + 1, false);
                        isBgHide = true;
                        dismiss();
                    }
                } else {
                    showShortDeviceFunction(obj, locData, position);
                }
            }
        });
    }

    private boolean isAdd(DeviceFunction locData) {
        // A null locData, or one with a null type, never counts as a duplicate.
        if (adapter != null && locData != null && locData.type != null) {
            for (DeviceFunction existing : adapter.getData()) {
                if (locData.type.equals(existing.type) && existing.id.equals(locData.id)) {
                    return true;
                }
            }
        }
        return false;
    }

    public DeviceRecipePopup show(Activity activity) {
        View view = activity.findViewById(android.R.id.content);
        showAtLocation(view);
        return this;
    }


    public DeviceRecipePopup setDevice(CDevice cDevice) {
        did = cDevice.getDid();
        model = cDevice.getModel();
        getDeviceFunction();
        return this;
    }

    /**
     * Hides this popup while the confirmation is open. Cancelling shows it again; confirming swaps
     * the item at position and writes that slot.
     */
    private void showShortDeviceFunction(DeviceFunction from, final DeviceFunction to, final int position) {
        String template = "确认把 %s 替换为 %s吗?";
        confirmPopup = new ConfirmPopup(activity).
                setTitle(String.format(template, from.functionName, to.functionName)).
                setConfirmTitle("替换").
                setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmPopup.setBgHide(true);
                        adapter.getData().set(position, to);
                        adapter.notifyItemChanged(position);
                        dismiss();
                        setMenu(position + 1, true);
                    }
                }).setCancelOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        show();
                    }
                });
        // isBgHide is set false before this dismiss, while the close and add paths set it true.
        isBgHide = false;
        dismiss();
        confirmPopup.setBgHide(false);
        confirmPopup.show();
    }

    private void saveShortFunction(final boolean notify) {
        int index = 1;
        for (DeviceFunction deviceFunction : adapter.getData()) {
            // Sequence numbers follow list order from 1: three items get 1, 2 and 3.
            deviceFunction.sequence = index;
            index++;
        }
        dismiss();
        // notify only picks which success toast appears. The listener is called only when the
        // server accepts the list.
        ProductService.shortDeviceFunction(did, model, "0", adapter.getData(), new HttpCallback() {
            @Override
            public void onSuccess(Object obj) {
                ToastUtils.showToast(activity, notify ? "替换成功" : "添加成功");
                if (onAddListener != null) {
                    onAddListener.notify(true);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.showToast(activity, msg);
            }
        });
    }

    private void getDeviceFunction() {
        ProductService.queryDeviceFunction(did, model, "0", new HttpCallback<List<DeviceFunction>>() {
            @Override
            public void onSuccess(List<DeviceFunction> list) {
                // Replaces the grid with the server's list; on failure the grid keeps its current
                // items.
                adapter.setNewData(list);
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.showToast(view.getContext(), "数据获取失败");
            }
        });
    }


    /**
     * menu is the 1-based slot. The profile is marked for saving and tagged with locData's id.
     */
    private void setMenu(int menu, boolean notify) {
        IHCookProfile profile = IHCookProfile.fromData(locData.cookScript, "");
        profile.setRecipeId(locData.id);
        profile.setSaveMenu(true);
        profile.setMenuIndex(menu);
        CookStatus cookStatus = TokitManager.getDeviceManager().getCookStatus(did);
        IHCookStatus status = cookStatus.toIHCookStatus();
        // If the cooker is not both standby and online, the device write is skipped and only the
        // server list is saved. Otherwise the server save waits for the device to accept the menu.
        if (status.isStandby() && status.isOnline()) {
            IHCookerDevice.setMenu(did, locData.functionName, profile.toHexData(), true, new IHCookerDevice.CommonHandler<String>() {
                @Override
                public void onSucceed(String o) {
                    saveShortFunction(notify);
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    ToastUtils.showToast(activity, notify ? "替换失败" : "添加失败");
                }
            });
        } else {
            saveShortFunction(notify);
        }
    }

    public DeviceRecipePopup setOnAddListener(OnAddListener onAddListener) {
        this.onAddListener = onAddListener;
        return this;
    }

    public interface OnAddListener {
        public void notify(boolean success);
    }


}
