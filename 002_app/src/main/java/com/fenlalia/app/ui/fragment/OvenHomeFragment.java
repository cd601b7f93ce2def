/*
 * Builds an oven home screen as a two-column grid. The grid's first row is a header holding a
 * nested list of the user's devices, followed by a title header and then custom and official
 * cooking functions. onResume fetches the function index while isCreate is set, registers a
 * broadcast receiver and reloads devices from the device manager, and onPause unregisters that
 * receiver so each registration is paired. Grid taps open the add-custom, album or function pages
 * when the device list is non-empty, and otherwise prompt the user to bind an account or add a
 * device. Taps on a device status row resume or end cooking through OvenCookerDevice, behind a
 * loading dialog that one shared handler dismisses.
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
import com.fenlalia.app.adapter.OvenDeviceStatusAdapter;
import com.fenlalia.app.adapter.OvenHomeAdapter;
import com.fenlalia.app.bean.CookerIndex;
import com.fenlalia.app.bean.CustomFunction;
import com.fenlalia.app.bean.DeviceFunction;
import com.fenlalia.app.manager.CookRoomManager;
import com.fenlalia.app.manager.TokitUserManager;
import com.fenlalia.app.ui.DeviceGroupActivity;
import com.fenlalia.app.ui.OvenAlbumActivity;
import com.fenlalia.app.ui.OvenDeviceAlbumActivity;
import com.fenlalia.app.utils.SPUtils;
import com.fenlalia.app.utils.Utils;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.method.OvenCookerDevice;
import com.fenlalia.core.iot.status.OvenCookStatus;
import com.fenlalia.core.utils.CookUtils;
import com.fenlalia.core.widget.ToastUtils;
import com.fenlalia.core.widget.dialog.LoadingDialog;
import com.fenlalia.core.widget.popup.ConfirmPopup;

import java.util.ArrayList;
import java.util.List;

public class OvenHomeFragment extends Fragment {
    private RecyclerView dataView;
    View titleView, deviceHead;
    private OvenHomeAdapter adapter = new OvenHomeAdapter();
    private OvenDeviceStatusAdapter statusAdapter = new OvenDeviceStatusAdapter();
    private View rootView;
    private GridLayoutManager manager;
    /**
     * Starts true so the first onResume fetches the index. It is set true again before opening the
     * add-custom or custom pages so the list is refetched on return, and only a successful fetch
     * clears it.
     */
    private boolean isCreate = true;
    private LoadingDialog loadingDialog;
    /**
     * Holds the last index from the server and stays null until the first successful fetch;
     * openAddCus treats null the same as a full list.
     */
    private CookerIndex cookerIndex;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is kept across view recreation, and a view can have only one parent,
        // so any old parent is detached before the root is returned again.
        if (rootView != null) {
            ViewParent p = rootView.getParent();
            if (p != null) {
                ViewGroup group = (ViewGroup) p;
                group.removeView(rootView);
            }
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_cooker, container, false);
        dataView = rootView.findViewById(R.id.data_view);
        loadingDialog = new LoadingDialog(getContext());
        manager = new GridLayoutManager(getContext(), 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 spans both columns and every other position takes one; with a span
                // count of 2, position 0 gets 2 and position 5 gets 1.
                return position == 0 ? manager.getSpanCount() : 1;
            }
        });
        dataView.setLayoutManager(manager);
        dataView.setAdapter(adapter);
        dataView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                // Items after position 0 get a negative top offset of 33dp so rows overlap. Even
                // positions extend 11dp to the left and odd ones 11dp to the right: position 2
                // gets top -33dp and left -11dp, and position 3 gets top -33dp and right -11dp.
                if (position > 0) {
                    outRect.top += -Utils.dipToPx(view.getContext(), 33.0F);
                    if (position % 2 == 0) {
                        outRect.left += -Utils.dipToPx(view.getContext(), 11.0F);
                    } else {
                        outRect.right += -Utils.dipToPx(view.getContext(), 11.0F);
                    }
                }
            }
        });
        adapter.setItemClickListener(new BaseAdapter.onClickListener() {
            @Override
            public void onClick(View view, Object obj) {
                // isOwnDevice reflects the status adapter's size at the last setDeviceDataView
                // call, so with no devices every tap leads to the add-device or bind prompt.
                if (!adapter.isOwnDevice()) {
                    showAddDeviceHint();
                } else {
                    // Tag "1" marks the add-custom cell and tag "2" the album cell. Any other tag
                    // falls through to the checks on the bound data object.
                    Object tag = view.getTag();
                    if (tag instanceof String) {
                        int tagType = CookUtils.strToInt(tag.toString());
                        if (tagType == 1) {
                            openAddCus();
                            return;
                        } else if (tagType == 2) {
                            openAlbum();
                            return;
                        }
                    }
                    // Both function kinds open the function page by id and log an analytics event
                    // whose label joins the id and the name.
                    if (obj instanceof DeviceFunction) {
                        DeviceFunction data = (DeviceFunction) obj;
                        openFunc(String.valueOf(data.getId()));
                        TokitManager.getPiwikManager().event("厨房", "快捷功能", "厨房-快捷功能-电烤箱." + data.getId() + "." + data.getFunctionName(), "");
                    }
                    if (obj instanceof CustomFunction) {
                        CustomFunction data = (CustomFunction) obj;
                        openCustomer(String.valueOf(data.getId()));
                        TokitManager.getPiwikManager().event("厨房", "快捷功能", "厨房-快捷功能-电烤箱." + data.getId() + "." + data.getName(), "");
                    }
                }
            }
        });
        setHeadView();
        return rootView;
    }

    private void openAddCus() {
        // Custom functions are capped at 20, so with 19 the page opens and with 20 the limit toast
        // shows. The toast also appears before the index has loaded. isCreate is set so the list
        // is refetched when the user returns.
        if (cookerIndex != null && cookerIndex.getCustomFunctionList().size() < 20) {
            isCreate = true;
            PluginNavigation.openAddOvenFunc(getContext());
        } else {
            ToastUtils.showToast(getContext(), getString(R.string.add_custom_function_limit));

        }
        // This runs whether or not the page opened. The same call is made when the hint is
        // dismissed, and setMoreView reads the value back through getInitAddDevice.
        SPUtils.getInstance().setInitAddDevice();
    }

    private void openAlbum() {
        Intent intent = new Intent();
        // More than one device opens the combined album, and exactly one device opens that
        // device's album with its did and model. With zero devices the intent has no target and is
        // not started.
        if (statusAdapter.getDeviceCount() > 1) {
            intent.setClass(getContext(), OvenAlbumActivity.class);
        } else if (statusAdapter.getDeviceCount() == 1) {
            CDevice device = statusAdapter.getData().get(0);
            intent.putExtra("did", device.getDid());
            intent.putExtra("model", device.getModel());
            intent.setClass(getContext(), OvenDeviceAlbumActivity.class);
        }
        if (statusAdapter.getDeviceCount() > 0) {
            startActivity(intent);
        }
    }

    private void openFunc(String id) {
        PluginNavigation.openFunction(getContext(), "ovenCook", id);
    }

    private void openCustomer(String id) {
        // Set so the index, including the custom function list, is refetched on the next resume.
        isCreate = true;
        PluginNavigation.openFunction(getContext(), "ovenCustom", id);
    }

    private void setHeadView() {
        // Called once per root view from onCreateView. The device header is added before the title
        // header, so it sits at position 0, the full-width row.
        deviceHead = getLayoutInflater().inflate(R.layout.recycle_item_device_list, null, false);
        titleView = getLayoutInflater().inflate(R.layout.recycle_item_quick_static_title, null, false);
        adapter.addHeadView(deviceHead);
        adapter.addHeadView(titleView);

        RecyclerView deviceView = deviceHead.findViewById(R.id.rv_item_induction);
        deviceView.setLayoutManager(new LinearLayoutManager(getContext()));
        deviceView.setAdapter(statusAdapter);
        RecyclerView.ItemAnimator itemAnimator = deviceView.getItemAnimator();
        // Turning off change animations lets frequent status updates redraw device rows in place
        // instead of cross-fading them.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        deviceView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each device card gets a 14dp inset on its left, right and bottom.
                outRect.left += Utils.dipToPx(view.getContext(), 14.0F);
                outRect.right += Utils.dipToPx(view.getContext(), 14.0F);
                outRect.bottom += Utils.dipToPx(view.getContext(), 14.0F);
            }
        });
        statusAdapter.setStatusAction(new OvenDeviceStatusAdapter.OnClickStatusAction() {
            @Override
            public void OnClick(View v, OvenCookStatus status) {
                showDialogBox(status);
            }
        });
        // Dismissing the hint records it through setInitAddDevice and hides the hint group at
        // once; setMoreView reapplies the stored value on the next device refresh.
        titleView.findViewById(R.id.tv_add_cus_hint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SPUtils.getInstance().setInitAddDevice();
                titleView.findViewById(R.id.group_hint).setVisibility(View.GONE);
            }
        });
    }

    /**
     * When collapsed, the label shows the number of devices beyond two, so 5 devices format
     * more_item with 3; when expanded, it shows the hide text. INVISIBLE rather than GONE keeps
     * the label's space in the header.
     */
    private void setMoreView() {
        TextView tv_more = deviceHead.findViewById(R.id.tv_more);
        if (statusAdapter.isHide()) {
            tv_more.setText(String.format(getString(R.string.more_item), statusAdapter.getDeviceCount() - 2));
        } else {
            tv_more.setText(getString(R.string.hide));
        }
        if (statusAdapter.isMore()) {
            tv_more.setVisibility(View.VISIBLE);
        } else {
            tv_more.setVisibility(View.INVISIBLE);
        }
        // 展开/隐藏
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv_more = deviceHead.findViewById(R.id.tv_more);
                if (statusAdapter.isHide()) {
                    statusAdapter.setHide(false);
                    tv_more.setText(getString(R.string.hide));
                } else {
                    statusAdapter.setHide(true);
                    tv_more.setText(String.format(getString(R.string.more_item), statusAdapter.getDeviceCount() - 2));
                }
            }
        });
        // The add-custom hint shows only when at least one device exists and the stored flag is
        // true.
        boolean isNewAddDevice = SPUtils.getInstance().getInitAddDevice();
        if (statusAdapter.getDeviceCount() > 0 && isNewAddDevice) {
            titleView.findViewById(R.id.group_hint).setVisibility(View.VISIBLE);
        } else {
            titleView.findViewById(R.id.group_hint).setVisibility(View.GONE);
        }
    }

    private void getIndexData() {
        if (isCreate) {
            // On success the grid is rebuilt with custom functions first and official functions
            // appended after them. The cover image goes to the grid adapter and the banners go to
            // the status adapter. Because onFailure does nothing, isCreate stays true after a
            // failure and the next onResume retries.
            CookRoomManager.getInstance().getDeviceTypeIndex("2", new HttpCallback<CookerIndex>() {
                @Override
                public void onSuccess(CookerIndex data) {
                    cookerIndex = data;
                    // The list is copied, so appending the official functions does not grow the
                    // index's own custom list, whose size openAddCus checks against the limit.
                    adapter.setNewData(new ArrayList<>(data.getCustomFunctionList()));
                    adapter.addData(data.getOfficialFunctions());
                    adapter.setOvenCoverImg(cookerIndex.getOvenCoverImg());
                    statusAdapter.setBanners(data.getBanners());
                    isCreate = false;
                }

                @Override
                public void onFailure(int code, String message) {

                }
            });
        }
    }

    private void setDeviceDataView() {
        // If the device manager is null, the status adapter keeps its previous data. setMoreView
        // runs after the data is set so its counts are current, and the own-device flag then
        // follows the adapter's size.
        if (TokitManager.getDeviceManager() != null) {
            List<CDevice> list = TokitManager.getDeviceManager().getDevices();
            statusAdapter.setNewData(list);
        }
        setMoreView();
        if (statusAdapter.getData().size() > 0) {
            adapter.setOwnDevice(true);
        } else {
            adapter.setOwnDevice(false);
        }
    }

    private void showAddDeviceHint() {
        // A user who is not logged in is asked to bind an account first. Otherwise the popup
        // offers to open DeviceGroupActivity to add a device.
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
                    })
                    .show(getActivity());
        }
    }

    private void showHintXmOauth() {
        new ConfirmPopup(getActivity())
                .setTitle("添加使用Tokit设备，需绑定小米账号")
                .setConfirmTitle("立即绑定")
                .setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The bind result is shown only on failure, as a toast; success does
                        // nothing here.
                        TokitUserManager.getInstance().bindXmAccount(getActivity(), userCallback);
                    }
                })
                .show(getActivity());
    }

    private TokitUserManager.UserCallback userCallback = new TokitUserManager.UserCallback() {
        @Override
        public void onSuccess(Object obj) {
        }

        @Override
        public void onFailure(int code, String msg) {
            ToastUtils.showToast(getContext(), msg);
        }
    };


    /**
     * Shared by the resume and end commands, so either outcome closes the loading dialog that was
     * shown before the call.
     */
    private OvenCookerDevice.CommonHandler endHandler = new OvenCookerDevice.CommonHandler() {
        @Override
        public void onSucceed(String msg) {
            loadingDialog.dismiss();
        }

        @Override
        public void onFailed(int code, String msg) {
            loadingDialog.dismiss();
        }
    };

    private void showDialogBox(final OvenCookStatus status) {
        // Preheat finished, preheat paused, close-continue and paused states all send resume
        // straight away without confirmation. Every other state asks for confirmation before
        // ending, and the confirm button label differs while cooking.
        if (status.isPreheatFinish() || status.isPreheatPause() || status.isCloseContinue()) {
            loadingDialog.show();
            OvenCookerDevice.setRecoverCooking(status.did, endHandler);
        } else if (status.isPause()) {
            loadingDialog.show();
            OvenCookerDevice.setRecoverCooking(status.did, endHandler);
        } else {
            new ConfirmPopup(getActivity())
                    .setTitle("确认终止烹饪吗？")
                    .setConfirmTitle(status.isCooking() ? "终止烹饪" : "确认")
                    .setConfirmOnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadingDialog.show();
                            OvenCookerDevice.setEnd(status.did, endHandler);
                            // After the end command is sent, fresh properties are requested for
                            // the same device.
                            TokitManager.getDeviceManager().setGetProp(status.did);
                        }
                    })
                    .show(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The index fetch is asynchronous. The receiver is registered before the devices are read,
        // so a device broadcast sent after that read still triggers a refresh.
        getIndexData();
        setBroadcastReceiver();
        setDeviceDataView();
    }

    @Override
    public void onPause() {
        try {
            // This pairs with the registration in onResume. The catch covers getContext()
            // returning null after the fragment has detached.
            getContext().unregisterReceiver(receiver);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the retained root from its container so onCreateView can return it again later.
        ViewParent p = rootView.getParent();
        if (p != null) {
            ViewGroup group = (ViewGroup) p;
            group.removeView(rootView);
        }
    }

    private void setBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("GET_DEVICE_ACTION");
        intentFilter.addAction("GET_DEVICE_PROP_ACTION");
        getContext().registerReceiver(receiver, intentFilter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A property broadcast refreshes one device row by its did. A device-list broadcast
            // reloads the whole list along with the header state that depends on it.
            switch (intent.getAction()) {
                case "GET_DEVICE_PROP_ACTION":
                    String did = intent.getStringExtra("did");
                    statusAdapter.notifyDevice(did);
                    break;
                case "GET_DEVICE_ACTION":
                    setDeviceDataView();
                    break;
                default:
                    break;
            }
        }
    };
}
