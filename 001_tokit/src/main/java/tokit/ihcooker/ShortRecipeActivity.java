/*
 * Lets the user reorder and remove the recipe functions of one device, compare them with the
 * device's default list, save the new order, or reset the device. On create it reads "did" and
 * "model" from the intent and loads the device's current list into the swipe adapter. It then
 * fetches the default list, which updateResetButton compares with the shown list by id order to
 * enable or dim the reset control. Drag moves and swipe removals edit the adapter's list and
 * repeat that comparison. Saving numbers the list, uploads it, pushes it to the device through
 * AsyncDeviceMenuTask and closes; resetting asks for confirmation, calls the reset service and
 * sends a factory reset command only when the device is awake and online.
 */
package tokit.ihcooker;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.method.IHCookerDevice;
import com.fenlalia.core.iot.status.CookStatus;
import com.fenlalia.core.iot.status.IHCookStatus;
import com.fenlalia.core.utils.AppExecutors;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tokit.ihcooker.adapter.SwipeShortAdapter;
import tokit.ihcooker.utils.AsyncDeviceMenuTask;
import tokit.net.api.ProductService;
import tokit.net.bean.DeviceFunction;

public class ShortRecipeActivity extends BaseActivity implements View.OnClickListener {

    private SwipeMenuRecyclerView dataView;
    private SwipeShortAdapter adapter;
    private String did;
    private String model;
    private LoadingDialog loadingDialog;
    // 默认菜谱
    private List<DeviceFunction> defaultFunctions = new ArrayList<>();
    /**
     * Holds the list loaded by getDeviceRecipes; it is cleared and refilled on each successful
     * load before being handed to the adapter.
     */
    private List<DeviceFunction> device_function = new ArrayList<>();
    /**
     * Set by setResetRecipe just before the reset request and read in its callback: 2 when the
     * device is asleep or offline, 0 otherwise.
     */
    private int reset_type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ih_activity_short_recipe);
        did = getIntent().getStringExtra("did");
        model = getIntent().getStringExtra("model");
        dataView = (SwipeMenuRecyclerView) findViewById(R.id.data_view);
        dataView.setLayoutManager(new LinearLayoutManager(this));
        // Gives each row a single remove item on the right swipe side; its clicks reach the menu
        // item listener below with the row's adapter position.
        dataView.setSwipeMenuCreator(new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(ShortRecipeActivity.this.getContext());
                deleteItem.setWidth(Utils.dipToPx(ShortRecipeActivity.this.getContext(), 74.0f));
                deleteItem.setHeight(Utils.dipToPx(ShortRecipeActivity.this.getContext(), 67.34f));
                deleteItem.setText(getString(R.string.ih_remove));
                deleteItem.setTextColor(Color.WHITE);
                deleteItem.setTextSize(14);
                deleteItem.setBackgroundColor(Color.parseColor("#FF4A1A"));
                swipeRightMenu.addMenuItem(deleteItem);
            }
        });
        dataView.setOnItemMoveListener(new OnItemMoveListener() {
            @Override
            public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                int fromPosition = srcHolder.getAdapterPosition();
                int toPosition = targetHolder.getAdapterPosition();

                adapter.notifyItemMoved(fromPosition, toPosition);

                // Collections.swap exchanges only the two entries, so the list follows the
                // on-screen move when the positions are neighbours, e.g. a drag from 2 to 3.
                Collections.swap(adapter.getData(), fromPosition, toPosition);
                updateResetButton(adapter.getData());
                // Returning true tells the list that the move was accepted.
                return true;
            }

            @Override
            public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {

            }
        });
        dataView.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge) {
                menuBridge.closeMenu();
                // When removeItem reports false the row stays and the toast reuses the empty-list
                // message that setDeviceMenu also shows.
                if (!adapter.removeItem(menuBridge.getAdapterPosition())) {
                    ToastUtils.showToast(getContext(), getString(R.string.ih_save_function_device_size_empty));
                }
                // The reset control is refreshed even when the removal was refused.
                updateResetButton(adapter.getData());
                dataView.smoothCloseMenu();
            }
        });
        adapter = new SwipeShortAdapter(dataView);
        dataView.setAdapter(adapter);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setBackDismiss(false);
        getDeviceRecipes();
    }

    private void getDeviceRecipes() {
        loadingDialog.show();
        // Every ProductService call in this class passes "0" as the third argument along with did
        // and model.
        ProductService.queryDeviceFunction(did, model, "0", new HttpCallback<List<DeviceFunction>>() {
            @Override
            public void onSuccess(List<DeviceFunction> result) {
                device_function.clear();
                device_function.addAll(result);
                adapter.setNewData(device_function);
                // The default list is fetched only after the device list arrives, and with false
                // so the adapter keeps the device list; the defaults are used only for comparison.
                // If this request fails, the defaults are never fetched and the reset control
                // keeps its layout state.
                getDefaultRecipe(false);
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.showToast(getContext(), msg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or failure; getDefaultRecipe's onFinish dismisses the same
                // dialog again once the chained request ends.
                loadingDialog.dismiss();
            }
        });
    }

    private void upShortRecipes() {
        loadingDialog.show();
        // Numbers the shown rows from 1 in display order, e.g. three rows get 1, 2 and 3, changing
        // the objects in the adapter's list before they are uploaded.
        int count = 1;
        for (DeviceFunction item : adapter.getData()) {
            item.sequence = count;
            count++;
        }
        ProductService.shortDeviceFunction(did, model, "0", adapter.getData(), new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                // The list is sent to the device only after the server accepted it, and the
                // activity closes right after, whichever message setDeviceMenu shows; the device
                // task keeps running on its executor after the close.
                setDeviceMenu(adapter.getData());
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.showToast(getContext(), msg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * isInBtn true would replace the adapter's rows with the defaults; the only call here passes
     * false.
     */
    private void getDefaultRecipe(final boolean isInBtn) {
        ProductService.queryDeviceDefFunction(did, model, "0", new HttpCallback<List<DeviceFunction>>() {
            @Override
            public void onSuccess(List<DeviceFunction> result) {
                if (result == null) {
                    ToastUtils.showToast(getContext(), "获取失败");
                } else {
                    for (DeviceFunction item : result) {
                        // Every default item is marked with type "2" before being stored.
                        item.type = "2";
                    }
                    defaultFunctions.clear();
                    defaultFunctions.addAll(result);
                    if (isInBtn) {
                        adapter.setNewData(result);
                    }
                    updateResetButton(adapter.getData());
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Builds one space-separated id string per list and compares them, so order matters. Defaults
     * with ids 3 and 5 give "3 5 "; a shown list reordered to 5 and 3 gives "5 3 ", which differs,
     * so reset is enabled. An identical sequence dims the control to half opacity and disables it.
     */
    private void updateResetButton(List<DeviceFunction> data) {
        StringBuilder def_id = new StringBuilder();
        for (DeviceFunction item : defaultFunctions) {
            def_id.append(item.id).append(" ");
        }
        StringBuilder device_id = new StringBuilder();
        for (DeviceFunction item : data) {
            device_id.append(item.id).append(" ");
        }
        if (def_id.toString().equals(device_id.toString())) {
            findViewById(R.id.ll_reset).setAlpha(0.5f);
            findViewById(R.id.ll_reset).setEnabled(false);
        } else {
            findViewById(R.id.ll_reset).setAlpha(1f);
            findViewById(R.id.ll_reset).setEnabled(true);
        }
    }

    private void setResetRecipe() {
        // Without a device manager no request is made; only the error toast is shown.
        if (TokitManager.getDeviceManager() == null) {
            ToastUtils.showToast(getContext(), getString(R.string.ih_save_function_device_error_status));
            return;
        }
        CDevice device = TokitManager.getDeviceManager().getDevice(did);
        if (device == null) {
            ToastUtils.showToast(getContext(), getString(R.string.ih_save_function_device_error_status));
        } else {
            CookStatus status = TokitManager.getDeviceManager().getCookStatus(did);
            IHCookStatus ihCookStatus = status.toIHCookStatus();
            // An asleep or offline device gets only the server reset, then an offline message and
            // the activity closes. Otherwise the server reset is followed by a factory reset
            // command, and the activity closes whether that command succeeds or fails.
            if (ihCookStatus.isSleep() || !ihCookStatus.isOnline()) {
                reset_type = 2;
            } else {
                reset_type = 0;
            }
            ProductService.resetDevice(did, model, "0", new HttpCallback() {
                @Override
                public void onSuccess(Object result) {
                    if (reset_type == 2) {
                        ToastUtils.showToast(getContext(), getString(R.string.ih_save_function_device_off_line));
                        finish();
                    } else {
                        IHCookerDevice.setFactoryReset(did, new IHCookerDevice.CommonHandler<String>() {
                            @Override
                            public void onSucceed(String result) {
                                ToastUtils.showToast(getContext(), "重置成功");
                                finish();
                            }

                            @Override
                            public void onFailed(int code, String msg) {
                                ToastUtils.showToast(getContext(), "重置失败");
                                finish();
                            }
                        });
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    ToastUtils.showToast(getContext(), msg);
                }
            });
        }
    }

    //重置
    private void showResetRecipe() {
        // setResetRecipe runs only when the user confirms in this popup.
        new ConfirmPopup(this)
                .setTitle(getString(R.string.ih_reset_device_recipe))
                .setConfirmTitle(getString(R.string.ih_reset))
                .setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResetRecipe();
                    }
                })
                .show(this);
    }

    //取消退出
    private void showCancelEdit() {
        // On confirmation the activity closes without uploading anything.
        new ConfirmPopup(this)
                .setTitle(getString(R.string.ih_cancel_edit_custom))
                .setConfirmTitle(getString(R.string.ih_backout))
                .setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .show(this);
    }

    /**
     * Checks run in order: empty or null list, missing manager, unknown device, running, then
     * asleep or offline. Each failed check shows a toast and stops, and only a device that passes
     * all of them gets the menu task.
     */
    private void setDeviceMenu(List<DeviceFunction> data) {
        if (data == null || data.size() == 0) {
            ToastUtils.showToast(getContext(), getString(R.string.ih_save_function_device_size_empty));
            return;
        }
        if (TokitManager.getDeviceManager() == null) {
            ToastUtils.showToast(getContext(), getString(R.string.ih_save_function_device_error_status));
            return;
        }
        CDevice device = TokitManager.getDeviceManager().getDevice(did);
        if (device == null) {
            ToastUtils.showToast(getContext(), getString(R.string.ih_save_function_device_error_status));
        } else {
            CookStatus status = TokitManager.getDeviceManager().getCookStatus(did);
            IHCookStatus ihCookStatus = status.toIHCookStatus();
            if (ihCookStatus.isRunning()) {
                ToastUtils.showToast(getContext(), getString(R.string.ih_device_running_control_error));
            } else if (ihCookStatus.isSleep() || !ihCookStatus.isOnline()) {
                //休眠
                ToastUtils.showToast(getContext(), getString(R.string.ih_save_function_device_off_line));
            } else {
                if (TokitManager.getDeviceManager() != null) {
                    // The task receives the device, its status and the list as arguments and runs
                    // on the network IO executor; its result is only logged.
                    new AsyncDeviceMenuTask() {
                        @Override
                        protected void onPostExecute(Object o) {
                            Log.d("ShortRecipeActivity", String.valueOf(o));
                        }
                    }.executeOnExecutor(AppExecutors.getInstance().networkIO(), device, ihCookStatus, data);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_reset) {
            showResetRecipe();
        } else if (id == R.id.tv_cancel) {
            finish();
        } else if (id == R.id.tv_save) {
            upShortRecipes();
        }
    }

    IHCookerDevice.CommonHandler commonHandler = new IHCookerDevice.CommonHandler<String>() {
        @Override
        public void onSucceed(String result) {

        }

        @Override
        public void onFailed(int code, String msg) {

        }
    };
}
