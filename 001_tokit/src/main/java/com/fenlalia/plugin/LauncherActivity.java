/*
 * Lists the devices known to the Tokit device manager and opens a model-specific screen when one
 * is tapped. Two check boxes choose between the cooking, options and main screens, and a text
 * field supplies an id. Button clicks open fixed screens with a fixed did, open the step and
 * recipe editors, or ask the manager to resend its device list. A receiver registered only while
 * the activity is resumed reloads the list from the manager whenever a GET_DEVICE_ACTION broadcast
 * arrives.
 */
package com.fenlalia.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.utils.CookUtils;
import com.fenlalia.core.widget.ToastUtils;

import java.util.List;

import tokit.ihcooker.AddFireStepActivity;
import tokit.ihcooker.AddTempStepActivity;
import tokit.oven.EditCustomActivity;
import tokit.recipe.RecipeActivity;
import tokit.skcooker.CookingActivity;
import tokit.skcooker.CookingOptionsActivity;
import tokit.skcooker.MainActivity;

public class LauncherActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Backs the RecyclerView and is refilled from the device manager in onCreate and on each
     * device broadcast.
     */
    private DeviceAdapter adapter;

    /**
     * When checked, tapping a device opens its cooking screen; this takes precedence over cb_func.
     */
    CheckBox cb_cooking;
    /**
     * When checked and cb_cooking is not, tapping a device opens its options screen, passing
     * ed_id's text as the "id" extra.
     */
    CheckBox cb_func;
    /**
     * Free text read at click time: sent as the "id" extra for option screens and parsed to an int
     * for the recipe screen.
     */
    EditText ed_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pn_activity_launcher);

        adapter = new DeviceAdapter();
        RecyclerView dataView = getView(R.id.data_view);
        cb_cooking = findViewById(R.id.cb_cooking);
        cb_func = findViewById(R.id.cb_func);
        ed_id = findViewById(R.id.ed_id);

        dataView.setLayoutManager(new LinearLayoutManager(this));
        dataView.setAdapter(adapter);
        // The manager can be null, in which case the list starts empty and the btn_list button
        // shows a toast instead of requesting devices.
        if (TokitManager.getDeviceManager() != null) {
            List<CDevice> devices = TokitManager.getDeviceManager().getDevices();
            adapter.setNewData(devices);
        }

        // Every started screen receives the device's did and model. The model string alone picks
        // the target package, then the check boxes pick the screen within it.
        adapter.setItemClickListener(new BaseAdapter.onClickListener<CDevice>() {
            @Override
            public void onClick(View view, CDevice item) {
                Intent intent = new Intent();
                intent.putExtra("did", item.getDid());
                intent.putExtra("model", item.getModel());

                switch (item.getModel()) {

                    // Example: for this model with cb_cooking unchecked and cb_func checked, the
                    // intent gets "id" from ed_id and targets
                    // tokit.ihcooker.CookingOptionsActivity. tkv1 and tkpro1 are routed
                    // identically.
                    case "tokit.ihcooker.tkv1":
                        if (cb_cooking.isChecked()) {
                            intent.setClass(getContext(), tokit.ihcooker.CookingActivity.class);
                        } else if (cb_func.isChecked()) {
                            intent.putExtra("id", ed_id.getText().toString());
                            intent.setClass(getContext(), tokit.ihcooker.CookingOptionsActivity.class);
                        } else {
                            intent.setClass(getContext(), tokit.ihcooker.MainActivity.class);
                        }
                        break;

                    case "tokit.ihcooker.tkpro1":
                        if (cb_cooking.isChecked()) {
                            intent.setClass(getContext(), tokit.ihcooker.CookingActivity.class);
                        } else if (cb_func.isChecked()) {
                            intent.putExtra("id", ed_id.getText().toString());
                            intent.setClass(getContext(), tokit.ihcooker.CookingOptionsActivity.class);
                        } else {
                            intent.setClass(getContext(), tokit.ihcooker.MainActivity.class);
                        }
                        break;

                    // This model routes to the tokit.kcooker package, not to the tokit.skcooker
                    // classes imported at the top.
                    case "tokit.cooker.tk4001":

                        if (cb_cooking.isChecked()) {
                            intent.setClass(getContext(), tokit.kcooker.CookingActivity.class);
                        } else if (cb_func.isChecked()) {
                            intent.putExtra("id", ed_id.getText().toString());
                            intent.setClass(getContext(), tokit.kcooker.CookingOptionsActivity.class);
                        } else {
                            intent.setClass(getContext(), tokit.kcooker.MainActivity.class);
                        }

                        break;

                    // Oven models have no options screen, so cb_func is ignored here and anything
                    // other than cb_cooking opens the main screen.
                    case "tokit.oven.tk32pro1":
                        if (cb_cooking.isChecked()) {
                            intent.setClass(getContext(), tokit.oven.CookingActivity.class);
                        } else {
                            intent.setClass(getContext(), tokit.oven.MainActivity.class);
                        }
                        break;

                    // The unqualified classes here resolve to the imported tokit.skcooker
                    // activities.
                    case "tokit.cooker.tk20l01":
                        if (cb_cooking.isChecked()) {
                            intent.setClass(getContext(), CookingActivity.class);
                        } else if (cb_func.isChecked()) {
                            intent.putExtra("id", ed_id.getText().toString());
                            intent.setClass(getContext(), CookingOptionsActivity.class);
                        } else {
                            intent.setClass(getContext(), MainActivity.class);
                        }
                        break;

                    case "tokit.oven.tk12l01":
                        if (cb_cooking.isChecked()) {
                            intent.setClass(getContext(), tokit.soven.CookingActivity.class);
                        } else {
                            intent.setClass(getContext(), tokit.soven.MainActivity.class);
                        }
                        break;

                    // An unrecognised model starts nothing.
                    default:
                        return;
                }

                startActivity(intent);
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Each case fills this intent and breaks to the shared startActivity call at the end;
        // btn_list returns early since it only sends a request.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_ih_skcooker:
                // These device buttons bypass the list and pass the fixed did "123456" with no
                // model extra.
                intent.putExtra("did", "123456");
                intent.setClass(this, MainActivity.class);
                break;

            case R.id.btn_oven_cooker:
                intent.putExtra("did", "123456");
                intent.setClass(this, tokit.oven.MainActivity.class);
                break;

            case R.id.btn_k_cooker:
                intent.putExtra("did", "123456");
                intent.setClass(this, tokit.kcooker.MainActivity.class);
                break;

            case R.id.btn_ih_cooker:
                intent.putExtra("did", "123456");
                intent.setClass(this, tokit.ihcooker.MainActivity.class);
                break;

            case R.id.btn_soven:
                intent.putExtra("did", "123456");
                intent.setClass(this, tokit.soven.MainActivity.class);
                break;

            case R.id.btn_list:
                // Shows a toast and stops when the manager is absent.
                if (TokitManager.getDeviceManager() == null) {
                    ToastUtils.showToast(this, "请安装Tokit App");
                    return;
                }
                TokitManager.getDeviceManager().sendGetDevices();
                return;

            case R.id.btn_add_fire:
                // Both step editors receive the same "add" tag.
                intent.putExtra("TAG", "add");
                intent.setClass(this, AddFireStepActivity.class);
                break;
            case R.id.btn_add_temp:
                intent.putExtra("TAG", "add");
                intent.setClass(this, AddTempStepActivity.class);
                break;
            case R.id.btn_add_oven:
                intent.setClass(this, EditCustomActivity.class);
                break;

            case R.id.btn_recipe:
                intent.setClass(this, RecipeActivity.class);
                // The text is converted with CookUtils.strToInt and sent as the int extra
                // "recipe_id".
                int id = CookUtils.strToInt(ed_id.getText().toString());
                intent.putExtra("recipe_id", id);
                break;
        }
        startActivity(intent);
    }

    /**
     * Replaces the adapter's data with the manager's current device list on each broadcast it
     * receives.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            List<CDevice> devices = TokitManager.getDeviceManager().getDevices();
            adapter.setNewData(devices);
        }

    };


    @Override
    protected void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause, so the list only updates while the activity
        // is in the foreground. The two calls must stay paired because unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        IntentFilter filter = new IntentFilter();
        filter.addAction("GET_DEVICE_ACTION");
        registerReceiver(receiver, filter);
    }


    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceiver(receiver);
    }


    /**
     * Binds each device to a row showing its name and one of two state labels chosen by
     * isOnline().
     */
    public class DeviceAdapter extends BaseAdapter<CDevice> {

        @Override
        public BaseViewHolder onCreateView(ViewGroup parent, int viewType) {
            return BaseViewHolder.create(parent, R.layout.pn_recycle_item_device);
        }

        @Override
        public void onBindView(BaseViewHolder holder, int position) {
            // Null entries in the data list get no text set on their row.
            CDevice device = getData().get(position);
            if (device != null) {
                holder.setText(R.id.tv_name, device.getName());
                holder.setText(R.id.tv_state, device.isOnline() ? "在线" : "离线");
            }
        }

    }
}
