/*
 * Builds the cooker home list from four kinds of rows. Row 0 is a header holding a nested
 * device-status list, row 1 is a quick-function title, the middle rows show one DeviceFunction per
 * item in data, and the last row shows rice choices. getItemCount adds three fixed rows to data,
 * and getItemViewType maps positions to layouts, so a function's data index is its adapter
 * position minus 2. Devices, banners and status updates go to one SKDeviceStatusAdapter, which is
 * created the first time row 0 is bound. Function taps go to OnClickFunction, and status actions
 * go to OnClickStatusAction.
 */
package com.fenlalia.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.bean.Banner;
import com.fenlalia.app.bean.DeviceFunction;
import com.fenlalia.app.bean.Rice;
import com.fenlalia.app.ui.ChooseRiceActivity;
import com.fenlalia.app.utils.GlideUtils;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.status.SKCookStatus;

import java.util.ArrayList;
import java.util.List;

public class SKCookerAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Holds only the function rows. Items are cast to DeviceFunction when bound, so each item must
     * be one.
     */
    private List<Object> data;
    private Context mContext;

    private static final int TYPE_TITLE = 0;
    private static final int TYPE_QUICK_STATE = 1;
    private static final int TYPE_RICE = 2;
    private static final int TYPE_QUICK_STATE_TITLE = 3;


    /**
     * Only the first two entries are shown, in the rice row.
     */
    private List<Rice> rices;
    /**
     * Created on the first bind of row 0 in setDeviceList. Until then, setBanners and
     * notifyDeviceStatus have no effect.
     */
    private SKDeviceStatusAdapter statusAdapter;
    /**
     * Kept so a status adapter created later can still receive the devices set before it existed.
     */
    private List<CDevice> devices;
