/*
 * Shows a cooker home screen as a two-column grid, with a header that lists the user's devices and
 * a header titled for quick functions, followed by function and rice entries loaded from the
 * server. onCreateView builds the view once, adds both headers and requests the index data.
 * onResume registers a receiver and refreshes the device list, and onPause unregisters it. The
 * device count in statusAdapter gates every function and rice click, and card actions go through
 * confirm popups that end cooking on a device.
 */
package com.fenlalia.app.ui.fragment;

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
import android.widget.TextView;

import com.fenlalia.app.PluginNavigation;
import com.fenlalia.app.R;
import com.fenlalia.app.adapter.SKCookerAdapter;
import com.fenlalia.app.adapter.SKCookerHomeAdapter;
import com.fenlalia.app.adapter.SKDeviceStatusAdapter;
import com.fenlalia.app.bean.CookerIndex;
import com.fenlalia.app.bean.DeviceFunction;
import com.fenlalia.app.manager.CookRoomManager;
import com.fenlalia.app.manager.TokitUserManager;
import com.fenlalia.app.ui.ChooseRiceActivity;
import com.fenlalia.app.ui.DeviceGroupActivity;
import com.fenlalia.app.utils.Utils;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.method.SKCookerDevice;
import com.fenlalia.core.iot.status.SKCookStatus;
import com.fenlalia.core.widget.ToastUtils;
import com.fenlalia.core.widget.dialog.LoadingDialog;
import com.fenlalia.core.widget.popup.ConfirmPopup;
import com.fenlalia.core.widget.popup.KCookErrorPopup;

import java.util.List;

public class SKCookerHomeFragment extends Fragment {


    private RecyclerView dataView;
    private View rootView;
    /**
     * Holds the grid rows: headers added in setHeadView, official functions and rices from
     * getData.
     */
    private SKCookerHomeAdapter adapter = new SKCookerHomeAdapter();
    private GridLayoutManager manager;

    /**
     * Drives the device list inside deviceHead; its device count decides whether function clicks
     * open anything or prompt to add a device.
     */
    private SKDeviceStatusAdapter statusAdapter = new SKDeviceStatusAdapter();
    /**
     * Kept so setMoreView can find tv_more in the header after creation.
     */
    private View deviceHead;
    /**
     * One dialog shared by every end-cooking request started from showDialogBox.
     */
    private LoadingDialog loadingDialog;

