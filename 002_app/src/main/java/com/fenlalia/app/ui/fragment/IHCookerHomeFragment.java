/*
 * Builds the kitchen home screen for induction cookers: a two-column grid of quick functions
 * topped by two header views, one holding a nested list of the user's devices and their cooking
 * status, the other holding add-function buttons and a hint. The root view is built once and
 * reused across view recreations. On each resume the function list may be fetched, a receiver for
 * device broadcasts is registered (and removed in onPause), and the device header is refreshed.
 * The number of devices in statusAdapter decides whether taps open functions or prompt the user to
 * add a device. Taps on a device status send cooker commands through the shared ihCommon handler,
 * which closes the loading dialog.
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
import com.fenlalia.app.adapter.IHCookerAdapter;
import com.fenlalia.app.adapter.IHCookerHomeAdapter;
import com.fenlalia.app.adapter.IHDeviceStatusAdapter;
import com.fenlalia.app.bean.CookerIndex;
import com.fenlalia.app.bean.CustomFunction;
import com.fenlalia.app.bean.DeviceFunction;
import com.fenlalia.app.manager.CookRoomManager;
import com.fenlalia.app.manager.TokitUserManager;
import com.fenlalia.app.ui.DeviceGroupActivity;
import com.fenlalia.app.utils.SPUtils;
import com.fenlalia.app.utils.Utils;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.method.IHCookerDevice;
import com.fenlalia.core.iot.status.IHCookStatus;
import com.fenlalia.core.widget.ToastUtils;
import com.fenlalia.core.widget.dialog.LoadingDialog;
import com.fenlalia.core.widget.popup.ConfirmPopup;
import com.fenlalia.core.widget.popup.CookErrorPopup;

import java.util.List;

public class IHCookerHomeFragment extends Fragment {
    private IHCookerHomeAdapter adapter = new IHCookerHomeAdapter();
    private IHDeviceStatusAdapter statusAdapter = new IHDeviceStatusAdapter();
    private RecyclerView dataView;
    private View rootView;
    private View deviceHead;
    private View customHead;
    private boolean isCreate = true;
    private GridLayoutManager manager;
    private LoadingDialog loadingDialog;
    private CookErrorPopup cookErrorPopup;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A retained rootView may still sit in the container of a previous view; an Android View
        // can have only one parent, so it is detached before being returned again.
        if (rootView != null) {
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                ViewGroup viewGroup = (ViewGroup) parent;
                viewGroup.removeView(rootView);
            }
        } else {
            // Inflated without a parent; all one-time setup (adapter, layout manager, decorations,
            // headers) happens only in this branch, so it runs once per fragment instance.
            rootView = inflater.inflate(R.layout.fragment_cooker, null);
            dataView = rootView.findViewById(R.id.data_view);
            loadingDialog = new LoadingDialog(getContext());
            manager = new GridLayoutManager(getContext(), 2);
            dataView.setLayoutManager(manager);
            dataView.setAdapter(adapter);
            adapter.setItemClickListener(new BaseAdapter.onClickListener() {
                @Override
                public void onClick(View view, Object o) {
                    // With no devices, no function opens; the user gets the add-device or
                    // account-binding prompt instead.
                    if (statusAdapter.getDeviceCount() <= 0) {
                        showAddDeviceHint();
                        return;
                    }
                    if (o instanceof DeviceFunction) {
                        DeviceFunction deviceFunction = (DeviceFunction) o;
                        PluginNavigation.openFunction(view.getContext(), "function", String.valueOf(deviceFunction.getId()));
                        TokitManager.getPiwikManager().event("厨房", "快捷功能", "厨房-快捷功能-热敏炉" + "." + deviceFunction.getId() + "." + deviceFunction.getFunctionName(), "");
                    } else if (o instanceof CustomFunction) {
                        CustomFunction customFunction = (CustomFunction) o;
                        PluginNavigation.openFunction(view.getContext(), customFunction.getType(), String.valueOf(customFunction.getId()));
                        // Re-arms getData so the next onResume reloads the function list, picking
                        // up changes made in the opened custom function.
                        isCreate = true;
                        TokitManager.getPiwikManager().event("厨房", "快捷功能", "厨房-快捷功能-热敏炉" + "." + customFunction.getId() + "." + customFunction.getName(), "");
                    }
                }
            });
            // Position 0 spans both columns and every later position takes one of the two. For
            // example, position 3 gets span 1.
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return position == 0 ? manager.getSpanCount() : 1;
                }
            });
            // Negative offsets make the function cells overlap: every item after position 0 moves
            // up by 33dp, even positions lose 11dp on the left and odd positions lose 11dp on the
            // right. For example, index 2 gets top -33dp and left -11dp.
            dataView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    int index = parent.getChildAdapterPosition(view);
                    if (index > 0) {
                        outRect.top += -Utils.dipToPx(view.getContext(), 33);
                        if (index % 2 == 0) {
                            outRect.left += -Utils.dipToPx(view.getContext(), 11);
                        } else {
                            outRect.right += -Utils.dipToPx(view.getContext(), 11);
                        }
                    }
                }
            });
            setHeadView();
        }
        return rootView;
    }

    private void setHeadView() {
        // Inflated against dataView without attaching, so the grid's layout params apply but the
        // adapter controls placement; the device header is added first, then the custom-function
        // header.
        deviceHead = getLayoutInflater().inflate(R.layout.recycle_item_device_list, dataView, false);
        customHead = getLayoutInflater().inflate(R.layout.recycle_item_custom_state, dataView, false);

        adapter.addHeadView(deviceHead);
        adapter.addHeadView(customHead);
        RecyclerView recyclerView = deviceHead.findViewById(R.id.rv_item_induction);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(statusAdapter);
        // Change animations are turned off so that refreshing a single device row redraws it in
        // place without the default cross-fade.
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.left += Utils.dipToPx(view.getContext(), 14);
                outRect.right += Utils.dipToPx(view.getContext(), 14);
                outRect.bottom += Utils.dipToPx(view.getContext(), 14);
            }
        });
        TextView view = deviceHead.findViewById(R.id.tv_more);
        // The "more" toggle stays hidden until setMoreView knows whether there are extra devices
        // to show.
        view.setVisibility(View.INVISIBLE);
        statusAdapter.setOnClickStatusAction(new IHCookerAdapter.OnClickStatusAction() {
            @Override
            public void OnClick(View view, IHCookStatus IHCookerStatus) {
                showDialogBox(IHCookerStatus);
            }
        });

        // The fire button passes "1" and the temperature button passes "2" to openAddFunction.
        // Both are blocked without devices, and both toast the limit message when the adapter
        // refuses more custom functions.
        customHead.findViewById(R.id.rl_add_fire).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (statusAdapter.getDeviceCount() <= 0) {
                    showAddDeviceHint();
                    return;
                }
                if (adapter.isAddFunction()) {
                    isCreate = true;
                    PluginNavigation.openAddFunction(v.getContext(), "1");
                } else {
                    ToastUtils.showToast(v.getContext(), getString(R.string.add_custom_function_limit));
                }
                // Called whether or not the add screen opened; setMoreView reads the matching
                // getInitAddDevice flag to decide whether the ll_start_pop hint shows.
                SPUtils.getInstance().setInitAddDevice();

            }
        });
        customHead.findViewById(R.id.rl_add_temp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (statusAdapter.getDeviceCount() <= 0) {
                    showAddDeviceHint();
                    return;
                }

                if (adapter.isAddFunction()) {
                    isCreate = true;
                    PluginNavigation.openAddFunction(v.getContext(), "2");
                } else {
                    ToastUtils.showToast(v.getContext(), getString(R.string.add_custom_function_limit));
                }
                SPUtils.getInstance().setInitAddDevice();
            }
        });
        customHead.findViewById(R.id.ll_start_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                SPUtils.getInstance().setInitAddDevice();
            }
        });
    }

    /**
     * Syncs the toggle text with the adapter's hide state: "more N" when collapsed, "hide" when
     * expanded. The toggle is visible only when isMore reports extra devices. The click listener
     * is replaced on every call and flips the hide state.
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
        tv_more.setOnClickListener(new View.OnClickListener() {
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
        // The hint popup shows only when at least one device exists and the stored flag is set;
        // otherwise it is hidden.
        boolean isNewAddDevice = SPUtils.getInstance().getInitAddDevice();
        if (statusAdapter.getDeviceCount() > 0 && isNewAddDevice) {
            customHead.findViewById(R.id.ll_start_pop).setVisibility(View.VISIBLE);
        } else {
            customHead.findViewById(R.id.ll_start_pop).setVisibility(View.GONE);
        }
    }

    /**
     * Reloads the device list when a device manager exists, then updates the toggle and hint. With
     * no devices, the fire and warm entries are dimmed to 40% and the adapter is told the user
     * owns no device.
     */
    private void setDeviceDataView() {
        if (TokitManager.getDeviceManager() != null) {
            List<CDevice> list = TokitManager.getDeviceManager().getDevices();
            statusAdapter.setData(list);
        }
        setMoreView();
        if (statusAdapter.getDeviceCount() >= 1) {
            customHead.findViewById(R.id.tv_fire).setAlpha(1.0f);
            customHead.findViewById(R.id.iv_fire_pic).setAlpha(1.0f);
            customHead.findViewById(R.id.iv_warm_pic).setAlpha(1.0f);
            customHead.findViewById(R.id.tv_warm).setAlpha(1.0f);
            adapter.setOwnDevice(true);
        } else {
            customHead.findViewById(R.id.tv_fire).setAlpha(0.4f);
            customHead.findViewById(R.id.iv_fire_pic).setAlpha(0.4f);
            customHead.findViewById(R.id.iv_warm_pic).setAlpha(0.4f);
            customHead.findViewById(R.id.tv_warm).setAlpha(0.4f);
            adapter.setOwnDevice(false);
        }
    }

    /**
     * The receiver handles only these two actions; it is unregistered in onPause.
     */
    private void setBroadcastReceiver() {
        // The receiver is registered here on every resume and unregistered in onPause, so each
        // registration is paired with one removal.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("GET_DEVICE_ACTION");
        intentFilter.addAction("GET_DEVICE_PROP_ACTION");
        getContext().registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // getData runs first so the function fetch starts early; the device header is then
        // refreshed from the device manager's current list.
        getData();
        setBroadcastReceiver();
        setDeviceDataView();
    }

    @Override
    public void onPause() {
        // Only a NullPointerException is caught here.
        try {
            getContext().unregisterReceiver(receiver);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view is detached so the retained rootView can be attached to a new container the
        // next time onCreateView runs.
        ViewParent parent = rootView.getParent();
        if (parent != null) {
            ViewGroup viewGroup = (ViewGroup) parent;
            viewGroup.removeView(rootView);
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // GET_DEVICE_ACTION rebuilds the whole device header. GET_DEVICE_PROP_ACTION refreshes
            // only the device named by the "did" extra and shows the error popup when that device
            // reports an error.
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
                default:
                    break;
            }
        }
    };

    private void getData() {
        // isCreate starts true and is cleared only on success, so a failed fetch is retried on the
        // next resume. Custom functions replace the list and official functions are appended after
        // them; banners go to the status adapter.
        if (isCreate) {
            CookRoomManager.getInstance().getDeviceTypeIndex("0", new HttpCallback<CookerIndex>() {
                @Override
                public void onSuccess(CookerIndex cookRoom) {
                    adapter.setNewData(cookRoom.getCustomFunctionList());
                    adapter.addData(cookRoom.getOfficialFunctions());
                    statusAdapter.setBanners(cookRoom.getBanners());
                    isCreate = false;
                }

                @Override
                public void onFailure(int code, String msg) {

                }
            });
        }
    }

    /**
     * Shared by every cooker command in showDialogBox. On success it asks the device manager to
     * re-read properties before closing the loading dialog; on failure it closes the dialog and
     * shows a timeout toast.
     */
    private IHCookerDevice.CommonHandler<String> ihCommon = new IHCookerDevice.CommonHandler<String>() {
        @Override
        public void onSucceed(String result) {
            TokitManager.getDeviceManager().startGetProp(getContext());
            loadingDialog.dismiss();
        }

        @Override
        public void onFailed(int code, String msg) {
            loadingDialog.dismiss();
            ToastUtils.showToast(getContext(), "操作超时");
        }
    };

    /**
     * Chooses the command from the status code. Codes 2, 4, 9 and 10 first ask for confirmation
     * and then end the cook. Code 12 resumes play unless the status is in error. Codes 13 and 14
     * end weighing. Code 18 continues cooking without showing the loading dialog. Any other code
     * sends nothing.
     */
    private void showDialogBox(IHCookStatus ihCookStatus) {
        String title = "确认终止烹饪吗？";
        String confirmStr = "终止烹饪";
        // status 4: an appointment is pending, so the action cancels it
        if (ihCookStatus.getStatusCode() == 4) {
            title = "确认取消预约吗？";
            confirmStr = "确认";
        }

        switch (ihCookStatus.getStatusCode()) {
            case 2:
            case 4:
            case 9:
            case 10:
                new ConfirmPopup(getActivity()).setTitle(title).setConfirmTitle(confirmStr).setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingDialog.show();
                        IHCookerDevice.setEnd(ihCookStatus.did, ihCommon);
                    }
                }).show(getActivity());
                break;
            case 12:
                if (ihCookStatus.isError()){
                    return;
                }
                loadingDialog.show();
                IHCookerDevice.setPlay(ihCookStatus.did, ihCommon);
                break;
            case 13:// 称重状态
            case 14: // 称重暂停终止
                loadingDialog.show();
                IHCookerDevice.setEndWeight(ihCookStatus.did, ihCommon);
                break;
            case 18: // 继续烹饪
                IHCookerDevice.setContinueCook(ihCookStatus.did, ihCommon);
                break;
            default:
                break;
        }
        // Runs for every status code, including the confirmation cases, before the user has
        // answered the popup.
        TokitManager.getDeviceManager().setGetProp(ihCookStatus.did);
    }

    private void showErrorView(int errorCode) {
        // The popup is created lazily and then reused; each call only updates it with the new
        // error code.
        if (cookErrorPopup == null) {
            cookErrorPopup = new CookErrorPopup(getActivity()).setConfirmOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }
        cookErrorPopup.setErrorCode(errorCode, getActivity());
    }

    /**
     * Used by the account-binding prompt; a failure shows the returned message as a toast.
     */
    private TokitUserManager.UserCallback userCallback = new TokitUserManager.UserCallback() {
        @Override
        public void onSuccess(Object o) {
        }

        @Override
        public void onFailure(int i, String s) {
            ToastUtils.showToast(getContext(), s);
        }
    };

    private void showHintXmOauth() {
        new ConfirmPopup(getActivity()).setTitle("添加使用TOKIT设备，需绑定小米账号").setConfirmTitle("立即绑定").setConfirmOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TokitUserManager.getInstance().bindXmAccount(getActivity(), userCallback);
            }
        }).show(getActivity());
    }

    /**
     * Without a bound account the user is first asked to bind one. Otherwise the user is offered a
     * jump to DeviceGroupActivity to add a device.
     */
    private void showAddDeviceHint() {
        if (!TokitUserManager.getInstance().isLoginXm()) {
            showHintXmOauth();
        } else {
            new ConfirmPopup(getActivity()).setTitle("暂无设备支持使用, 去添加设备吗?").setConfirmTitle("立即添加").setConfirmOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), DeviceGroupActivity.class);
                    startActivity(intent);
                }
            }).show(getActivity());
        }
    }
}
