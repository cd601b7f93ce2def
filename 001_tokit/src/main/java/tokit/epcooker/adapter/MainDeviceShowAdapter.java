/*
 * Renders a fixed grid of eight circular slots for the main panel. The leading slots are filled
 * from the list passed to setData, and the rest are shown as empty placeholders. getItemViewType
 * decides for each position whether a slot has data. onBindViewHolder then draws either an image
 * icon or a text icon with a name. It forwards taps to the registered listener, passing that
 * slot's DeviceFunction.
 */
package tokit.epcooker.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.utils.CookUtils;

import java.util.List;

import tokit.epcooker.R;
import tokit.epcooker.utils.GlideUtils;
import tokit.net.bean.DeviceFunction;

/**
 * 主控制面板展示面板
 */

public class MainDeviceShowAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private Context mContext;

    /** 0 is the placeholder slot and 1 is the slot backed by a DeviceFunction. */
    private static final int TYPE_EMPTY = 0;
    private static final int TYPE_NON_EMPTY = 1;


    //用来展示
    private List<DeviceFunction> mDeviceShowList;
    /**
     * Optional and read at tap time, so a listener set after binding still gets clicks; while it
     * is null, taps are ignored.
     */
    private OnMainDeviceShowAdapterListener mListener;

    public MainDeviceShowAdapter(Context context) {
        mContext = context;
    }

    public void setOnMainDeviceShowAdapterListener(OnMainDeviceShowAdapterListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return BaseViewHolder.create(parent, R.layout.epc_main_item_device_show);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        LinearLayout llFunction = holder.getView(R.id.ll_function);
        RelativeLayout rlIcon = holder.getView(R.id.rl_icon);
        ImageView ivIcon = holder.getView(R.id.iv_icon);
        TextView tvIcon = holder.getView(R.id.tv_icon);
        TextView tvName = holder.getView(R.id.tv_name);

        int itemType = getItemViewType(position);
        switch (itemType) {
            case TYPE_NON_EMPTY:
                // For data slots the adapter position is also the list index.
                final DeviceFunction deviceFunction = mDeviceShowList.get(position);

                // Type "2" shows a remote image loaded as a circle by GlideUtils. Any other type,
                // including a null one, builds a text icon from the name; "2".equals never throws
                // on null.
                if ("2".equals(deviceFunction.type)) {

                    rlIcon.setBackgroundResource(R.drawable.epc_main_item_device_show_circle_normal_bg);

                    GlideUtils.showCircle(ivIcon, deviceFunction.icon);

                    String name = deviceFunction.functionName;
                    // Text is only set when a name exists, so a recycled holder keeps its old
                    // text; the visibility set below hides it.
                    if (name != null) {
                        tvName.setText(name);
                    }

                    ivIcon.setVisibility(View.VISIBLE);
                    tvIcon.setVisibility(View.GONE);

                    // INVISIBLE rather than GONE keeps the name's space, so nameless slots stay
                    // aligned with named ones.
                    tvName.setVisibility(name == null ? View.INVISIBLE : View.VISIBLE);

                } else {
                    rlIcon.setBackgroundResource(R.drawable.epc_main_item_device_show_circle_normal_bg);

                    String name = deviceFunction.functionName;
                    if (name != null) {
                        // The text icon shows the slice of the name that CookUtils.subString
                        // returns for bounds 0 and 1.
                        tvIcon.setText(CookUtils.subString(name, 0, 1));
                        tvName.setText(name);
                    }

                    ivIcon.setVisibility(View.GONE);
                    // With no name there is no text icon either, so only the background circle
                    // remains.
                    tvIcon.setVisibility(name == null ? View.GONE : View.VISIBLE);

                    tvName.setVisibility(name == null ? View.INVISIBLE : View.VISIBLE);
                }


                // A new listener on each bind captures this slot's DeviceFunction, so a recycled
                // holder reports the item it currently shows.
                llFunction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) mListener.onItemClick(MainDeviceShowAdapter.this, deviceFunction);
                    }
                });

                break;
            case TYPE_EMPTY:
                rlIcon.setBackgroundResource(R.drawable.epc_main_item_device_show_circle_empty_bg);
                ivIcon.setVisibility(View.GONE);
                tvIcon.setVisibility(View.GONE);
                tvName.setVisibility(View.INVISIBLE);
                // Clearing the listener stops a recycled placeholder from still reporting the
                // DeviceFunction it showed before.
                llFunction.setOnClickListener(null);

                break;
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Example: with a list of 3, positions 0 to 2 satisfy position <= 2 and are data slots,
        // while positions 3 to 7 are empty. A null or empty list makes all eight slots empty.
        if (mDeviceShowList != null && position <= mDeviceShowList.size() - 1) {
            return TYPE_NON_EMPTY;
        } else {
            return TYPE_EMPTY;
        }
    }

    @Override
    public int getItemCount() {
        // Always eight slots, whatever the list size; list entries past index 7 are never shown.
        return 8;
    }


    /**
     * Keeps the caller's list reference and rebinds all slots; passing null turns every slot into
     * a placeholder.
     */
    public void setData(List<DeviceFunction> list) {
        mDeviceShowList = list;
        notifyDataSetChanged();
    }
}