private OnClickFunction onClickFunction;
private OnClickStatusAction onClickStatusAction;
    public SKCookerAdapter(Context context) {
        this.mContext = context;
        this.data = new ArrayList<>();
    }

    /**
     * Stores the given list object; a null list gives zero rows, including the fixed ones.
     */
    public void setData(List data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Appends without notifying the RecyclerView, so new rows appear only after the next refresh.
     * If there is no list yet, the given list is adopted as is.
     */
    public void addData(List data) {
        if (this.data != null)
            this.data.addAll(data);
        else
            this.data = data;
    }

    public void setRices(List<Rice> rices) {
        this.rices = rices;
        notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_TITLE)
            return BaseViewHolder.create(parent, R.layout.recycle_item_device_list);
        else if (viewType == TYPE_QUICK_STATE)
            return BaseViewHolder.create(parent, R.layout.recycle_item_state);
        else if (viewType == TYPE_QUICK_STATE_TITLE)
            return BaseViewHolder.create(parent, R.layout.recycle_item_quick_static_title);
        else return BaseViewHolder.create(parent, R.layout.recycle_item_device_rice);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_TITLE:
                setDeviceList(holder);
                break;
            case TYPE_QUICK_STATE:
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the click happens and shifted past the two
                        // header rows. For example, adapter position 2 maps to data index 0.
                        DeviceFunction o = (DeviceFunction) data.get(holder.getAdapterPosition() - 2);
                        if (onClickFunction != null) {
                            onClickFunction.onClick(v, o);
                        }
                    }
                });
                holder.setGone(R.id.tv_icon);
                holder.setVisible(R.id.iv_state_pic);
                // Same offset as the click handler: position 5 binds data index 3.
                DeviceFunction f = (DeviceFunction) data.get(position - 2);
                TextView name = (TextView) holder.getView(R.id.tv_state_name);
                ImageView statePic = (ImageView) holder.getView(R.id.iv_state_pic);
                name.setText(f.getFunctionName());
                GlideUtils.showCircle(statePic.getContext(), f.getIcon(), statePic);
                break;
            case TYPE_RICE:
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(v.getContext(), ChooseRiceActivity.class);
                        v.getContext().startActivity(intent);
                    }
                };
                holder.getView(R.id.tv_more).setOnClickListener(onClickListener);
                holder.getView(R.id.ll_rice_1).setOnClickListener(onClickListener);
                holder.getView(R.id.ll_rice_2).setOnClickListener(onClickListener);
                // With fewer than two rices, only the click listeners are set, and the names and
                // icons keep whatever the layout or a previous binding left.
                if (rices == null || rices.size()<=1) return;
                Rice rice = rices.get(0);
                TextView riceName = (TextView) holder.itemView.findViewById(R.id.tv_name);
                ImageView riceIcon = (ImageView) holder.itemView.findViewById(R.id.iv_pic);
                riceName.setText(rice.getName());
                GlideUtils.showCircle(riceIcon.getContext(), rice.getPic(), riceIcon);
                Rice rice2 = rices.get(1);
                TextView rice2Name = (TextView) holder.itemView.findViewById(R.id.tv_name_2);
                ImageView rice2Icon = (ImageView) holder.itemView.findViewById(R.id.iv_pic_2);
                rice2Name.setText(rice2.getName());
                GlideUtils.showCircle(rice2Icon.getContext(), rice2.getPic(), rice2Icon);

                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // For example, 4 functions give 7 rows: 0 is the header, 1 the title, 2 to 5 the functions
        // and 6 the rice row.
        return data != null ? data.size() + 3 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        int type = TYPE_QUICK_STATE;
        // The last row is checked first. With empty data there are 3 rows, and position 2 becomes
        // the rice row instead of a function.
        if (position == getItemCount() - 1) type = TYPE_RICE;
        else if (position == 0) {
            type = TYPE_TITLE;
        } else if (position == 1) {
            type = TYPE_QUICK_STATE_TITLE;
        }
        return type;
    }

    public void setBanners(List<Banner> banners) {
        if (statusAdapter != null)
            statusAdapter.setBanners(banners);
    }

    /**
     * Stores the devices even when no status adapter exists yet, so setDeviceList can apply them
     * once it creates one.
     */
    public void setDevices(List<CDevice> devices) {
        this.devices = devices;
        if (statusAdapter != null)
            statusAdapter.setData(devices);
    }

    public void notifyDeviceStatus(String did) {
        if (statusAdapter != null)
            statusAdapter.notifyDevice(did);
    }

    /**
     * The nested adapter is created on the first bind of row 0 and reused on later binds, so its
     * state survives recycling; any header holder without it gets it attached on bind.
     */
    private void setDeviceList(final BaseViewHolder holder) {
        // This local context shadows the field and comes from the header view.
        Context mContext = holder.itemView.getContext();

        RecyclerView listView = (RecyclerView) holder.getView(R.id.rv_item_induction);
        // Rebuilds the nested list when the status adapter does not exist yet or when this header
        // view does not hold it, as with a newly created holder. A holder that already shows it is
        // left unchanged, so its scroll and expanded state survive.
        if (statusAdapter == null || listView.getAdapter() != statusAdapter) {
            listView.setLayoutManager(new LinearLayoutManager(mContext));

            //解决闪烁问题
            RecyclerView.ItemAnimator itemAnimator = listView.getItemAnimator();
            if (itemAnimator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            }

            if (statusAdapter == null) {
                statusAdapter = new SKDeviceStatusAdapter();
                // The default model string is passed through as written.
                statusAdapter.setDefModel("chunmi.cooker.tk4001");
                if (devices != null)
                    statusAdapter.setData(devices);
            }
            listView.setAdapter(statusAdapter);
        }


        TextView tv_more = (TextView) holder.getView(R.id.tv_more);
        // When collapsed, the label shows how many devices are hidden; when expanded, it shows the
        // hide text.
        if (statusAdapter.isHide()) {
            tv_more.setText(String.format(mContext.getString(R.string.more_item), statusAdapter.getMoreDeviceCount()));
        } else {
            tv_more.setText(mContext.getString(R.string.hide));
        }
        // Passed again on every bind, so a listener set through setOnClickStatusAction reaches the
        // nested list only after row 0 is bound again.
        statusAdapter.setOnClickStatusAction(onClickStatusAction);
        if (statusAdapter.isMore()) {
            tv_more.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the label's space in the header layout.
            tv_more.setVisibility(View.INVISIBLE);
        }

        // Each click flips the nested adapter's hide flag and rewrites the label to match the new
        // state.
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context mContext = holder.itemView.getContext();
                TextView tv_more = (TextView) holder.getView(R.id.tv_more);
                //展开隐藏设备
                if (statusAdapter.isHide()) {
                    statusAdapter.setHide(false);
                    tv_more.setText(mContext.getString(R.string.hide));
                } else {//收起多余的设备
                    statusAdapter.setHide(true);
                    tv_more.setText(String.format(mContext.getString(R.string.more_item), statusAdapter.getMoreDeviceCount()));
                }
            }
        });


    }

    public void setOnClickFunction(OnClickFunction onClickFunction) {
        this.onClickFunction = onClickFunction;
    }

    public interface OnClickFunction {
        void onClick(View view, Object object);
    }

    public void setOnClickStatusAction(OnClickStatusAction onClickStatusAction) {
        this.onClickStatusAction = onClickStatusAction;
    }

    public interface OnClickStatusAction {
        void OnClick(View view, SKCookStatus status);
    }

}
