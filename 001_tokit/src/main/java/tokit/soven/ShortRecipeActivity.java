/*
 * Lets the user reorder and delete the function shortcuts of one device, picked by the "did" and
 * "model" intent extras, then upload the new order or reset it. On start it loads the device's
 * current list into the swipe adapter, and only after that succeeds does it fetch the default
 * list. The reset button is enabled only while the adapter's id order differs from the defaults.
 * Drags swap entries in the adapter data and swipe deletes remove one. Saving numbers the rows,
 * uploads them and, on success, pushes the menu to the device through an async task before closing
 * the screen.
 */
package tokit.soven;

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
import com.fenlalia.core.iot.status.CookStatus;
import com.fenlalia.core.iot.status.SOvenCookStatus;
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

import tokit.net.api.ProductService;
import tokit.net.bean.DeviceFunction;
import tokit.soven.adapter.SwipeShortAdapter;
import tokit.soven.utils.AsyncDeviceMenuTask;

public class ShortRecipeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Supports drag to reorder and a right swipe menu with a single delete item.
     */
    private SwipeMenuRecyclerView dataView;
    private SwipeShortAdapter adapter;
    private String did;
    private String model;

    /**
     * Defaults from the last successful default query, each with type set to "2";
     * updateResetButton compares against this list, which stays empty until that query succeeds.
     */
    private List<DeviceFunction> defaultFunctions = new ArrayList<>();
    /**
     * Reused list holding the device's functions from the last successful query; it is cleared and
     * refilled rather than replaced.
     */
    private List<DeviceFunction> device_function = new ArrayList<>();

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.so_activity_short_recipe);

        // did and model go into every ProductService call and into the device lookup in
        // setDeviceMenu.
        did = getIntent().getStringExtra("did");
        model = getIntent().getStringExtra("model");

        dataView = findViewById(R.id.data_view);

        dataView.setOnItemMoveListener(new OnItemMoveListener() {
            @Override
            public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                // 此方法在手指拖拽item进入目标item时被调用。

                // 得到当拖拽的viewHolder的Position
                int fromPosition = srcHolder.getAdapterPosition();
                // 拿到当前拖拽到的item的Position
                int toPosition = targetHolder.getAdapterPosition();
                // The swap in the next step keeps the data in step with the moved row; dragging
                // row 0 onto row 1 turns [A, B, C] into [B, A, C].
                adapter.notifyItemMoved(fromPosition, toPosition);
                Collections.swap(adapter.getData(), fromPosition, toPosition);

                // A reorder can make the list match the defaults again or stop matching them, so
                // the reset button state is recomputed on each move.
                updateResetButton(adapter.getData());
                return true;
            }

            @Override
            public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {

            }
        });

        dataView.setSwipeMenuCreator(new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
                // Width and height are given in dp and converted to pixels for the current screen.
                SwipeMenuItem deleteItem = new SwipeMenuItem(getContext());
                deleteItem.setWidth(Utils.dipToPx(getContext(), 74));
                deleteItem.setHeight(Utils.dipToPx(getContext(),67.34f));
                deleteItem.setText(getString(R.string.so_remove));
                deleteItem.setTextColor(Color.WHITE);
                deleteItem.setTextSize(14);
                deleteItem.setBackgroundColor(Color.parseColor("#FF4A1A"));
                swipeRightMenu.addMenuItem(deleteItem);
            }
        });

        dataView.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge) {
                int position = menuBridge.getAdapterPosition();
                // When the adapter refuses the removal, a toast explains why and the row stays.
                if (!adapter.removeItem(position)) {
                    ToastUtils.showToast(getContext(), getString(R.string.so_save_function_device_size_empty));
                }
                // Runs whether or not the removal happened, and the open swipe menu is closed
                // afterwards.
                updateResetButton(adapter.getData());
                dataView.smoothCloseMenu();
            }
        });

        dataView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SwipeShortAdapter(dataView);
        dataView.setAdapter(adapter);

        // The dialog must exist before getDeviceRecipes, because that method calls show on it at
        // once.
        loadingDialog = new LoadingDialog(this);
        getDeviceRecipes();
        loadingDialog.show();
    }

    private void getDeviceRecipes() {
        loadingDialog.show();
        // The same "4" argument goes to every ProductService call in this screen, so the queried,
        // uploaded and reset lists all belong to one group.
        ProductService.queryDeviceFunction(did, model, "4", new HttpCallback<List<DeviceFunction>>() {
            @Override
            public void onSuccess(List<DeviceFunction> result) {
                device_function.clear();
                device_function.addAll(result);
                // Passing false keeps the device list in the adapter; the default query only fills
                // defaultFunctions and refreshes the reset button.
                adapter.setNewData(device_function);
                getDefaultRecipe(false);
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.showToast(getContext(), msg);
            }

            @Override
            public void onFinish() {
                // On success or failure the dialog is dismissed here; on success the default
                // query's onFinish dismisses it again.
                super.onFinish();
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Numbers the rows 1-based in display order before upload; three rows get 1, 2, 3. On failure
     * the error message is shown and the screen stays open.
     */
    private void upShortRecipes() {
        List<DeviceFunction> data = adapter.getData();
        int sq = 1;
        for (DeviceFunction func : data) {
            func.sequence = sq++;
        }

        // On success the device menu is pushed and the screen closes even if setDeviceMenu only
        // showed a toast. On failure the screen stays open so the user can retry.
        ProductService.shortDeviceFunction(did, model, "4", adapter.getData(), new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                setDeviceMenu(adapter.getData());
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.showToast(getContext(), msg);
            }
        });
    }

    /**
     * isInBtn true also replaces the adapter contents with the defaults; false only records them
     * and updates the button.
     */
    private void getDefaultRecipe(boolean isInBtn) {
        ProductService.queryDeviceDefFunction(did, model, "4", new HttpCallback<List<DeviceFunction>>() {
            @Override
            public void onSuccess(List<DeviceFunction> result) {
                // A null result shows a toast and leaves defaultFunctions and the button
                // untouched; a failure response does nothing here.
                if (result == null) {
                    ToastUtils.showToast(getContext(), "获取失败");
                } else {
                    for (DeviceFunction item : result) {
                        // Marks each default as type "2", the same marker DeviceShowAdapter uses
                        // to show an image icon rather than the first letter of the name.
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
     * Compares id sequences by joining each into a space-separated string, so both the ids and
     * their order must match. Defaults 3, 5 give "3 5 " and data 5, 3 give "5 3 "; these differ,
     * so reset is enabled.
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

    /**
     * 重置
     */
    private void setResetRecipe() {
        // Asks the server to reset this device's list, then closes on success without reloading,
        // because the next screen reads fresh data; failures only show the message.
        ProductService.resetDevice(did, model, "4", new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                ToastUtils.showToast(getContext(), "重置成功");
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.showToast(getContext(), msg);
            }
        });
    }

    /**
     * 弹窗提示重置菜谱
     */
    private void showResetRecipe() {
        // The reset call is only made after the user confirms in the popup.
        new ConfirmPopup(this)
                .setTitle(getString(R.string.so_reset_device_recipe))
                .setConfirmTitle(getString(R.string.so_reset))
                .setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResetRecipe();
                    }
                })
                .show(this);
    }

    /**
     * 提示取消编辑
     */
    private void showCancelEdit() {
        new ConfirmPopup(this)
                .setTitle(getString(R.string.so_cancel_edit_custom))
                .setConfirmTitle(getString(R.string.so_backout))
                .setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .show(this);
    }

    /**
     * Checks run in order: a non-empty list, a device manager, a known device, a device that is
     * not running, then a device that is awake and online. The first check that fails shows its
     * toast and nothing is sent. Only when all pass does AsyncDeviceMenuTask get the device, its
     * status and the list, and the task result is only logged.
     */
    private void setDeviceMenu(List<DeviceFunction> data) {
        if (data == null || data.size() == 0) {
            ToastUtils.showToast(getContext(), getString(R.string.so_save_function_device_size_empty));
        } else {
            if (TokitManager.getDeviceManager() == null) {
                ToastUtils.showToast(getContext(), getString(R.string.so_save_function_device_error_status));
            } else {
                CDevice device = TokitManager.getDeviceManager().getDevice(did);
                if (device == null) {
                    ToastUtils.showToast(getContext(), getString(R.string.so_save_function_device_error_status));
                } else {
                    CookStatus status = TokitManager.getDeviceManager().getCookStatus(did);
                    SOvenCookStatus sOvenCookStatus = status.toSOvenCookStatus();
                    // A running device is rejected before sleep and online state are checked, so a
                    // running device always gets the running message.
                    if(sOvenCookStatus.isRunning()) {
                        ToastUtils.showToast(getContext(), getString(R.string.so_device_running_control_error));
                    } else if(sOvenCookStatus.isSleep() || !sOvenCookStatus.isOnline()) {
                        ToastUtils.showToast(getContext(), getString(R.string.so_save_function_device_off_line));
                    } else {
                        if (TokitManager.getDeviceManager() != null) {
                            new AsyncDeviceMenuTask() {
                                @Override
                                protected void onPostExecute(Object o) {
                                    Log.d(ShortRecipeActivity.class.getSimpleName(), String.valueOf(o));
                                }
                            }.executeParams(device, sOvenCookStatus, data);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Reset asks for confirmation first, cancel closes without saving, and save uploads the
        // current order.
        if (id == R.id.ll_reset) {
            showResetRecipe();
        } else if (id == R.id.tv_cancel) {
            finish();
        } else if (id == R.id.tv_save) {
            upShortRecipes();
        }
    }

}
