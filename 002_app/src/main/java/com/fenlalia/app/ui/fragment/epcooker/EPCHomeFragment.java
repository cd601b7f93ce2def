/*
 * Builds the pressure-cooker home screen: a two-column grid RecyclerView whose adapter holds two
 * header views (a nested list of device statuses and a custom-cook entry) followed by the shortcut
 * functions fetched from the server. onCreate builds the adapters and popups once, onCreateView
 * builds the view tree once and reuses it, and onResume refreshes the function list and the device
 * list and then subscribes to device broadcasts, which onPause cancels. Broadcasts refresh the
 * whole device list or a single device and its error popup. Device clicks pick a plugin screen or
 * a stop-cooking confirmation from the device's cook status, and function clicks first require at
 * least one bound device.
 */
package com.fenlalia.app.ui.fragment.epcooker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlalia.app.PluginNavigation;
import com.fenlalia.app.R;
import com.fenlalia.app.adapter.epcooker.EPCDeviceStatusAdapter;
import com.fenlalia.app.adapter.epcooker.EPCHomeAdapter;
import com.fenlalia.app.adapter.epcooker.OnEPCDeviceStatusAdapterListener;
import com.fenlalia.app.bean.CookerIndex;
import com.fenlalia.app.bean.CustomFunction;
import com.fenlalia.app.bean.DeviceFunction;
import com.fenlalia.app.manager.CookRoomManager;
import com.fenlalia.app.manager.TokitUserManager;
import com.fenlalia.app.ui.DeviceGroupActivity;
import com.fenlalia.app.utils.SPUtils;
import com.fenlalia.app.utils.Utils;
import com.fenlalia.core.api.DeviceManager;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.method.EPCookerDevice;
import com.fenlalia.core.iot.status.EPCookStatus;
import com.fenlalia.core.widget.ToastUtils;
import com.fenlalia.core.widget.popup.ConfirmPopup;
import com.fenlalia.core.widget.popup.EPCookErrorPopup;

import java.util.List;

public class EPCHomeFragment extends Fragment {
    private static final String TAG = EPCHomeFragment.class.getSimpleName();
    private static final int GRID_LAYOUT_MANAGER_SPAN_COUNT = 2;

