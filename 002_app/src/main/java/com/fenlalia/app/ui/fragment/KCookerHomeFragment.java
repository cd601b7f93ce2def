/*
 * Builds the kitchen home screen for rice cookers: a two-column grid of quick functions under a
 * device header, where the header holds a nested vertical list of the user's devices. onCreateView
 * wires both adapters, fetches the function, rice and banner data over HTTP, and fills the device
 * list. A broadcast receiver is registered in onResume and removed in onPause, so device-list and
 * per-device status updates arrive only while the screen is in front. Taps on functions or the
 * rice entry lead to an add-device or account-binding prompt when there are no devices. Tapping a
 * device's status action asks for confirmation before ending that cooker's current state.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.fenlalia.app.PluginNavigation;
import com.fenlalia.app.R;
import com.fenlalia.app.adapter.KCookerAdapter;
import com.fenlalia.app.adapter.KCookerHomeAdapter;
import com.fenlalia.app.adapter.KDeviceStatusAdapter;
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
import com.fenlalia.core.iot.method.KCookerDevice;
import com.fenlalia.core.iot.status.KCookStatus;
import com.fenlalia.core.widget.ToastUtils;
import com.fenlalia.core.widget.dialog.LoadingDialog;
import com.fenlalia.core.widget.popup.ConfirmPopup;
import com.fenlalia.core.widget.popup.KCookErrorPopup;

import java.util.List;

public class KCookerHomeFragment extends Fragment {

    private View rootView;
    private RecyclerView dataView;
    private View deviceHead;
    private LoadingDialog loadingDialog;
    /**
     * Grid adapter for the function cards; setHeadView adds the device header and the title view
     * to it, so they share its positions with the function items.
     */
    private KCookerHomeAdapter adapter = new KCookerHomeAdapter();
    /**
     * Adapter for the nested device list inside deviceHead; its device count decides whether taps
     * open features or prompt to add a device.
     */
    private KDeviceStatusAdapter statusAdapter = new KDeviceStatusAdapter();
    private GridLayoutManager manager;


    /**
     * Click handler for the rice-library entry, given to the grid adapter through setRiceClick.
     */
    OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A count of zero or less means the user has no device yet, so the add-device flow
            // runs instead of opening the rice chooser.
            if (statusAdapter.getDeviceCount() <= 0) {
                showAddDeviceHint();
            } else {
                TokitManager.getPiwikManager().event("厨房", "快捷功能", "厨房-快捷功能-电饭煲.米种库", "");
                Intent intent = new Intent();
                intent.putExtra("isCookRoom", true);
                intent.setClass(v.getContext(), ChooseRiceActivity.class);
                v.getContext().startActivity(intent);
            }
        }
    };

    //绑定验证成功并进行下一步动作回调
    private TokitUserManager.UserCallback userCallback = new TokitUserManager.UserCallback() {
        // Success is left empty, so only a failed account binding gives feedback, as a toast with
        // the returned message.
        @Override
        public void onSuccess(Object data) {

        }

        @Override
        public void onFailure(int code, String message) {
            ToastUtils.showToast(getContext(), message);
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is cached across view recreation, so it must be detached from its old
        // parent before being returned; Android throws if a view that still has a parent is added
        // to another one.
        if (rootView != null) {
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                ViewGroup group = (ViewGroup) parent;
                group.removeView(rootView);
            }
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_cooker, null);
        dataView = (RecyclerView) rootView.findViewById(R.id.data_view);
        manager = new GridLayoutManager(getContext(), 2);
        dataView.setLayoutManager(manager);
        dataView.setAdapter(adapter);
        // Position 0 and every position past the function list's size take both columns, and all
        // others take one. Example: with four functions, positions 1 to 4 fill single cells and
        // position 5 onward spans the full width.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0) {
                    return manager.getSpanCount();
                }
                if (position > adapter.getData().size()) {
                    return manager.getSpanCount();
                }
                return 1;
            }
        });
        // Negative offsets pull every item after position 0 up by 33dp so it overlaps the row
        // above. Even positions also extend 11dp past their left edge and odd positions 11dp past
        // their right edge. Example: position 2 gets top -33dp and left -11dp, while position 3
        // gets top -33dp and right -11dp.
        dataView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int positon = parent.getChildAdapterPosition(view);
                if (positon > 0) {
                    outRect.top += -Utils.dipToPx(view.getContext(), 33);
                    if (positon % 2 == 0) {
                        outRect.left += -Utils.dipToPx(view.getContext(), 11);
                    } else {
                        outRect.right += -Utils.dipToPx(view.getContext(), 11);
                    }
                }
            }
        });
        adapter.setItemClickListener(new BaseAdapter.onClickListener() {
            @Override
            public void onClick(View view, Object data) {
                if (statusAdapter.getDeviceCount() <= 0) {
                    showAddDeviceHint();
                } else {
                    if (data instanceof DeviceFunction) {
                        DeviceFunction function = (DeviceFunction) data;
                        // Opens the "kcook" plugin function by its numeric id, passed as a string,
                        // and then logs an analytics event that includes the id and the function
                        // name.
                        PluginNavigation.openFunction(getContext(), "kcook", String.valueOf(function.getId()));
                        TokitManager.getPiwikManager().event("厨房", "快捷功能", "厨房-快捷功能-电饭煲." + function.getId() + "." + function.getFunctionName(), "");
                    }
                }
            }
        });
        adapter.setRiceClick(onClickListener);
        // setHeadView must run before setDeviceDataView, because setMoreView reads deviceHead.
        // getData only starts a request, so its results arrive later.
        loadingDialog = new LoadingDialog(getContext());
        setHeadView();
        getData();
        setDeviceDataView();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration happens on every resume and is balanced by the unregister in onPause.
        setBroadcastReceiver();
    }


    @Override
    public void onPause() {
        // Only a NullPointerException is caught here, such as from a null context, and it is
        // printed rather than crashing the pause.
        try {
            getContext().unregisterReceiver(receiver);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the cached root from its container, mirroring the reuse check in onCreateView.
        ViewParent parent = rootView.getParent();
        if (parent != null) {
            ViewGroup group = (ViewGroup) parent;
            group.removeView(rootView);
        }

    }

    private void setHeadView() {
        // The device header is added before the title, so the device list sits at the very top of
        // the grid.
        deviceHead = getLayoutInflater().inflate(R.layout.recycle_item_device_list, dataView, false);
        View titleView = getLayoutInflater().inflate(R.layout.recycle_item_quick_static_title, dataView, false);
        adapter.addHeadView(deviceHead);
        adapter.addHeadView(titleView);
        RecyclerView deviceView = deviceHead.findViewById(R.id.rv_item_induction);
        deviceView.setLayoutManager(new LinearLayoutManager(getContext()));
        deviceView.setAdapter(statusAdapter);
        RecyclerView.ItemAnimator itemAnimator = deviceView.getItemAnimator();
        // Turning off change animations lets rows that are notified as changed redraw in place
        // without the default cross-fade.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        deviceView.setHasFixedSize(false);
        deviceView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each device row gets a 14dp inset on its left, right and bottom.
                outRect.left += Utils.dipToPx(view.getContext(), 14);
                outRect.right += Utils.dipToPx(view.getContext(), 14);
                outRect.bottom += Utils.dipToPx(view.getContext(), 14);
            }
        });
        TextView tv_more = deviceHead.findViewById(R.id.tv_more);
        tv_more.setVisibility(View.VISIBLE);
        // A tap on a device's status action opens the confirmation in showDialogBox for that
        // device.
        statusAdapter.setOnClickStatusAction(new KCookerAdapter.OnClickStatusAction() {
            @Override
            public void OnClick(View v, KCookStatus status) {
                showDialogBox(status);
            }
        });
    }

    private void getData() {
        // Requests the index for device type "1". On success it replaces the functions, rice list
        // and banners; failures are ignored, so the previous content stays on screen.
        CookRoomManager.getInstance().getDeviceTypeIndex("1", new HttpCallback<CookerIndex>() {
            @Override
            public void onSuccess(CookerIndex data) {
                adapter.setNewData(data.getOfficialFunctions());
                adapter.setRices(data.getRices());
                statusAdapter.setBanners(data.getBanners());
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    /**
     * Syncs the more/hide label with the adapter's collapse state. When collapsed, the label shows
     * how many devices are hidden; when there is nothing more to show, it becomes INVISIBLE, which
     * keeps its space in the layout.
     */
    private void setMoreView() {
        TextView tv_more = deviceHead.findViewById(R.id.tv_more);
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
        // Each call sets a new listener that toggles the collapse state and swaps the label to
        // match.
        tv_more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv_more = deviceHead.findViewById(R.id.tv_more);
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
        // If the device manager is null, the status adapter keeps whatever data it already had,
        // and the ownership flag below is based on that data.
        if (TokitManager.getDeviceManager() != null) {
            List<CDevice> data = TokitManager.getDeviceManager().getDevices();
            statusAdapter.setData(data);
        }
        // The grid adapter is told whether any device exists, so its function cards can reflect
        // that. This runs on create and again on every GET_DEVICE_ACTION broadcast.
        if (statusAdapter.getDeviceCount() > 0) {
            adapter.setOwnDevice(true);
        } else {
            adapter.setOwnDevice(false);
        }
        setMoreView();
    }

    // 初始化广播
    private void setBroadcastReceiver() {
        // These are the two actions the receiver below handles: a full device-list refresh and a
        // single device's property update.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("GET_DEVICE_ACTION");
        intentFilter.addAction("GET_DEVICE_PROP_ACTION");
        getContext().registerReceiver(receiver, intentFilter);
    }

    // (发现,添加设备 → 小米账号授权 → 添加 )
    private void showAddDeviceHint() {
        // A user who has not passed the isLoginXm check is first asked to bind that account. Only
        // a bound user is offered the device-group screen to add a device.
        if (!TokitUserManager.getInstance().isLoginXm()) {
            showHintXmOauth();
        } else {
            new ConfirmPopup(getActivity()).setTitle("暂无设备支持使用, 去添加设备吗?").setConfirmTitle("立即添加").setConfirmOnClick(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), DeviceGroupActivity.class);
                    startActivity(intent);
                }
            }).show(getActivity());
        }
    }

    // 小米账号隐私授权
    private void showHintXmOauth() {
        new ConfirmPopup(getActivity()).setTitle("添加使用Tokit设备，需绑定小米账号").setConfirmTitle("立即绑定").setConfirmOnClick(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The binding result goes to userCallback, which reports only failures.
                TokitUserManager.getInstance().bindXmAccount(getActivity(), userCallback);
            }
        }).show(getActivity());
    }

    // 终止电饭煲弹出框
    private void showDialogBox(KCookStatus status) {
        String message = "确认终止烹饪吗？";
        // Reservation is checked first, then keep-warm, then cooking, and the default text equals
        // the cooking text. Example: a status that is both reserved and cooking gets the
        // reservation message, but the button label still follows isCooking.
        if (status.isPre()) { // 预约
            message = "确认取消预约吗？";
        } else if (status.isKeepWarm() || status.isManualKeepWarm()) { // 保温状态
            message = "确认取消保温吗?";
        } else if (status.isCooking()) { // 烹饪中
            message = "确认终止烹饪吗？";
        }
        new ConfirmPopup(getActivity()).setTitle(message).setConfirmTitle(status.isCooking() ? "终止烹饪" : "确认").setConfirmOnClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog stays up until setEnd answers and is dismissed on both paths.
                // On success, setGetProp is called with the device id; failures show nothing else.
                loadingDialog.show();
                KCookerDevice.setEnd(status.did, new KCookerDevice.CommonHandler<String>() {
                    @Override
                    public void onSucceed(String result) {
                        TokitManager.getDeviceManager().setGetProp(status.did);
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onFailed(int errCode, String errMsg) {
                        loadingDialog.dismiss();
                    }
                });
            }
        }).show(getActivity());
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // GET_DEVICE_ACTION rebuilds the whole device list. GET_DEVICE_PROP_ACTION refreshes
            // only the device named by the "did" extra and raises the error popup if that device
            // reports an error.
            switch (intent.getAction()) {
                case "GET_DEVICE_ACTION":
                    setDeviceDataView();
                    break;
                case "GET_DEVICE_PROP_ACTION":
                    final String did = intent.getStringExtra("did");
                    statusAdapter.notifyDevice(did);
                    if (statusAdapter.isError(did)) {
                        showErrorView(statusAdapter.getErrorCode(did));
                    }
                    break;
            }
        }
    };

    /**
     * Created on first use and then reused, so later errors update the same popup instead of
     * stacking new ones; its confirm click does nothing extra.
     */
    private KCookErrorPopup cookErrorPopup;

    private void showErrorView(int errorCode) {
        if (cookErrorPopup == null) {
            cookErrorPopup = new KCookErrorPopup(getActivity()).setConfirmOnClick(new OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }
        // Every call passes the latest error code and the current activity to the shared popup.
        cookErrorPopup.setErrorCode(errorCode, getActivity());
    }
}
