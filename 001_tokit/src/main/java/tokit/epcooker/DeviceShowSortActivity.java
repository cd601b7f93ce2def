/*
 * Lets the user reorder and remove the functions shown on a cooker device, then saves the new
 * order to the server and writes it to the device. onCreate builds the adapter and dialogs,
 * initView wires swipe-to-remove and drag-to-reorder on one list, and initData loads the list from
 * the intent and queries the default order to decide whether reset is enabled. Saving renumbers
 * every entry, posts the list, then, if the device is online, writes eight device slots and leaves
 * the screen after the last slot's callback. Reset asks for confirmation, resets on the server and
 * then on the device.
 */
package tokit.epcooker;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.iot.method.EPCookerDevice;
import com.fenlalia.core.iot.profile.EPCookProfile;
import com.fenlalia.core.iot.status.CookStatus;
import com.fenlalia.core.iot.status.EPCookStatus;
import com.fenlalia.core.utils.Utils;
import com.fenlalia.core.widget.ToastUtils;
import com.fenlalia.core.widget.dialog.LoadingDialog;
import com.fenlalia.core.widget.popup.ConfirmPopup;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener;

import java.util.Collections;
import java.util.List;

import tokit.epcooker.adapter.DeviceShowSortAdapter;
import tokit.epcooker.adapter.OnDeviceShowSortAdapterListener;
import tokit.net.api.ProductService;
import tokit.net.bean.DeviceFunction;

/**
 * The adapter's data list is the single working copy: drags swap entries in it, swipe removal
 * deletes from it, and saveSort reads it back.
 */
public class DeviceShowSortActivity extends BaseActivity {

    private static final String TAG = "DeviceShowSortActivity";

    private SwipeMenuRecyclerView rvData;// 数据
    private LinearLayout llReset;

    private DeviceShowSortAdapter deviceShowSortAdapter;
    private LoadingDialog loadingDialog;
    private ConfirmPopup confirmPopup;

    private List<DeviceFunction> mDeviceShowList;

