/*
 * Draws a fixed grid of eight slots from a list of DeviceFunction. Positions below the list size
 * show functions, the slot right after the last function is an add slot, and every later slot is
 * an inert placeholder. For example, three functions give function slots 0 to 2, an add slot at 3
 * and placeholders at 4 to 7; a null list gives the add slot at 0. Tapping a function slot passes
 * the function to the listener, and tapping the add slot passes its position.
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

public class FunctionReplaceAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Callbacks for the two tappable slot kinds; placeholder slots report nothing.
     */
    public interface OnFunctionReplaceAdapterListener {
        void onReplaceClick(FunctionReplaceAdapter adapter, DeviceFunction deviceFunction);

        void onAddNewClick(FunctionReplaceAdapter adapter, int position);
    }

    /**
     * View types chosen by getItemViewType. All three inflate the same layout and differ only in
     * how the bind fills it.
     */
    private static final int TYPE_EMPTY = 0;
    private static final int TYPE_EMPTY_ADD = 1;
    private static final int TYPE_NON_EMPTY = 2;

    private OnFunctionReplaceAdapterListener mListener;
    private Context mContext;
    private List<DeviceFunction> mDeviceFunctionList;

    public FunctionReplaceAdapter(Context context) {
        this.mContext = context;
    }

    public void setOnFunctionReplaceAdapterListener(OnFunctionReplaceAdapterListener listener) {
        this.mListener = listener;
    }

    @Override
    @NonNull
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // One layout serves every type, so each bind must reset visibility, background and click
        // listener, or a recycled holder keeps state from its last slot kind.
        return BaseViewHolder.create(parent, R.layout.epc_item_function_replace);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, final int position) {
        LinearLayout llFunctionReplace = (LinearLayout) holder.getView(R.id.ll_function_replace);
        RelativeLayout rlIcon = (RelativeLayout) holder.getView(R.id.rl_icon);
        ImageView ivIcon = (ImageView) holder.getView(R.id.iv_icon);
        TextView tvIcon = (TextView) holder.getView(R.id.tv_icon);
        TextView tvName = (TextView) holder.getView(R.id.tv_name);

        final int itemType = getItemViewType(position);
        switch (itemType) {
            case TYPE_EMPTY:
                rlIcon.setBackgroundResource(R.drawable.epc_item_function_replace_circle_empty_bg);

                ivIcon.setVisibility(View.GONE);
                tvIcon.setVisibility(View.GONE);
                tvName.setVisibility(View.INVISIBLE);

                // Clearing the listener stops a recycled holder from still acting on a tap from
                // its earlier role.
                llFunctionReplace.setOnClickListener(null);
                break;
            case TYPE_EMPTY_ADD:
                rlIcon.setBackgroundResource(R.drawable.epc_item_function_replace_circle_empty_bg);
                tvIcon.setText(this.mContext.getString(R.string.epc_add_symbol));

                ivIcon.setVisibility(View.GONE);
                tvIcon.setVisibility(View.VISIBLE);
                tvName.setVisibility(View.INVISIBLE);

                llFunctionReplace.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            // The position is final from this bind; the add slot's position equals
                            // the list size, for example 3 for three functions.
                            mListener.onAddNewClick(FunctionReplaceAdapter.this, position);
                        }
                    }
                });
                break;
            case TYPE_NON_EMPTY:
                // Only reached for positions below the list size, so the index is in range.
                final DeviceFunction deviceFunction = this.mDeviceFunctionList.get(position);
                // Type "2" shows the icon URL as a circular image; other types show a text badge
                // made from CookUtils.subString(functionName, 0, 1).
                if ("2".equals(deviceFunction.type)) {
                    rlIcon.setBackgroundResource(R.drawable.epc_item_function_replace_circle_normal_bg);
                    GlideUtils.showCircle(ivIcon, deviceFunction.icon);
                    String functionName = deviceFunction.functionName;
                    if (functionName != null) {
                        tvName.setText(functionName);
                    }
                    ivIcon.setVisibility(View.VISIBLE);
                    tvIcon.setVisibility(View.GONE);
                    tvName.setVisibility(functionName != null ? View.VISIBLE : View.INVISIBLE);
                } else {
                    rlIcon.setBackgroundResource(R.drawable.epc_item_function_replace_circle_normal_bg);
                    String functionName = deviceFunction.functionName;
                    if (functionName != null) {
                        tvIcon.setText(CookUtils.subString(functionName, 0, 1));
                        tvName.setText(functionName);
                    }
                    ivIcon.setVisibility(View.GONE);
                    // A function without a name loses its badge entirely but keeps the name's
                    // space as INVISIBLE.
                    tvIcon.setVisibility(functionName != null ? View.VISIBLE : View.GONE);
                    tvName.setVisibility(functionName != null ? View.VISIBLE : View.INVISIBLE);
                }

                llFunctionReplace.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onReplaceClick(FunctionReplaceAdapter.this, deviceFunction);
                        }
                    }
                });
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (this.mDeviceFunctionList != null) {
            // True for any position below the list size. With eight or more functions every slot
            // lands here, so no add slot appears, and functions past the eighth are never shown.
            if (position <= (this.mDeviceFunctionList.size() - 1)) {
                return TYPE_NON_EMPTY;
            } else {
                // Only the first slot past the list becomes the add slot, for example position 5
                // with five functions.
                return position == this.mDeviceFunctionList.size() ? TYPE_EMPTY_ADD : TYPE_EMPTY;
            }
        } else {
            // With no list at all, slot 0 invites adding the first function and the remaining
            // seven stay empty.
            return position == 0 ? TYPE_EMPTY_ADD : TYPE_EMPTY;
        }
    }

    @Override
    public int getItemCount() {
        // The grid always has eight slots, whatever the list size; getItemViewType decides which
        // of them hold functions.
        return 8;
    }

    public void setData(final List<DeviceFunction> deviceFunctionList) {
        this.mDeviceFunctionList = deviceFunctionList;
        // Stores the caller's list by reference, so later changes to it show on the next refresh.
        notifyDataSetChanged();
    }

    /**
     * Returns the same list object passed to setData, or null if none was set.
     */
    public List<DeviceFunction> getData() {
        return this.mDeviceFunctionList;
    }
}
