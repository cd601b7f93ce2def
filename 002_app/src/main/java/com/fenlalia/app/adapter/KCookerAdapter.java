/*
 * Builds a cooker page list: a header row holding a nested device list, a quick-function title,
 * one row per entry of data, and a closing rice row. The header creates a KDeviceStatusAdapter
 * lazily on its first bind. setDevices, setBanners and notifyDeviceStatus forward to it only once
 * it exists, and the devices are kept here to seed it. Function rows map to data by subtracting
 * the two leading rows. Taps are reported through OnClickFunction and OnClickStatusAction, or open
 * ChooseRiceActivity from the rice row.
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
import com.fenlalia.core.iot.status.KCookStatus;

import java.util.ArrayList;
import java.util.List;

public class KCookerAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_QUICK_STATE = 1;
    private static final int TYPE_RICE = 2;
    private static final int TYPE_QUICK_STATE_TITLE = 3;
    /**
     * Entries are cast to DeviceFunction when function rows bind. The list starts empty so the
     * fixed rows render before setData is called.
     */
    private List<Object> data;
    private Context mContext;

    private KDeviceStatusAdapter statusAdapter;

    public KCookerAdapter(Context context) {
        super();
        mContext = context;
        data = new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    public void setData(List data) {
        // Keeps the caller's list itself, so later addData calls append into that same list.
        this.data = data;
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    public void addData(List data) {
        // Appends without notifying, so the caller must refresh the adapter. A null current list
        // is replaced by the given one.
        if(this.data != null){
            this.data.addAll(data);
        }else {
            this.data = data;
        }
    }

    /**
     * Only the first two entries are shown, and only when at least two exist.
     */
    private List<Rice> rices;

    public void setRices(List<Rice> rices) {
        this.rices = rices;
        notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder;
        if (viewType == TYPE_TITLE) {
            baseViewHolder = BaseViewHolder.create(parent, R.layout.recycle_item_device_list);
        } else if (viewType == TYPE_QUICK_STATE) {
            baseViewHolder = BaseViewHolder.create(parent, R.layout.recycle_item_state);
        } else if (viewType == TYPE_QUICK_STATE_TITLE) {
            baseViewHolder = BaseViewHolder.create(parent, R.layout.recycle_item_quick_static_title);
        } else {
            baseViewHolder = BaseViewHolder.create(parent, R.layout.recycle_item_device_rice);
        }
        return baseViewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_TITLE: {
                setDeviceList(holder);
                break;
            }
            case TYPE_QUICK_STATE: {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the entry at click time through getAdapterPosition, so the tap
                        // matches the row's current position. 2 is subtracted for the title and
                        // quick-state title rows.
                        DeviceFunction function = (DeviceFunction) data.get(holder.getAdapterPosition() - 2);
                        if(onClickFunction != null){
                            onClickFunction.onClick(v, function);
                        }
                    }
                });
                holder.setGone(R.id.tv_icon);
                holder.setVisible(R.id.iv_state_pic);
                // Position 2 maps to data index 0.
                DeviceFunction function = (DeviceFunction) data.get(position - 2);
                TextView tv_state_name = (TextView) holder.getView(R.id.tv_state_name);
                ImageView iv_state_pic = (ImageView) holder.getView(R.id.iv_state_pic);
                tv_state_name.setText(function.getFunctionName());
                GlideUtils.showCircle(iv_state_pic.getContext(), function.getIcon(), iv_state_pic);
                break;
            }
            case TYPE_RICE: {
                // One listener is shared by the more button and both rice slots, and each opens
                // ChooseRiceActivity.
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

                // With fewer than two rices, the slots keep whatever the layout or a previous bind
                // put there.
                if (rices != null && rices.size() > 1) {
                    Rice rice = rices.get(0);
                    TextView itemName = (TextView) holder.itemView.findViewById(R.id.tv_name);
                    ImageView itemImg = (ImageView) holder.itemView.findViewById(R.id.iv_pic);
                    itemName.setText(rice.getName());
                    GlideUtils.showCircle(itemImg.getContext(), rice.getPic(), itemImg);

                    Rice rice2 = rices.get(1);
                    TextView itemName2 = (TextView) holder.itemView.findViewById(R.id.tv_name_2);
                    ImageView itemImg2 = (ImageView) holder.itemView.findViewById(R.id.iv_pic_2);
                    itemName2.setText(rice2.getName());
                    GlideUtils.showCircle(itemImg2.getContext(), rice2.getPic(), itemImg2);
                }
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Adds the header, quick-state title and rice rows: 4 functions give 7 rows, numbered 0 to
        // 6. A null list gives no rows at all.
        return data != null ? data.size() + 3 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        int type = TYPE_QUICK_STATE;
        // The last position is checked first, so with an empty data list the three rows are title
        // 0, quick-state title 1 and rice 2.
        if (position == getItemCount() - 1) {
            type = TYPE_RICE;
        } else if (position == 0) {
            type = TYPE_TITLE;
        } else if (position == 1) {
            type = TYPE_QUICK_STATE_TITLE;
        }
        return type;
    }

    
    /**
     * The banners are dropped when the nested adapter does not exist yet, because nothing is
     * stored here.
     */
    public void setBanners(List<Banner> banners){
        if (statusAdapter != null) {
            statusAdapter.setBanners(banners);
        }
    }

    
    /**
     * Stored so setDeviceList can seed the nested adapter when it is created later.
     */
    public void setDevices(List<CDevice> devices){
        this.devices = devices;
        if (statusAdapter != null) {
            statusAdapter.setData(devices);
        }
    }

    
    public void notifyDeviceStatus(String did) {
        if(statusAdapter != null){
            statusAdapter.notifyDevice(did);
        }
    }

    private List<CDevice> devices;

    /**
     * Runs on every bind of the header but builds the nested RecyclerView and adapter only once.
     * Later binds only refresh the more label, its visibility and the listeners.
     */
    private void setDeviceList(final BaseViewHolder holder) {
        Context context = holder.itemView.getContext();
        if (statusAdapter == null) {
            RecyclerView rv_item_induction = (RecyclerView) holder.getView(R.id.rv_item_induction);
            rv_item_induction.setLayoutManager(new LinearLayoutManager(context));
            // Turns off change animations so the per-device notifyItemChanged calls from
            // notifyDeviceStatus redraw rows in place.
            RecyclerView.ItemAnimator itemAnimator = rv_item_induction.getItemAnimator();
            if(itemAnimator instanceof SimpleItemAnimator){
                ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            }
            statusAdapter = new KDeviceStatusAdapter();
            statusAdapter.setDefModel("chunmi.cooker.tk4001");
            if (devices != null) {
                statusAdapter.setData(devices);
            }
            rv_item_induction.setAdapter(statusAdapter);
        }

        final TextView tv_more = (TextView) holder.getView(R.id.tv_more);
        // When collapsed, the label shows the nested adapter's hidden-device count in the
        // more_item format; when expanded, it shows the hide label.
        if (statusAdapter.isHide()) {
            tv_more.setText(String.format(context.getString(R.string.more_item), statusAdapter.getMoreDeviceCount()));
        } else {
            tv_more.setText(context.getString(R.string.hide));
        }

        // Passed on every bind, so a listener set later reaches the nested adapter on the next
        // header bind.
        statusAdapter.setOnClickStatusAction(onClickStatusAction);

        if (statusAdapter.isMore()) {
            tv_more.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the label's space in the layout.
            tv_more.setVisibility(View.INVISIBLE);
        }

        // Toggles the collapse state of the nested list and rewrites the label to match. Only the
        // nested adapter is refreshed, not this header row.
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = holder.itemView.getContext();
                TextView tv_more = (TextView) holder.getView(R.id.tv_more);
                if (statusAdapter.isHide()) {
                    statusAdapter.setHide(false);
                    tv_more.setText(context.getString(R.string.hide));
                } else {
                    statusAdapter.setHide(true);
                    tv_more.setText(String.format(context.getString(R.string.more_item), statusAdapter.getMoreDeviceCount()));
                }
            }
        });
    }



    private OnClickFunction onClickFunction;

    public void setOnClickFunction(OnClickFunction onClickFunction) {
        this.onClickFunction = onClickFunction;
    }

    /**
     * Receives the tapped DeviceFunction, typed as Object.
     */
    public interface OnClickFunction{
        void onClick(View view, Object o);
    }

    private OnClickStatusAction onClickStatusAction;

    public void setOnClickStatusAction(OnClickStatusAction onClickStatusAction) {
        this.onClickStatusAction = onClickStatusAction;
    }

    /**
     * Acts on a device's KCookStatus; setDeviceList hands it to the nested adapter.
     */
    public interface OnClickStatusAction{
        void OnClick(View view, KCookStatus cookStatus);
    }

}