    /**
     * Created lazily on the first device error and reused afterwards.
     */
    private KCookErrorPopup cookErrorPopup;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cached view is returned on later calls, so headers are not added twice and data is
        // not fetched again; it must first leave its old parent, because Android throws if a view
        // that already has a parent is added to another.
        if (rootView != null) {
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(rootView);
            }
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_cooker, null);
        dataView = (RecyclerView) rootView.findViewById(R.id.data_view);
        manager = new GridLayoutManager(getContext(), 2);
        dataView.setLayoutManager(manager);
        dataView.setAdapter(adapter);
        // Header rows and rows past the function list span the full width
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example with four functions: position 0 and positions 5 and above take both
                // columns, while positions 1 to 4 take one column each.
                if (position == 0) {
                    return manager.getSpanCount();
                }else if(position > adapter.getData().size()){
                    return manager.getSpanCount();
                }else {
                    return 1;
                }
            }
        });

        dataView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int index = parent.getChildAdapterPosition(view);
                // Negative offsets make grid items overlap: every row after position 0 moves up
                // 33dp, even positions reach 11dp further left and odd positions 11dp further
                // right, e.g. position 2 gets top -33dp and left -11dp.
                if(index > 0) {
                    outRect.top += - Utils.dipToPx(view.getContext(), 33);
                    if(index % 2 == 0){
                        outRect.left += - Utils.dipToPx(view.getContext(), 11);
                    }else{
                        outRect.right += - Utils.dipToPx(view.getContext(), 11);
                    }
                }
            }
        });

        adapter.setItemClickListener(new BaseAdapter.onClickListener() {
            @Override
            public void onClick(View view, Object data) {
                // With no devices the click only shows a prompt; otherwise data that is not a
                // DeviceFunction is ignored.
                if (statusAdapter.getDeviceCount() <= 0) {
                    showAddDeviceHint();
                } else {
                    if (data instanceof DeviceFunction) {
                        // Opens the function by its id under the "skcook" key, then logs an event
                        // whose label joins the function id and name.
                        PluginNavigation.openFunction(getContext(), "skcook", String.valueOf(((DeviceFunction) data).getId()));
                        TokitManager.getPiwikManager().event("厨房", "快捷功能", "厨房-快捷功能-小饭煲." + ((DeviceFunction) data).getId() + "." + ((DeviceFunction) data).getFunctionName(), "");
                    }
                }
            }
        });

        // Rice entries share the same device guard through onClickListener.
        adapter.setRiceClick(onClickListener);
        loadingDialog = new LoadingDialog(getContext());
        setHeadView();
        getData();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered on every resume and unregistered in onPause.
        setBroadcastReceiver();
        // Reloads devices on every resume, which also updates setOwnDevice and the more label.
        setDeviceDataView();
    }

    @Override
    public void onPause() {
        try{
            getContext().unregisterReceiver(receiver);
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the cached root so the next onCreateView can attach it to a new container.
        ViewParent parent = rootView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(rootView);
        }
    }

    private void setHeadView() {
        deviceHead = getLayoutInflater().inflate(R.layout.recycle_item_device_list, dataView, false);
        RecyclerView deviceView = (RecyclerView) deviceHead.findViewById(R.id.rv_item_induction);
        deviceView.setLayoutManager(new LinearLayoutManager(getContext()));
        deviceView.setAdapter(statusAdapter);
        RecyclerView.ItemAnimator itemAnimator = deviceView.getItemAnimator();
        // Turns off the cross-fade on item changes, so per-device updates from notifyDevice redraw
        // in place.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        TextView tv_more = (TextView) deviceHead.findViewById(R.id.tv_more);
        // Stays hidden until setMoreView finds more devices than are shown.
        tv_more.setVisibility(View.INVISIBLE);
        statusAdapter.setOnClickStatusAction(new SKCookerAdapter.OnClickStatusAction() {
            @Override
            public void OnClick(View v, SKCookStatus skCookStatus) {
                showDialogBox(skCookStatus);
            }
        });
        deviceView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.left += Utils.dipToPx(view.getContext(), 14);
                outRect.right += Utils.dipToPx(view.getContext(), 14);
                outRect.bottom += Utils.dipToPx(view.getContext(), 14);
            }
        });
        View quickStatic = getLayoutInflater().inflate(R.layout.recycle_item_quick_static_title, dataView, false);
        // Header order sets grid position: the device list comes first at position 0, the quick
        // title follows.
        adapter.addHeadView(deviceHead);
        adapter.addHeadView(quickStatic);
    }

    private void getData() {
        // Requests the index for type "3"; on failure nothing happens and the grid keeps only its
        // headers.
        CookRoomManager.getInstance().getDeviceTypeIndex("3", new HttpCallback<CookerIndex>() {
            @Override
            public void onSuccess(CookerIndex cookerIndex) {
                adapter.setNewData(cookerIndex.getOfficialFunctions());
                adapter.setRices(cookerIndex.getRices());
                statusAdapter.setBanners(cookerIndex.getBanners());
            }

            @Override
            public void onFailure(int code, String e) {
            }
        });
    }

    private void setMoreView() {
        TextView tv_more = (TextView) deviceHead.findViewById(R.id.tv_more);
        // While collapsed the label formats the more_item string with the hidden device count;
        // while expanded it shows the hide string.
        if (statusAdapter.isHide()) {
            tv_more.setText(String.format(getString(R.string.more_item), statusAdapter.getMoreDeviceCount()));
        } else {
            tv_more.setText(getString(R.string.hide));
        }

        if (statusAdapter.isMore()) {
            tv_more.setVisibility(View.VISIBLE);
        } else {
            tv_more.setVisibility(View.INVISIBLE);
        }
        // Each call replaces the previous listener, so only one toggle handler is active at a
        // time.
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv_more = (TextView) deviceHead.findViewById(R.id.tv_more);
                // Flips the adapter's hide state and rewrites the label to match the new state.
                if (statusAdapter.isHide()) {
                    statusAdapter.setHide(false);
                    tv_more.setText(getString(R.string.hide));
                } else {
                    statusAdapter.setHide(true);
                    tv_more.setText(String.format(getString(R.string.more_item), statusAdapter.getMoreDeviceCount()));
                }
            }
        });
    }

    private void setDeviceDataView() {
        // If the device manager is null, statusAdapter keeps its earlier devices and the count
        // below uses them.
        if (TokitManager.getDeviceManager() != null) {
            List<CDevice> devices = TokitManager.getDeviceManager().getDevices();
            statusAdapter.setData(devices);
        }
        // Tells the grid adapter whether the user owns any device, based on the count just loaded.
        if (statusAdapter.getDeviceCount() > 0) {
            adapter.setOwnDevice(true);
        } else {
            adapter.setOwnDevice(false);
        }
        setMoreView();
    }

    /**
     * Handles rice clicks: without devices it prompts; otherwise it logs an event and opens
     * ChooseRiceActivity with isCookRoom set to true.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (statusAdapter.getDeviceCount() <= 0) {
                showAddDeviceHint();
            } else {
                TokitManager.getPiwikManager().event("厨房", "快捷功能", "厨房-快捷功能-小饭煲.米种库", "");
                Intent intent = new Intent();
                intent.putExtra("isCookRoom", true);
                intent.setClass(view.getContext(), ChooseRiceActivity.class);
                view.getContext().startActivity(intent);
            }
        }
    };

    private void setBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("GET_DEVICE_ACTION");
        intentFilter.addAction("GET_DEVICE_PROP_ACTION");
        getContext().registerReceiver(receiver, intentFilter);
    }

    /**
     * GET_DEVICE_ACTION reloads the whole device list; GET_DEVICE_PROP_ACTION refreshes one device
     * by its "did" extra and opens the error popup when that device reports an error.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "GET_DEVICE_ACTION":
                    setDeviceDataView();
                    break;
                case "GET_DEVICE_PROP_ACTION":
                    String did = intent.getStringExtra("did");
                    statusAdapter.notifyDevice(did);
                    if (statusAdapter.isError(did)) {
                        showErrorView(statusAdapter.getErrorCode(did));
                    }
                    break;
            }
        }
    };

    private void showAddDeviceHint() {
        // A user for whom isLoginXm is false is first asked to bind an account; otherwise the
        // popup offers to open DeviceGroupActivity to add a device.
        if (!TokitUserManager.getInstance().isLoginXm()) {
            showHintXmOauth();
        } else {
            new ConfirmPopup(getActivity())
                    .setTitle("暂无设备支持使用, 去添加设备吗?")
                    .setConfirmTitle("立即添加")
                    .setConfirmOnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent();
                            intent.setClass(getContext(), DeviceGroupActivity.class);
                            startActivity(intent);
                        }
                    }).show(getActivity());
        }
    }

    /**
     * Used by the bind flow in showHintXmOauth; success does nothing, and failure shows the
     * returned message as a toast.
     */
    private TokitUserManager.UserCallback mUserCallback = new TokitUserManager.UserCallback() {
        @Override
        public void onSuccess(Object data) {
        }

        @Override
        public void onFailure(int code, String msg) {
            ToastUtils.showToast(getContext(), msg);
        }
    };

    private void showHintXmOauth() {
        new ConfirmPopup(getActivity())
                .setTitle("添加使用Tokit设备，需绑定小米账号")
                .setConfirmTitle("立即绑定")
                .setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TokitUserManager.getInstance().bindXmAccount(getActivity(), mUserCallback);
                    }
                }).show(getActivity());
    }

    private void showDialogBox(SKCookStatus status) {
        // The message is chosen in order: reservation first, then either keep-warm state, then
        // cooking; a status matching none of these keeps the cooking text.
        String message = "确认终止烹饪吗？";
        if (status.isPre()) {
            message = "确认取消预约吗？";
        } else if (status.isKeepWarm() || status.isManualKeepWarm()) {
            message = "确认取消保温吗?";
        } else if (status.isCooking()) {
            message = "确认终止烹饪吗？";
        }

        ConfirmPopup confirmPopup = new ConfirmPopup(getActivity()).setTitle(message);

        String buttonTitle = "确认";
        // The specific button title appears only for a cooking status whose menu id is not 4;
        // every other status gets the generic confirm title.
        if(status.isCooking() && status.getMenuId() != 4){
            buttonTitle = "终止烹饪";
        }
        confirmPopup.setConfirmTitle(buttonTitle).setConfirmOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingDialog.show();
                // Success shows a toast, asks the device manager to fetch properties for this did
                // and dismisses the loading dialog; failure only dismisses it.
                SKCookerDevice.setEnd(status.did, new SKCookerDevice.CommonHandler<String>() {
                    @Override
                    public void onSucceed(String data) {
                        ToastUtils.showToast(getContext(), "烹饪已取消");
                        TokitManager.getDeviceManager().setGetProp(status.did);
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        loadingDialog.dismiss();
                    }
                });
            }
        }).show(getActivity());
    }

    private void showErrorView(int errorCode) {
        // The confirm handler is empty, so the popup's own button handling is all that runs on
        // confirm.
        if (cookErrorPopup == null) {
            cookErrorPopup = new KCookErrorPopup(getActivity()).setConfirmOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
        // The current error code and activity go to the reused popup on every device error.
        cookErrorPopup.setErrorCode(errorCode, getActivity());
    }

}
