/*
 * Lets the user reorder a device's recipe functions by dragging, save that order to the server and
 * push it to the cooker, or reset the list to the server's defaults. On start it loads the current
 * list into the adapter, then fetches the default list into defaultFunctions. updateResetButton
 * compares the two id sequences after every drag, adapter notification and default load, and dims
 * and disables the reset control when they match. Saving numbers the items from 1, posts them, and
 * sends the menu to the device only after the server accepts it. Resetting asks for confirmation,
 * resets on the server, and sends a factory reset to the device only when it is awake and online.
 */
package tokit.kcooker;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.method.KCookerDevice;
import com.fenlalia.core.iot.status.CookStatus;
import com.fenlalia.core.iot.status.KCookStatus;
import com.fenlalia.core.utils.AppExecutors;
import com.fenlalia.core.widget.ToastUtils;
import com.fenlalia.core.widget.dialog.LoadingDialog;
import com.fenlalia.core.widget.popup.ConfirmPopup;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tokit.kcooker.adapter.SwipeShortAdapter;
import tokit.kcooker.utils.AsyncDeviceMenuTask;
import tokit.net.api.ProductService;
import tokit.net.bean.DeviceFunction;

public class ShortRecipeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both values come from the launching intent and are passed to every ProductService call and
     * device-manager lookup.
     */
    private String did;
    private String model;

    private LoadingDialog loadingDialog;

    private SwipeMenuRecyclerView dataView;
    /**
     * Holds the last default list that loaded. It stays empty until that arrives, and in that
     * state the reset control is enabled whenever the current list is non-empty.
     */
    private List<DeviceFunction> defaultFunctions = new ArrayList<>();
    private SwipeShortAdapter adapter;

    /**
     * Set in setResetRecipe before the server call, and read in its success callback to decide
     * whether the device also gets a factory reset.
     */
    private int reset_type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kc_activity_short_recipe);
        did = getIntent().getStringExtra("did");
        model = getIntent().getStringExtra("model");
        // Whether this dialog is showing also acts as the guard in upShortRecipes against a second
        // save.
        loadingDialog = new LoadingDialog(getContext());
        loadingDialog.setBackDismiss(false);
        dataView = (SwipeMenuRecyclerView) findViewById(R.id.data_view);
        findViewById(R.id.tv_save).setOnClickListener(this);
        dataView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SwipeShortAdapter(dataView);
        // Swipe-to-delete is off, so only drag reordering changes the list here.
        dataView.setItemViewSwipeEnabled(false);
        dataView.setOnItemMoveListener(new OnItemMoveListener() {
            @Override
            public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                // 此方法在Item拖拽交换位置时被调用。
                // 第一个参数是要交换为之的Item的ViewHolder，第二个参数是目标位置的ViewHolder。
                // 交换数据，并更新adapter。
                int fromPosition = srcHolder.getAdapterPosition();
                int toPosition = targetHolder.getAdapterPosition();
                // The view move and the list swap use the same two positions, so the adapter's
                // list matches the screen before the reset state is recomputed.
                adapter.notifyItemMoved(fromPosition, toPosition);
                Collections.swap(adapter.getData(), fromPosition, toPosition);
                updateResetButton(adapter.getData());
                return true;
            }

            @Override
            public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
             // 此方法在Item在侧滑删除时被调用。
            }
        });
        // Whenever the adapter reports a data change, the reset control is checked against the
        // defaults again.
        adapter.setOnDataNotify(new SwipeShortAdapter.OnDataNotify() {
            @Override
            public void Notify() {
                updateResetButton(adapter.getData());
            }
        });
        dataView.setAdapter(adapter);
        getDeviceRecipes();
    }

    /**
     * 获取设备推荐菜单
     */
    private void getDeviceRecipes() {
        loadingDialog.show();
        ProductService.queryDeviceFunction(did, model, "1", new HttpCallback<List<DeviceFunction>>() {
            @Override
            public void onSuccess(List<DeviceFunction> result) {
                // The current list is set first. Defaults are then fetched with isInBtn false, so
                // they only feed the comparison and do not replace what is shown. If this call
                // fails, the list stays empty and onFinish still closes the dialog.
                adapter.setNewData(result);
                getDefFunctions(false);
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
     * 更新接口
     */
    private void upShortRecipes() {
        // While the dialog shows, for the initial load or a save in progress, another tap on save
        // does nothing.
        if (loadingDialog.isShowing()) {
            return;
        } else {
            loadingDialog.show();
        }
        //重置排序
        int count = 1;
        // Sequence is rewritten from the on-screen order. For example, three items dragged into
        // the order C, A, B get sequence 1, 2, 3 in that order, and the server reads the new order
        // from these numbers.
        for (DeviceFunction item : adapter.getData()) {
            item.sequence = count;
            count++;
        }
        ProductService.shortDeviceFunction(did, model, "1", adapter.getData(), new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                // The menu goes to the device only after the server accepts the order. finish()
                // runs right after, whether setDeviceMenu started the push or stopped early with a
                // toast.
                setDeviceMenu(adapter.getData());
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure the activity stays open with the server's message, so the user can
                // try to save again.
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
     * 获取默认菜单
     */
    private void getDefFunctions(boolean isInBtn) {
        ProductService.queryDeviceDefFunction(did, model, "1", new HttpCallback<List<DeviceFunction>>() {
            @Override
            public void onSuccess(List<DeviceFunction> result) {
                // A null result shows a toast and leaves defaultFunctions and the reset state as
                // they were.
                if (result == null) {
                    ToastUtils.showToast(getContext(), "获取失败");
                } else {
                    for (DeviceFunction item : result) {
                        // Each default is marked with type "2" before it is stored or shown.
                        item.type = "2";
                    }
                    // defaultFunctions keeps its own copy of the references, so reordering the
                    // list handed to the adapter does not reorder it.
                    defaultFunctions.clear();
                    defaultFunctions.addAll(result);
                    if(isInBtn){
                        adapter.setNewData(result);
                    }
                    updateResetButton(adapter.getData());
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    /**
     * 重置配方
     */
    private void setResetRecipe() {
        // Each guard shows the same status message and returns before any server call is made.
        if (TokitManager.getDeviceManager() == null) {
            ToastUtils.showToast(getContext(), getString(R.string.ih_save_function_device_error_status));
            return;
        }
        CDevice cDevice = TokitManager.getDeviceManager().getDevice(did);
        if (cDevice == null) {
            ToastUtils.showToast(getContext(), getString(R.string.ih_save_function_device_error_status));
            return;
        }
        KCookStatus kCookStatus = TokitManager.getDeviceManager().getCookStatus(did).toKCookStatus();
        // The mode is chosen from the cook status at this moment. An asleep or offline device gets
        // a server-only reset.
        if (kCookStatus.isSleep() || !kCookStatus.isOnline()) {
            // With 2, only the server is reset and no factory reset is sent to the device.
            reset_type = 2;
        } else {
            reset_type = 0;
        }

        ProductService.resetDevice(did, model, "1", new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                // Server-only path: the user is told the device is offline and the screen closes.
                if (reset_type == 2) {
                    ToastUtils.showToast(getContext(), getString(R.string.ih_save_function_device_off_line));
                    ShortRecipeActivity.this.finish();
                } else {
                    // The device is online, so a factory reset is sent. The screen closes after
                    // the toast whether the command succeeds or fails.
                    KCookerDevice.setFactoryReset(did, new KCookerDevice.CommonHandler<String>() {
                        @Override
                        public void onSucceed(String handler) {
                            ToastUtils.showToast(getContext(), "重置成功");
                            ShortRecipeActivity.this.finish();
                        }

                        @Override
                        public void onFailed(int code, String reason) {
                            ToastUtils.showToast(getContext(), "重置失败");
                            ShortRecipeActivity.this.finish();
                        }
                    });
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // A server failure shows the message and keeps the screen open, and no device
                // command is sent.
                ToastUtils.showToast(getContext(), msg);
            }
        });
    }


    /**
     * 判断是否为默认配方
     */
    private void updateResetButton(List<DeviceFunction> data) {
        // Ids are joined with trailing spaces and compared as strings. For example, defaults 3, 1
        // give "3 1 " and a current list 3, 1 gives the same string, so the control is dimmed to
        // 0.5 and disabled. Any reorder, added item or missing item makes the strings differ and
        // enables it.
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


    /**
     * 显示重置配方弹窗
     */
    private void showResetRecipe() {
        // A reset starts only from this popup's confirm action.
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


    /**
     * 显示取消编辑弹窗
     */
    private void showCancelEdit() {
        // Confirming closes the screen without saving the reordered list.
        new ConfirmPopup(this)
                .setTitle(getString(R.string.ih_cancel_edit_custom))
                .setConfirmTitle(getString(R.string.ih_reset))
                .setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .show(this);
    }

    /**
     * 将菜单同步到设备
     */

    private void setDeviceMenu(List<DeviceFunction> functions) {
        // An empty or null list is refused with a toast before the device state is looked at.
        if (functions == null || functions.size() == 0) {
            ToastUtils.showToast(getContext(), getString(R.string.ih_save_function_device_size_empty));
            return;
        }
        if (TokitManager.getDeviceManager() == null) {
            ToastUtils.showToast(getContext(), getString(R.string.ih_save_function_device_error_status));
            return;
        }
        CDevice cDevice = TokitManager.getDeviceManager().getDevice(did);
        CookStatus cookStatus = TokitManager.getDeviceManager().getCookStatus(did);
        KCookStatus kCookStatus = cookStatus.toKCookStatus();
        // A menu push is refused while the device is cooking, and also while it is asleep or
        // offline.
        if (kCookStatus.isRunning()) {
            ToastUtils.showToast(getContext(), getString(R.string.ih_device_running_control_error));
            return;
        }
        if (kCookStatus.isSleep() || !kCookStatus.isOnline()) {
            ToastUtils.showToast(getContext(), getString(R.string.ih_save_function_device_off_line));
            return;
        }
        // The push runs on the network IO executor with the device, its status and the list. When
        // it completes, setGetProp is called for the same did through TokitManager rather than
        // through this activity, which may already be finishing.
        new AsyncDeviceMenuTask() {
            @Override
            protected void onPostExecute(Object o) {
                TokitManager.getDeviceManager().setGetProp(did);
            }
        }.executeOnExecutor(AppExecutors.getInstance().networkIO(), cDevice, kCookStatus, functions);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.ll_reset) {
            showResetRecipe();

        } else if (i == R.id.tv_cancel) {
            finish();

        } else if (i == R.id.tv_save) {
            upShortRecipes();

        }
    }
}