    /**
     * Kept for the fragment's whole lifetime, so later onCreateView calls return the same view
     * instead of inflating again.
     */
    private View rootView;
    private LinearLayout llCustomerCook;
    private RecyclerView dataView;
    private TextView tvMore;//显示更多，因设备数量超过2个时使用
    private TextView firstTv;
    private EPCHomeAdapter homeAdapter;//首页适配器显示快捷收藏功能
    private EPCDeviceStatusAdapter deviceStatusAdapter;//烹饪页设备适配器显示设备列表
    private GridLayoutManager gridLayoutManager;
    private SPUtils spUtils;
    /**
     * One popup shared by every confirmation on this screen; each use sets its title, button text
     * and click handler again before showing it, so no earlier handler stays attached.
     */
    private ConfirmPopup confirmPopup;
    private View deviceHead;
    private View customerHead;
    private EPCookErrorPopup cookErrorPopup;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything created here lives as long as the fragment instance, so it survives view
        // recreation along with rootView.
        spUtils = SPUtils.getInstance();
        gridLayoutManager = new GridLayoutManager(getContext(), GRID_LAYOUT_MANAGER_SPAN_COUNT);
        homeAdapter = new EPCHomeAdapter(getContext());
        deviceStatusAdapter = new EPCDeviceStatusAdapter(getContext());
        confirmPopup = new ConfirmPopup(getActivity());
        cookErrorPopup = new EPCookErrorPopup(getActivity());
        cookErrorPopup.setConfirmOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A reused rootView may still be attached to the container from the previous view; a View
        // can have only one parent, so it is removed first or adding it again would throw.
        if (rootView != null) {
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                ViewGroup group = (ViewGroup) parent;
                group.removeView(rootView);
            }
        } else {
            // All setup below, including the head views, runs only on the first inflation.
            rootView = inflater.inflate(R.layout.fragment_cooker, null);

            dataView = (RecyclerView) rootView.findViewById(R.id.data_view);
            dataView.setLayoutManager(gridLayoutManager);
            dataView.setAdapter(homeAdapter);
            // Only adapter position 0 takes both columns; every other item takes one of the
            // GRID_LAYOUT_MANAGER_SPAN_COUNT columns.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (position == 0) {
                        return gridLayoutManager.getSpanCount();
                    }
                    return 1;
                }
            });

            // Negative offsets pull items past their cell edges: every item after position 0 moves
            // up by 33dp, and even positions stretch 11dp to the left and odd ones 11dp to the
            // right. For example, position 2 gets top -33dp and left -11dp, while position 3 gets
            // top -33dp and right -11dp.
            dataView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    int itemPosition = parent.getChildAdapterPosition(view);
                    if (itemPosition > 0) {
                        outRect.top = outRect.top + (-Utils.dipToPx(view.getContext(), 33));
                        if (itemPosition % 2 == 0) {
                            outRect.left = outRect.left + (-Utils.dipToPx(view.getContext(), 11));
                        } else {
                            outRect.right = outRect.right + (-Utils.dipToPx(view.getContext(), 11));
                        }
                    }

                }


            });
            homeAdapter.setItemClickListener(onItemClickListener);
            initHeadView();
        }
        return rootView;
    }

    /**
     * Must run after dataView exists, because both head views are inflated against it (without
     * attaching) so they get its layout params.
     */
    private void initHeadView() {
        //设备列表
        deviceHead = getLayoutInflater().inflate(R.layout.recycle_item_device_list, dataView, false);
        customerHead = getLayoutInflater().inflate(R.layout.epc_home_layout_customer_cook, dataView, false);
        tvMore = deviceHead.findViewById(R.id.tv_more);
        llCustomerCook = customerHead.findViewById(R.id.ll_customer_cook);
        firstTv = customerHead.findViewById(R.id.first_tv);
        RecyclerView deviceView = deviceHead.findViewById(R.id.rv_item_induction);
        deviceView.setLayoutManager(new LinearLayoutManager(getContext()));
        deviceView.setAdapter(deviceStatusAdapter);
        // Change animations are turned off so that per-device refreshes from notifyDevice redraw
        // the row in place instead of cross-fading it.
        RecyclerView.ItemAnimator itemAnimator = deviceView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        deviceView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each device row gets 14dp of space on the left, right and bottom.
                outRect.left = outRect.left + Utils.dipToPx(view.getContext(), 14);
                outRect.right = outRect.right + Utils.dipToPx(view.getContext(), 14);
                outRect.bottom = outRect.bottom + Utils.dipToPx(view.getContext(), 14);
            }
        });
        // The device list is added before the custom-cook header, which sets their order at the
        // top of the grid.
        homeAdapter.addHeadView(deviceHead);
        homeAdapter.addHeadView(customerHead);
        deviceStatusAdapter.setOnEPCDeviceStatusAdapterListener(onEPCDeviceStatusAdapterListener);
        tvMore.setOnClickListener(onClickListener);
        llCustomerCook.setOnClickListener(onClickListener);
    }

    private void initBroadcastReceiver() {
        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction("GET_DEVICE_ACTION");
        actionFilter.addAction("GET_DEVICE_PROP_ACTION");
        // This registers on every onResume, and the matching unregister is in onPause.
        getContext().registerReceiver(mBroadcastReceiver, actionFilter);
    }

    /**
     * Handles the two actions registered in initBroadcastReceiver. GET_DEVICE_ACTION reloads the
     * full device list, and GET_DEVICE_PROP_ACTION refreshes one device by its "did" extra.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "GET_DEVICE_ACTION":
                    updateDeviceData();
                    break;
                case "GET_DEVICE_PROP_ACTION":
                    String did = intent.getStringExtra("did");
                    deviceStatusAdapter.notifyDevice(did);
                    // The error code is read and passed to the popup only for devices this adapter
                    // lists, so other devices' updates never reach the popup.
                    if (deviceStatusAdapter.isInDeviceList(did)) {
                        DeviceManager deviceManager = TokitManager.getDeviceManager();
                        EPCookStatus cookStatus = deviceManager.getCookStatus(did).toEPCookStatus();
                        cookErrorPopup.setErrorCode(cookStatus.getDeviceErrorCode(), getActivity());
                    }
                    break;
            }
        }
    };

    /**
     * Both callbacks first check the same set of idle-like states (offline, standby without
     * pressure relief, cooking or stage finished, lid-unlocked standby) and open the device's
     * plugin page for them.
     */
    private OnEPCDeviceStatusAdapterListener onEPCDeviceStatusAdapterListener = new OnEPCDeviceStatusAdapterListener() {
        @Override
        public void onItemClick(EPCDeviceStatusAdapter adapter, CDevice device, EPCookStatus cookStatus) {
            //print device
            if (cookStatus.isOffline()
                    || (cookStatus.isStandBy() && !cookStatus.isPressureRelief())//待机且未卸荷
                    || cookStatus.isCookingFinish()//烹饪完成
                    || cookStatus.isCookingStageFinish()//烹饪阶段完成
                    || cookStatus.isCoverUnlockStandby()//锅盖未上锁
            ) {
                PluginNavigation.openDevice(getContext(), device.getModel(), device.getDid());
            } else if (cookStatus.isCurrentCookingFunction()) {
                PluginNavigation.openStatusDevice(getContext(), device.getModel(), device.getDid());
            } else if (cookStatus.isCurrentCookingRecipe()) {
                PluginNavigation.openRecipe(getContext(), "1", String.valueOf(cookStatus.getMenuId()), device.getDid());
            }
        }

        @Override
        public void onClickAction(EPCDeviceStatusAdapter adapter, CDevice device, EPCookStatus cookStatus) {
            //control device
            if (cookStatus.isOffline()
                    || (cookStatus.isStandBy() && !cookStatus.isPressureRelief())//待机且未卸荷
                    || cookStatus.isCookingFinish()//烹饪完成
                    || cookStatus.isCookingStageFinish()//烹饪阶段完成
                    || cookStatus.isCoverUnlockStandby()//锅盖未上锁
            ) {
                PluginNavigation.openDevice(getContext(), device.getModel(), device.getDid());
            } else if (cookStatus.isSchedule()) {
                confirmPopup.setTitle(getString(R.string.cancel_schedule_confirm))
                        .setConfirmTitle(getString(R.string.confirm))
                        .setConfirmOnClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                EPCookerDevice.stopCooking(device.getDid(), null);
                            }
                        })
                        .show(getActivity());
            } else if (cookStatus.isKeepWarm() && (cookStatus.isKeepWarmFunction() || cookStatus.isCookingStageKeepWarm())) {
                confirmPopup.setTitle(getString(R.string.cancel_keep_warm_confirm))
                        .setConfirmTitle(getString(R.string.confirm))
                        .setConfirmOnClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                EPCookerDevice.stopCooking(device.getDid(), null);
                            }
                        })
                        .show(getActivity());
            } else {
                confirmPopup.setTitle(getString(R.string.stop_cooking_confirm))
                        .setConfirmTitle(getString(R.string.stop_cooking))
                        .setConfirmOnClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                EPCookerDevice.stopCooking(device.getDid(), null);
                            }
                        })
                        .show(getActivity());
            }
        }
    };
    /**
     * Handles shortcut taps in the grid. With no bound device, the add-device hint is shown
     * instead, whatever the tapped item is.
     */
    private BaseAdapter.onClickListener onItemClickListener = new BaseAdapter.onClickListener() {
        @Override
        public void onClick(View view, Object obj) {
            if (deviceStatusAdapter.getDeviceCount() <= 0) {
                showAddDeviceHint();
                return;
            }
            if (obj instanceof DeviceFunction) {
                DeviceFunction deviceFunction = (DeviceFunction) obj;

                // Official functions (DeviceFunction) are opened with true and custom ones with
                // false. Each also records a tracking event whose label joins the id and name.
                PluginNavigation.openEPPreCooking(getContext(), String.valueOf(deviceFunction.getId()), true);

                TokitManager.getPiwikManager().event("厨房", "快捷功能", "厨房-快捷功能-电压力锅." + deviceFunction.getId() + "." + deviceFunction.getFunctionName(), "");
            } else if (obj instanceof CustomFunction) {
                CustomFunction customFunction = (CustomFunction) obj;
                PluginNavigation.openEPPreCooking(getContext(), String.valueOf(customFunction.getId()), false);
                TokitManager.getPiwikManager().event("厨房", "快捷功能", "厨房-快捷功能-电压力锅." + customFunction.getId() + "." + customFunction.getName(), "");
            }
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_more) {//显示更多设备栏
                // Flips the collapsed state of the device list and then updates the toggle's text
                // and visibility to match.
                deviceStatusAdapter.setHide(!deviceStatusAdapter.isHide());
                updateMore();
            } else if (id == R.id.ll_customer_cook) {//自定义烹饪
                //判断是否绑定设备
                if (deviceStatusAdapter.getDeviceCount() <= 0) {
                    showAddDeviceHint();
                    return;
                }
                // Checked after the device check, so a user with no devices sees the add-device
                // hint rather than the limit toast.
                if (homeAdapter.isCustomerOverCount()) {
                    ToastUtils.showToast(v.getContext(), getString(R.string.add_custom_function_limit));
                    return;
                }
                // Clears the stored first-entry flag once the user reaches custom cooking with a
                // device bound, so firstTv stays hidden on later refreshes.
                boolean firstEntryAndAddedDevice = spUtils.getFirstEntryAndAddedDevice();
                if (firstEntryAndAddedDevice && deviceStatusAdapter.getDeviceCount() > 0) {
                    spUtils.putFirstEntryAndAddedDevice(false);
                }
                PluginNavigation.openEPCustomerCook(getContext());
            }
        }
    };

    /**
     * Asynchronous: the grid and banners change only when the request succeeds with a non-null
     * result, and a failure leaves the previous data on screen.
     */
    private void updateData() {
        CookRoomManager.getInstance().getDeviceTypeIndex("5", new HttpCallback<CookerIndex>() {
            @Override
            public void onSuccess(CookerIndex cookerIndex) {
                if (cookerIndex == null) {
                    return;
                }
                // Custom functions replace the grid data first and official functions are then
                // appended after them.
                homeAdapter.setNewData(cookerIndex.getCustomFunctionList());
                homeAdapter.addData(cookerIndex.getOfficialFunctions());
                deviceStatusAdapter.setBanners(cookerIndex.getBanners());
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    /**
     * Runs synchronously on resume and on every GET_DEVICE_ACTION broadcast. If there is no device
     * manager, the adapter keeps its previous devices, and the header state below is still
     * recomputed from them.
     */
    private void updateDeviceData() {
        //绑定设备
        DeviceManager deviceManager = TokitManager.getDeviceManager();
        if (deviceManager != null) {
            List<CDevice> devices = deviceManager.getDevices();
            deviceStatusAdapter.setData(devices);
        }
        boolean firstEntryAndAddedDevice = spUtils.getFirstEntryAndAddedDevice();
        firstTv.setVisibility(firstEntryAndAddedDevice && deviceStatusAdapter.getDeviceCount() > 0 ? View.VISIBLE : View.GONE);
        // With no devices the custom-cook entry is dimmed to 40% opacity and the home adapter is
        // told the device list is empty.
        llCustomerCook.setAlpha(deviceStatusAdapter.getDeviceCount() >= 1 ? 1.0F : 0.4F);
        homeAdapter.setDeviceEmpty(deviceStatusAdapter.getDeviceCount() < 1);

        //最多显示两个设备
        deviceStatusAdapter.setHide(deviceStatusAdapter.getDeviceCount() > 2);
        updateMore();
    }

    /**
     * The label comes from isHide: collapsed shows the more_item text filled with
     * getMoreDeviceCount, and expanded shows the hide text. Visibility comes from isShowMore, and
     * INVISIBLE keeps the toggle's space in the layout.
     */
    private void updateMore() {
        if (deviceStatusAdapter.isHide()) {
            tvMore.setText(String.format(getString(R.string.more_item), deviceStatusAdapter.getMoreDeviceCount()));
        } else {
            tvMore.setText(getString(R.string.hide));
        }
        tvMore.setVisibility(deviceStatusAdapter.isShowMore() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 没有添加设备提示框
     */
    private void showAddDeviceHint() {
        // Users who fail the isLoginXm check get the account-binding prompt instead, since they
        // are never offered the add-device screen.
        if (!TokitUserManager.getInstance().isLoginXm()) {
            showHintXmOauth();
        } else {
            confirmPopup.setTitle(getString(R.string.device_empty_confirm))
                    .setConfirmTitle(getString(R.string.immediately_add))
                    .setConfirmOnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //添加设备
                            Intent intent = new Intent();
                            intent.setClass(getContext(), DeviceGroupActivity.class);
                            startActivity(intent);
                        }
                    })
                    .show(getActivity());
        }
    }

    /**
     * Confirming starts bindXmAccount. Success does nothing more here, and failure shows the
     * returned message as a toast.
     */
    private void showHintXmOauth() {
        confirmPopup.setTitle(getString(R.string.device_non_unbound_account_confirm))
                .setConfirmTitle(getString(R.string.immediately_binding))
                .setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TokitUserManager.getInstance().bindXmAccount(getActivity(), new TokitUserManager.UserCallback() {
                            @Override
                            public void onSuccess(Object data) {

                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                ToastUtils.showToast(getContext(), msg);
                            }
                        });
                    }
                })
                .show(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The async fetch starts first and the device refresh runs right away; the receiver is
        // registered last, so broadcasts find the head views already filled.
        updateData();
        updateDeviceData();

        //订阅广播
        initBroadcastReceiver();

    }

    @Override
    public void onPause() {
        //退订广播
        try {
            getContext().unregisterReceiver(mBroadcastReceiver);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the kept rootView from the old container so the next onCreateView can attach it
        // to a new one.
        ViewParent parent = rootView.getParent();
        if (parent != null) {
            ViewGroup group = (ViewGroup) parent;
            group.removeView(rootView);
        }
    }

}
