/*
 * Lets the user reorder and remove the functions listed for one oven and save the new order, or
 * reset them to the factory defaults. On start it fetches the device's current list into a swipe
 * list, then fetches the defaults, and compares the two id orders after each drag or removal to
 * enable or dim the reset row. Saving numbers the list, posts it to the server, and pushes the
 * menu to the oven only if it is online and on standby. Reset tells the oven and the server
 * separately and closes the screen once the server succeeds.
 */
package tokit.oven;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.method.OvenCookerDevice;
import com.fenlalia.core.iot.status.OvenCookStatus;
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
import tokit.oven.adapter.SwipeShortAdapter;
import tokit.oven.utils.AsyncDeviceMenuTask;

public class ShortRecipeActivity extends BaseActivity implements View.OnClickListener {
    private SwipeMenuRecyclerView dataView;
    private SwipeShortAdapter adapter;
    /**
     * Device id and model come from the launching intent and are passed to every server and device
     * call below.
     */
    private String did;
    private String model;
    private LoadingDialog loadingDialog;
    /**
     * Defaults fetched after the device list; updateResetButton compares against these.
     */
    private List<DeviceFunction> defaultFunctions = new ArrayList<>();
    /**
     * Holds the fetched device list before it is handed to the adapter; cleared and refilled on
     * each fetch.
     */
    private List<DeviceFunction> device_function = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oven_activity_short_recipe);
        did = getIntent().getStringExtra("did");
        model = getIntent().getStringExtra("model");

        dataView = (SwipeMenuRecyclerView) findViewById(R.id.data_view);
        dataView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SwipeShortAdapter(dataView);
        loadingDialog = new LoadingDialog(this);
        // The device list is requested first, and its success callback then requests the defaults,
        // so the reset row is only judged once both lists are known.
        getDeviceRecipes();
        loadingDialog.show();
        dataView.setOnItemMoveListener(new OnItemMoveListener() {
            @Override
            public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                // Drag handler: positions are read from the holders at the moment of the move.
                int fromPosition = srcHolder.getAdapterPosition();
                int toPosition = targetHolder.getAdapterPosition();
                adapter.notifyItemMoved(fromPosition, toPosition);
                // The swap exchanges just the two positions; when a drag passes one row at a time
                // this matches the notified move, so data and rows stay in step.
                Collections.swap(adapter.getData(), fromPosition, toPosition);
                // Every reorder re-checks whether the list now matches the defaults.
                updateResetButton(adapter.getData());
                return false;
            }

            @Override
            public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {

            }
        });
        dataView.setSwipeMenuCreator(new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getContext());
                deleteItem.setWidth(Utils.dipToPx(getContext(), 74));
                // Width 74dp and height 67.34dp size the right-hand remove button.
                deleteItem.setHeight(Utils.dipToPx(getContext(), 67.34f));
                deleteItem.setText("移除");
                deleteItem.setTextColor(Color.WHITE);
                deleteItem.setTextSize(14);
                deleteItem.setBackgroundColor(Color.parseColor("#FF4A1A"));
                swipeRightMenu.addMenuItem(deleteItem);// 添加菜单到右侧。
            }
        });
        dataView.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge) {
                // removeItem returns false when the adapter refuses the removal; the toast then
                // warns that the list may not be left empty.
                if (!adapter.removeItem(menuBridge.getAdapterPosition())) {
                    ToastUtils.showToast(getContext(), "设备所见的功能不能为空");
                }
                updateResetButton(adapter.getData());
                dataView.smoothCloseMenu();
            }
        });
        dataView.setAdapter(adapter);
    }

    //重置为出厂设置
    private void setResetRecipe() {
        // The oven and the server are reset by two separate calls; the oven's result is ignored,
        // and only the server's success closes the screen.
        OvenCookerDevice.setFactoryReset(did, new OvenCookerDevice.CommonHandler() {
            @Override
            public void onSucceed(String s) {

            }

            @Override
            public void onFailed(int i, String s) {

            }
        });
        ProductService.resetDevice(did, model, "2", new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                ToastUtils.showToast(getContext(), "重置成功");
                finish();
            }

            @Override
            public void onFailure(int i, String s) {
                ToastUtils.showToast(getContext(), s);
            }
        });
    }

    private void getDeviceRecipes() {
        loadingDialog.show();
        // The "2" passed here and to the other service calls is the same type value that
        // getDefaultRecipe writes into each default entry.
        ProductService.queryDeviceFunction(did, model, "2", new HttpCallback<List<DeviceFunction>>() {
            @Override
            public void onSuccess(List<DeviceFunction> deviceFunctions) {
                device_function.clear();
                device_function.addAll(deviceFunctions);
                adapter.setNewData(device_function);
                // Passing false keeps the user's list on screen; the defaults are only stored for
                // comparison.
                getDefaultRecipe(false);
            }

            @Override
            public void onFailure(int i, String s) {
                ToastUtils.showToast(getContext(), s);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }
        });
    }

    private void upShortRecipes() {
        loadingDialog.show();
        // Sequence numbers start at 1 in displayed order, so three rows become 1, 2, 3 before
        // upload.
        int count = 1;
        for (DeviceFunction item : adapter.getData()) {
            item.sequence = count;
            count++;
        }
        ProductService.shortDeviceFunction(did, model, "2", adapter.getData(), new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                // Only after the server accepts the order is the menu sent to the oven; the dialog
                // stays up until the screen closes.
                setDeviceMenu(adapter.getData());
            }

            @Override
            public void onFailure(int i, String s) {
                // On failure the screen stays open so the user can retry saving.
                loadingDialog.dismiss();
                ToastUtils.showToast(getContext(), s);
            }
        });
    }

    private void setDeviceMenu(List<DeviceFunction> data) {
        try {
            CDevice device = TokitManager.getDeviceManager().getDevice(did);
            OvenCookStatus status = TokitManager.getDeviceManager().getCookStatus(did).toOvenCookStatus();
            // Three outcomes: online and on standby pushes the menu, online but busy gives up with
            // a toast, and offline closes with a notice that the change is applied at next
            // connection.
            if (status.isOnline() && !status.isShutdown()) {
                if (!status.isStandby()) {
                    ToastUtils.showToast(getContext(), "设备运行中，无法操作");
                    finish();
                } else {
                    new AsyncDeviceMenuTask() {
                        @Override
                        protected void onPostExecute(Object o) {
                            // The screen closes only when the background push finishes.
                            finish();
                        }
                    }.executeParams(device, status, data, true);
                }
            } else {
                ToastUtils.showToast(getContext(), "设备未连接,修改结果将会在您下次连接设备后自动更新！");
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadingDialog.dismiss();
            finish();
        }
    }

    private void getDefaultRecipe(boolean isInBtn) {
        ProductService.queryDeviceDefFunction(did, model, "2", new HttpCallback<List<DeviceFunction>>() {
            @Override
            public void onSuccess(List<DeviceFunction> defaultFunction) {
                // A null body is treated as a failed fetch; the stored defaults then stay as they
                // were.
                if (defaultFunction == null) {
                    ToastUtils.showToast(getContext(), "获取失败");
                } else {
                    for (DeviceFunction data : defaultFunction) {
                        data.type = "2";
                    }
                    defaultFunctions.clear();
                    defaultFunctions.addAll(defaultFunction);
                    // When true the defaults replace the list on screen; the startup path passes
                    // false.
                    if (isInBtn) {
                        adapter.setNewData(defaultFunction);
                    }
                    updateResetButton(adapter.getData());
                }
            }

            @Override
            public void onFailure(int i, String s) {

            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Enables the reset row only when the list differs from the defaults in ids or order. Ids are
     * joined with spaces, so defaults 3,5,7 give "3 5 7 " and a reordered 5,3,7 gives "5 3 7 ",
     * which differs and enables the row. Two empty lists both give "" and disable it. Before the
     * defaults arrive the default string is empty, so any non-empty list enables the row.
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
            findViewById(R.id.ll_reset).setAlpha(1.0f);
            findViewById(R.id.ll_reset).setEnabled(true);
        }
    }

    private void showResetRecipe() {
        new ConfirmPopup(this)
                .setTitle("确认重置设备所见吗?")
                .setConfirmTitle("重置")
                .setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResetRecipe();
                    }
                }).show(this);
    }

    private void showCancelEdit() {
        new ConfirmPopup(this)
                .setTitle("放弃编辑自定义功能?")
                .setConfirmTitle("放弃")
                .setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).show(this);
    }

    /**
     * Reset asks for confirmation first; cancel closes without saving, and save starts the upload
     * chain.
     */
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

}