    /**
     * Both come from the intent and are passed unchanged to every ProductService and
     * EPCookerDevice call.
     */
    private String mDid, mModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.epc_activity_device_show_sort);

        deviceShowSortAdapter = new DeviceShowSortAdapter();
        confirmPopup = new ConfirmPopup(this);
        loadingDialog = new LoadingDialog(this);
        // Configured before any show call; the dialog is shown and hidden only through
        // showLoadingDialog and dismissLoadingDialog.
        loadingDialog.setBackDismiss(false);
        // initView must run first, because initData hands data to the adapter and
        // updateDefaultSort touches llReset, which initView assigns.
        initView();
        initData();
    }

    private void initView() {

        TextView tvCancel = findViewById(R.id.tv_cancel);
        TextView tvSave = findViewById(R.id.tv_save);
        rvData = findViewById(R.id.rv_data);
        llReset = findViewById(R.id.ll_reset);

        rvData.setLayoutManager(new LinearLayoutManager(this));
        // Every row gets one right-side Remove item, 74 by 68 dp converted to pixels for the
        // current screen.
        rvData.setSwipeMenuCreator(new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
                SwipeMenuItem deleteMenu = new SwipeMenuItem(getContext());
                deleteMenu.setWidth(Utils.dipToPx(getContext(), 74));
                deleteMenu.setHeight(Utils.dipToPx(getContext(), 68));
                deleteMenu.setText(getString(R.string.epc_remove));
                deleteMenu.setTextColor(getResources().getColor(R.color.epc_color_ffffff));
                deleteMenu.setTextSize(14);
                deleteMenu.setBackgroundColor(getResources().getColor(R.color.epc_color_ff4a1a));
                swipeRightMenu.addMenuItem(deleteMenu);// 添加菜单到右侧。
            }
        });

        rvData.setSwipeMenuItemClickListener(onSwipeMenuItemClickListener);

        // The adapter does not remove rows itself; its delete button only opens the swipe menu and
        // its sort handle only starts a drag, so all edits pass through the listeners below.
        deviceShowSortAdapter.setOnDeviceShowSortAdapterListener(onDeviceShowSortAdapterListener);
        rvData.setAdapter(deviceShowSortAdapter);
        rvData.setOnItemMoveListener(onItemMoveListener);

        tvCancel.setOnClickListener(onClickListener);
        tvSave.setOnClickListener(onClickListener);
        llReset.setOnClickListener(onClickListener);
    }

    private void initData() {
        Intent intent = getIntent();
        mDid = intent.getStringExtra("did");
        mModel = intent.getStringExtra("model");
        // If the extra is missing the adapter gets null; updateDefaultSort then treats the list as
        // default and saveSort does nothing.
        mDeviceShowList = getIntent().getParcelableArrayListExtra("deviceShowList");
        deviceShowSortAdapter.setData(mDeviceShowList);
        updateDefaultSort();
    }

    /**
     * Reset is enabled only when the current order differs from the server default, compared by id
     * at each index. Example: current A, B, C against default A, C, B differs at index 1, so reset
     * is enabled at full opacity; equal lists leave it disabled at 0.5 alpha. This runs only once
     * from initData, so edits made on this screen do not change the button.
     */
    private void updateDefaultSort() {
        ProductService.queryDeviceDefFunction(mDid, mModel, "5", new HttpCallback<List<DeviceFunction>>() {
            @Override
            public void onSuccess(List<DeviceFunction> result) {
                List<DeviceFunction> currentDeviceShowList = deviceShowSortAdapter.getData();
                boolean isDefault;
                // A null list on either side counts as default, which disables reset rather than
                // risking a reset with nothing to compare.
                if (currentDeviceShowList == null || result == null) {
                    isDefault = true;
                } else {
                    // A different length already means a custom order, so the id loop only runs
                    // for lists of equal size.
                    isDefault = currentDeviceShowList.size() == result.size();
                    if (isDefault) {
                        for (int i = 0; i < currentDeviceShowList.size(); i++) {
                            DeviceFunction currentDeviceFunction = currentDeviceShowList.get(i);
                            DeviceFunction compareDeviceFunction = result.get(i);
                            if (!currentDeviceFunction.id.equals(compareDeviceFunction.id)) {
                                isDefault = false;
                                break;
                            }
                        }
                    }
                }
                llReset.setAlpha(isDefault ? 0.5f : 1.0f);
                llReset.setEnabled(!isDefault);
            }

            // On failure the reset button keeps whatever state the layout gave it.
            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    /**
     * One listener serves cancel, save and reset, dispatching on the clicked view's id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_cancel) {
                onBackPressed();
            } else if (id == R.id.tv_save) {
                saveSort();
            } else if (id == R.id.ll_reset) {
                resetSort();
            }
        }
    };

    private OnDeviceShowSortAdapterListener onDeviceShowSortAdapterListener = new OnDeviceShowSortAdapterListener() {

        @Override
        public void onDeleteClick(DeviceShowSortAdapter adapter, int position) {
            rvData.smoothOpenRightMenu(position);
        }

        @Override
        public void onSortClick(DeviceShowSortAdapter adapter, BaseViewHolder holder) {
            rvData.startDrag(holder);
        }
    };

    /**
     * Called each time a dragged row passes another, so a row dragged from position 0 to 2 arrives
     * as two swaps, 0 with 1 and then 1 with 2, keeping the list order equal to the screen order.
     */
    private OnItemMoveListener onItemMoveListener = new OnItemMoveListener() {
        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            // 当Item被拖拽的时候。
            int fromPosition = srcHolder.getAdapterPosition();
            int toPosition = targetHolder.getAdapterPosition();

            // 刷新界面并交换Adapter中的数据位置
            deviceShowSortAdapter.notifyItemMoved(fromPosition, toPosition);
            // The swap edits the adapter's list in place, which is the list saveSort later reads.
            Collections.swap(deviceShowSortAdapter.getData(), fromPosition, toPosition);
            return true;// 返回true，表示数据交换成功，ItemView可以交换位置。
        }

        @Override
        public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
            // 不处理滑动删除
        }
    };

    private SwipeMenuItemClickListener onSwipeMenuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {
            // The menu is closed first so it does not stay open on a row that is about to be
            // removed or on the row that shifts into its place.
            rvData.smoothCloseMenu();
            // The last remaining function cannot be removed; with one item left the user gets a
            // toast instead.
            if (deviceShowSortAdapter.getItemCount() > 1) {
                deviceShowSortAdapter.removeItem(menuBridge.getAdapterPosition());
            } else {
                ToastUtils.showToast(getContext(), getString(R.string.epc_toast_device_show_non_empty));
            }
        }
    };

    /**
     * Renumbers every entry with a 1-based sequence, writing it both into the parsed cook script
     * and into the sequence field. Example: the third row gets sequence 3. When the list is null
     * no dialog is shown and nothing is sent.
     */
    private void saveSort() {

        List<DeviceFunction> deviceFunctionList = deviceShowSortAdapter.getData();
        if (deviceFunctionList != null) {
            showLoadingDialog();

            for (int i = 0; i < deviceFunctionList.size(); i++) {
                DeviceFunction deviceFunction = deviceFunctionList.get(i);
                EPCookProfile cookProfile = EPCookProfile.fromData(deviceFunction.cookScript);
                // If the script cannot be parsed, cookScript is left as it was but the sequence
                // field is still updated.
                if (cookProfile != null) {
                    cookProfile.setSequence(i + 1);
                    deviceFunction.cookScript = cookProfile.toHexData();
                }
                deviceFunction.sequence = i + 1;
            }
            // The server is updated before the device; if the device is offline once the server
            // accepts, the user is told and the screen closes without any device writes.
            ProductService.shortDeviceFunction(mDid, mModel, "5", deviceFunctionList, new HttpCallback() {
                @Override
                public void onSuccess(Object result) {

                    CookStatus cookStatus = TokitManager.getDeviceManager().getCookStatus(mDid);
                    EPCookStatus epCookStatus = cookStatus.toEPCookStatus();
                    if (epCookStatus.isOffline()) {
                        ToastUtils.showToast(getContext(), getString(R.string.epc_toast_device_disconnect_modify));
                        closeScreen();
                        return;
                    }

                    // The device is written as eight slots, 0 to 7. With five functions, slots 0
                    // to 4 are set and 5 to 7 are deleted; only slot 7 is flagged as last. Entries
                    // beyond index 7 are saved on the server but not written to the device.
                    for (int i = 0; i < 8; i++) {
                        DeviceFunction deviceFunction = null;
                        if (i < deviceFunctionList.size()) {
                            deviceFunction = deviceFunctionList.get(i);
                        }
                        syncDeviceDeviceShow(deviceFunction, i, i == 7);
                    }

                }

                @Override
                public void onFailure(int code, String msg) {
                    // On failure the dialog closes but the screen stays open with the user's edits
                    // intact.
                    dismissLoadingDialog();
                }
            });
        }
    }

    /**
     * A null function clears the device slot, numbered from 1 as currentIndex + 1; otherwise the
     * function's name and script are sent without a slot number. Only the last slot's callback
     * closes the screen, on success or failure alike; results for the other slots are not checked.
     */
    private void syncDeviceDeviceShow(DeviceFunction deviceFunction, int currentIndex, boolean isLastData) {

        if (deviceFunction == null) {

            EPCookerDevice.deleteDeviceShow(mDid, currentIndex + 1, isLastData, new EPCookerDevice.CommonHandler<String>() {
                @Override
                public void onSucceed(String result) {
                    if (isLastData) {
                        closeScreen();
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                    if (isLastData) {
                        closeScreen();
                    }
                }
            });
        } else {

            EPCookerDevice.setDeviceShow(mDid, deviceFunction.functionName, deviceFunction.cookScript, isLastData, new EPCookerDevice.CommonHandler<String>() {
                @Override
                public void onSucceed(String result) {
                    if (isLastData) {
                        closeScreen();
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                    if (isLastData) {
                        closeScreen();
                    }
                }
            });
        }
    }

    // 重置菜谱排序
    private void resetSort() {

        // Nothing changes until the user confirms in the popup; confirming resets the server
        // first, then the device if it is online.
        confirmPopup.setTitle(getString(R.string.epc_device_sort_reset_confirm))
                .setConfirmTitle(getString(R.string.epc_reset))
                .setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoadingDialog();
                        ProductService.resetDevice(mDid, mModel, "5", new HttpCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                CookStatus cookStatus = TokitManager.getDeviceManager().getCookStatus(mDid);
                                EPCookStatus epCookStatus = cookStatus.toEPCookStatus();
                                if (epCookStatus.isOffline()) {
                                    ToastUtils.showToast(getContext(), getString(R.string.epc_toast_device_disconnect_modify));
                                    closeScreen();
                                } else {
                                    // The screen closes whether or not the device reset succeeds.
                                    EPCookerDevice.reset(mDid, new EPCookerDevice.CommonHandler() {
                                        @Override
                                        public void onSucceed(Object result) {
                                            closeScreen();
                                        }

                                        @Override
                                        public void onFailed(int code, String msg) {
                                            closeScreen();
                                        }
                                    });

                                }
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                // A failed server reset keeps the screen open and makes no device
                                // call.
                                dismissLoadingDialog();
                            }
                        });

                    }
                })
                .show(this);

    }

    /**
     * Dismisses the loading dialog before going back, so its window does not outlive the screen.
     */
    private void closeScreen() {
        dismissLoadingDialog();
        onBackPressed();
    }

    private void showLoadingDialog() {
        // Skips dialog calls once the activity is finishing, for example when a network callback
        // arrives after the user has already cancelled.
        if (!isFinishing()) {
            loadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        if (!isFinishing()) {
            loadingDialog.dismiss();
        }
    }
}
