/*
 * Shows an oven home screen as a two-column grid whose first two items span the full width, with a
 * header holding a list of device status cards. onCreateView inflates the layout once and hands
 * back the same view tree on later calls, so the adapters and listeners built in initData persist.
 * Each onResume refetches grid and banner data, rebuilds the device list from the device manager
 * and registers a receiver for device and device-property broadcasts, which onPause unregisters.
 * Tapping a card's action button opens a confirm popup that either ends the cook or continues it
 * after cool-down, with endHandler closing the loading dialog afterwards.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.adapter.SOvenDeviceStatusAdapter;
import com.fenlalia.app.adapter.SOvenHomeAdapter;
import com.fenlalia.app.bean.CookerIndex;
import com.fenlalia.app.manager.CookRoomManager;
import com.fenlalia.app.utils.Utils;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.method.BaseCookDevice;
import com.fenlalia.core.iot.method.SOvenCookerDevice;
import com.fenlalia.core.iot.status.SOvenCookStatus;
import com.fenlalia.core.widget.dialog.LoadingDialog;
import com.fenlalia.core.widget.popup.ConfirmPopup;
import com.fenlalia.core.widget.popup.SovenCookErrorPopup;

import java.util.List;

public class SOvenHomeFragment extends Fragment {

    private GridLayoutManager manager;
    private View rootView;
    private RecyclerView dataView;
    private SOvenHomeAdapter sOvenHomeAdapter;
    private SovenCookErrorPopup cookErrorPopup;
    private SOvenDeviceStatusAdapter statusAdapter;
    private View deviceHead;
    private LoadingDialog loadingDialog;
    /**
     * Shared by both confirm actions in showDialogBox. It dismisses the loading dialog shown on
     * confirm whether the call succeeds or fails. Only on success does it ask the device manager
     * to reread device properties.
     */
    BaseCookDevice.CommonHandler endHandler = new BaseCookDevice.CommonHandler<String>() {
        @Override
        public void onSucceed(String result) {
            loadingDialog.dismiss();
            //重新获取设备属性
            TokitManager.getDeviceManager().startGetProp(getContext());
        }

        @Override
        public void onFailed(int code, String msg) {
            loadingDialog.dismiss();
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView outlives onDestroyView, so a recreated view reuses the same tree and skips
        // initData. It is first detached from its old parent, because adding a view that still has
        // a parent throws IllegalStateException.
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
        // Created here, before any confirm click or endHandler callback can use it.
        loadingDialog = new LoadingDialog(getContext());
        initData();
        return rootView;
    }


    private void initData() {
        manager = new GridLayoutManager(getContext(), 2);
        sOvenHomeAdapter = new SOvenHomeAdapter();
        dataView.setLayoutManager(manager);
        dataView.setAdapter(sOvenHomeAdapter);
        // Positions 0 and 1 take the whole row (2 spans), and every later item takes one span.
        // From position 2 on, items pair up two per row: 2 with 3, 4 with 5, and so on.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position <= 1) {
                    return manager.getSpanCount();
                } else {
                    return 1;
                }
            }
        });
        // Items from position 2 on are pulled up 33dp and pushed 11dp toward each other. Odd
        // positions (3, 5, ...) sit in the right column and move their left edge in. Even
        // positions (2, 4, ...) sit in the left column and move their right edge in.
        dataView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // A view being removed reports NO_POSITION (-1), which falls in the no-offset
                // branch.
                int position = parent.getChildAdapterPosition(view);
                if (position > 1) {
                    outRect.top += -Utils.dipToPx(view.getContext(), 33);
                    if (position % 2 != 0) {
                        outRect.left += -Utils.dipToPx(view.getContext(), 11);
                    } else {
                        outRect.right += -Utils.dipToPx(view.getContext(), 11);
                    }
                }
            }
        });
        // Must run after sOvenHomeAdapter exists, since the header holder is handed to it.
        addHeadView();
    }

    private void addHeadView() {
        // Inflated against dataView with attachToRoot false, so it gets RecyclerView layout params
        // without being added. The home adapter shows it through the holder passed in.
        deviceHead = LayoutInflater.from(getContext()).inflate(R.layout.recycle_item_device_list, dataView, false);
        sOvenHomeAdapter.setsOvenHeadVH(new BaseViewHolder(deviceHead));
        RecyclerView rv_item_induction = (RecyclerView) deviceHead.findViewById(R.id.rv_item_induction);
        rv_item_induction.setLayoutManager(new LinearLayoutManager(getContext()));

        statusAdapter = new SOvenDeviceStatusAdapter();
        rv_item_induction.setAdapter(statusAdapter);
        // Each device card gets a 14dp inset on its left, right and bottom.
        rv_item_induction.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.left += Utils.dipToPx(view.getContext(), 14);
                outRect.right += Utils.dipToPx(view.getContext(), 14);
                outRect.bottom += Utils.dipToPx(view.getContext(), 14);
            }
        });
        statusAdapter.setOnBtnActionClickListener(new SOvenDeviceStatusAdapter.OnBtnActionClickListener() {
            @Override
            public void onSuccess(View view, Object result) {
                // The listener delivers the tapped card's status as an Object, and this cast
                // requires it to be an SOvenCookStatus.
                SOvenCookStatus sOvenCookStatus = (SOvenCookStatus) result;

                showDialogBox(sOvenCookStatus);
            }
        });
    }

    private void showDialogBox(final SOvenCookStatus status) {
        // The title defaults to asking whether to stop cooking, and becomes a cancel-reservation
        // prompt when isPre is true. isPre is checked first, so a status that is both pre-set and
        // cooking gets the reservation title but the "stop cooking" button.
        String title = "确认终止烹饪吗？";
        if (status.isPre())
            title = "确认取消预约吗？";
        else if (status.isCooking())
            title = "确认终止烹饪吗？";
        ConfirmPopup confirmPopup = new ConfirmPopup(getActivity());
        confirmPopup.setTitle(title).setConfirmTitle(status.isCooking() ? "终止烹饪" : "确认")
                .setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The loading dialog stays up until endHandler receives a result. When
                        // downTempFinishContinue is true, confirming calls setContinueCooking(did,
                        // true) instead of setEnd.
                        loadingDialog.show();
                        //如果降温完成，则继续烹饪
                        if (status.downTempFinishContinue()) {
                            SOvenCookerDevice
                                    .setContinueCooking(status.did, true, endHandler);
                        } else {
                            SOvenCookerDevice
                                    .setEnd(status.did, endHandler);
                        }
                    }
                }).show(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // getData is asynchronous. setDeviceDataView fills the device list synchronously, before
        // the receiver starts delivering updates.
        getData();
        setDeviceDataView();
        setBroadcastReceiver();
    }

    private void getData() {
        // Requests the index for device type "4". On success, the custom functions replace the
        // grid list, official functions are appended after them, and the banners go to the status
        // adapter. A failure leaves the previous data on screen.
        CookRoomManager.getInstance().getDeviceTypeIndex("4", new HttpCallback<CookerIndex>() {
            @Override
            public void onSuccess(CookerIndex result) {
                sOvenHomeAdapter.setList(result.getCustomFunctionList());
                sOvenHomeAdapter.addList(result.getOfficialFunctions());
                statusAdapter.setBanners(result.getBanners());
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    private void setBroadcastReceiver() {
        //注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("GET_DEVICE_ACTION");
        filter.addAction("GET_DEVICE_PROP_ACTION");
        // Registered on every resume and unregistered in onPause, so broadcasts are handled only
        // while the fragment is resumed.
        getContext().registerReceiver(receiver, filter);
    }

    @Override
    public void onPause() {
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
        // Detaches the retained rootView so that onCreateView can return it again later.
        ViewParent parent = rootView.getParent();
        if (parent != null) {
            ViewGroup group = (ViewGroup) parent;
            group.removeView(rootView);
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // GET_DEVICE_ACTION rebuilds the whole device list. GET_DEVICE_PROP_ACTION carries a
            // did and refreshes only that device, and only if it is already listed. When that
            // device reports an error, the error popup is shown with its code. Updates for
            // unlisted dids are ignored.
            switch (intent.getAction()) {
                case "GET_DEVICE_ACTION":
                    setDeviceDataView();
                    break;
                case "GET_DEVICE_PROP_ACTION":
                    String did = intent.getStringExtra("did");
                    //如果设备已存在，则刷新页面
                    if (statusAdapter.isInList(did)) {
                        statusAdapter.notifyDevice(did);
                        if (statusAdapter.isError(did))
                            showErrorView(statusAdapter.getErrorCode(did));
                    }

                    break;
            }
        }
    };

    private void showErrorView(int errorCode) {
        // The popup is built once, lazily, with an empty confirm listener, and reused for later
        // errors.
        if (cookErrorPopup == null) {
            cookErrorPopup = new SovenCookErrorPopup(getActivity())
                    .setConfirmOnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });

        }
        cookErrorPopup.setErrorCode(errorCode, getActivity());
    }

    private void setDeviceDataView() {
        // Without a device manager the previous device list stays. The more/hide label and the
        // own-device flag are still recomputed from the adapter's current count, so one or more
        // devices sets the flag true.
        if (TokitManager.getDeviceManager() != null) {
            List<CDevice> devices = TokitManager.getDeviceManager().getDevices();
            statusAdapter.setData(devices);
        }
        setMoreView();
        if (statusAdapter.getDeviceCount() >= 1)
            sOvenHomeAdapter.setOwnDevice(true);
        else sOvenHomeAdapter.setOwnDevice(false);
    }

    private void setMoreView() {
        // The label reads "more" with the hidden count while collapsed and "hide" while expanded.
        // It is shown only when isMore is true, and INVISIBLE keeps its space in the header. This
        // runs on every refresh and replaces the click listener each time.
        final TextView tv_more = (TextView) deviceHead.findViewById(R.id.tv_more);
        if (statusAdapter.isHide())
            tv_more.setText(String.format(getString(R.string.more_item), statusAdapter.getMoreDeviceCount()));
        else
            tv_more.setText(getString(R.string.hide));

        if (statusAdapter.isMore())
            tv_more.setVisibility(View.VISIBLE);
        else
            tv_more.setVisibility(View.INVISIBLE);

        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking toggles the adapter's hide state and swaps the label text, but leaves
                // the label's visibility unchanged.
                final TextView tv_more = (TextView) deviceHead.findViewById(R.id.tv_more);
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
}
