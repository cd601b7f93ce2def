/*
 * Popup grid that lets the user place one device function, locData, into the device's short
 * function list, either in an empty add slot or over an existing entry after a confirm popup.
 * setDevice stores the device ids and loads the current list into the adapter. Each add or replace
 * then goes through setMenu, which builds a cook profile from locData. When the device is standby
 * and online, setMenu sends that profile to the device before saveShortFunction renumbers and
 * uploads the whole list. The OnAddListener is told when the upload succeeds.
 */
package tokit.soven;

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

import tokit.net.api.ProductService;
import tokit.net.bean.DeviceFunction;
import tokit.soven.adapter.DeviceShowAdapter;

/**
 * 推荐弹窗
 */
public class DeviceRecipePopup extends BasePopupWindow {

    private Activity                activity;
    private RecyclerView            dataView;
    private DeviceShowAdapter        adapter;
    /**
     * Rebuilt on every replace request, and kept in a field so its own confirm handler can call
     * setBgHide on it.
     */
    private ConfirmPopup            confirmPopup;

    private String   did;                   // 设备id
    private String   model;                 // 品类id
    private DeviceFunction locData;         // 选中的数据


    public DeviceRecipePopup(Activity context ,DeviceFunction data) {
        super(context, R.layout.so_popup_device_recipe);
        this.activity = context;
        this.dataView = (RecyclerView) view.findViewById(R.id.data_view);
        // Four columns, matching the head grid on the main screen.
        dataView.setLayoutManager(new GridLayoutManager(context, 4));
        adapter = new DeviceShowAdapter();
        adapter.setAdapterType(1);
        dataView.setAdapter(adapter);

        // 取消按钮
        view.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isBgHide = true;
                DeviceRecipePopup.this.dismiss();
            }
        });
        locData = data;
        adapter.setItemClickListener(new BaseAdapter.onClickListener<DeviceFunction>() {
            @Override
            public void onClick(View view, DeviceFunction item) {
                // The item's position is read from the view tag, which must hold the adapter index
                // as text, or parseInt throws.
                int position = Integer.parseInt(view.getTag().toString());

                // The duplicate check runs before both branches, so a function already in the list
                // (same type and id) can be neither added nor used as a replacement.
                if(isAdd(locData)){
                    ToastUtils.showToast(activity,"功能已存在");
                    return;
                }

                if(item == null){
                    // 空位(添加项)
                    if(adapter.getItemType(position) == DeviceShowAdapter.TYPE_ADD){
                        adapter.addData(locData);
                        // Device menu slots count from 1, so tapping the add slot at adapter
                        // position 3 writes menu index 4.
                        setMenu(position + 1 ,false);
                        isBgHide = true;
                        dismiss();
                    }
                }else{
                    // A real item means replacing it; the change happens only if the user
                    // confirms.
                    showShortDeviceFunction(item,locData,position);
                }
            }
        });
    }

    /**
     * Returns true when the adapter holds an entry with the same type and id as item. A null
     * adapter, item or type counts as not added.
     */
    private boolean isAdd(DeviceFunction item){
       if(adapter == null || item == null || item.type == null){
           return false;
       }
        for (DeviceFunction data : adapter.getData()) {
            if(item.type.equals(data.type) && data.id.equals(item.id)) {
                return true;
            }
        }
       return false;
    }

    public DeviceRecipePopup show(Activity activity) {
        showAtLocation(activity.findViewById(android.R.id.content));
        return this;
    }

    /**
     * Must be called before any tap: did is used by setMenu and saveShortFunction, and this call
     * also starts the query that fills the grid.
     */
    public DeviceRecipePopup setDevice(CDevice device) {
        this.did = device.getDid();
        this.model = device.getModel();
        getDeviceFunction();
        return this;
    }

    /**
     * The first argument is the entry being replaced and the second is the new function, so the
     * title reads "replace form with data".
     */
    private void showShortDeviceFunction(DeviceFunction form ,DeviceFunction data, int position){
        String format = "确认把 %s 替换为 %s吗?";
        confirmPopup = new ConfirmPopup(activity)
                .setTitle(String.format(format, form.functionName,data.functionName))
                .setConfirmTitle("替换")
                .setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmPopup.setBgHide(true);
                        // Overwrites the slot in the adapter's own list, which saveShortFunction
                        // later uploads as it stands.
                        adapter.getData().set(position,data);
                        adapter.notifyItemChanged(position);
                        DeviceRecipePopup.this.dismiss();
                        // Same 1-based index as the add path, passed with replace true so the
                        // success toast says replaced.
                        setMenu(position + 1 ,true);
                    }
                })
                .setCancelOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        show();
                    }
                });
        // This popup is dismissed while the confirm popup is shown, and the cancel handler shows
        // it again.
        isBgHide = false;
        dismiss();
        confirmPopup.setBgHide(false);
        confirmPopup.show();
    }

    /**
     * Runs only after setMenu has either sent the menu or skipped sending it. Sequence numbers
     * follow list order, so three entries get 1, 2, 3 whatever values they had before.
     */
    private void saveShortFunction(boolean replace) {
        List<DeviceFunction> deviceFunctionList = adapter.getData();
        int sequence = 1;
        for (DeviceFunction item: deviceFunctionList) {
            item.sequence = sequence;
            sequence = sequence + 1;
        }
        // The popup closes before the upload finishes, and results are reported only by toast and
        // the listener.
        dismiss();
        ProductService.shortDeviceFunction(did, model, "1", deviceFunctionList, new HttpCallback() {

            @Override
            public void onSuccess(Object data) {
                ToastUtils.showToast(activity,replace ? "替换成功" : "添加成功");
                // The listener is notified only on success and always with true; a failure shows
                // the server message instead.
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

    /**
     * Fetches function list type "1" for the device; on success the adapter's data is replaced
     * wholesale.
     */
    private void getDeviceFunction() {
        ProductService.queryDeviceFunction(did, model,"1" ,new HttpCallback<List<DeviceFunction>>() {
            @Override
            public void onSuccess(List<DeviceFunction> data) {
                adapter.setNewData(data);
            }
            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.showToast(view.getContext(), "数据获取失败");
            }
        });
    }

    /**
     * 下发菜单
     */
    private void setMenu(int index ,boolean replace){
        // The profile comes from locData's script, not from the tapped item, because locData is
        // what ends up in the slot.
        IHCookProfile cookData = IHCookProfile.fromData(locData.cookScript,"");
        cookData.setRecipeId(locData.id);
        cookData.setSaveMenu(true);
        cookData.setMenuIndex(index );
        CookStatus cookStatus = TokitManager.getDeviceManager().getCookStatus(did);
        IHCookStatus ihCookStatus = cookStatus.toIHCookStatus();

        // The menu is sent to the hardware only when it is both standby and online. In any other
        // state the list is saved to the server without touching the device.
        if(ihCookStatus.isStandby() && ihCookStatus.isOnline()){
            IHCookerDevice.setMenu(did, locData.functionName, cookData.toHexData() ,true, new IHCookerDevice.CommonHandler<String>(){
                @Override
                public void onSucceed(String s) {
                    saveShortFunction(replace);
                }

                // A send failure skips saveShortFunction, so the server list is not updated.
                @Override
                public void onFailed(int code, String msg) {

                }
            });
        }else{
            saveShortFunction(replace);
        }

    }

    /**
     * 添加成功回调
     */
    private OnAddListener onAddListener;

    /**
     * Returns this so it can be chained with setDevice and show.
     */
    public DeviceRecipePopup setOnAddListener(OnAddListener onAddListener) {
        this.onAddListener = onAddListener;
        return this;
    }

    public interface OnAddListener {
        /**
         * 通知更新
         *
         * @param notify 是否更新成功
         */
        void notify(boolean notify);
    }
}
