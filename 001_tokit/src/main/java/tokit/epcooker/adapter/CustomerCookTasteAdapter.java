/*
 * Shows Taste entries as selectable RecyclerView rows that share the customer-cook item layout: an
 * icon loaded through GlideUtils, a name, and a background showing selection. setData swaps the
 * list and setSelectTaste sets the highlight, and both rebind all rows. A click is passed to the
 * listener with the tapped taste; the selection changes only when the caller calls setSelectTaste.
 */
package tokit.epcooker.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlalia.core.base.BaseViewHolder;

import java.util.List;

import tokit.epcooker.R;
import tokit.epcooker.utils.GlideUtils;
import tokit.net.bean.epc.Taste;

public class CustomerCookTasteAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private Context mContext;
    private List<Taste> mTasteList;
    /**
     * Null means no row is highlighted; otherwise rows with the same getId get the selected
     * background.
     */
    private Taste mSelectTaste;
    private OnCustomerCookTasteAdapterListener mListener;

    public CustomerCookTasteAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    @NonNull
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return BaseViewHolder.create(parent, R.layout.epc_customer_cook_item);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        LinearLayout llCustomerCook = (LinearLayout) holder.getView(R.id.ll_customer_cook);
        ImageView ivCustomerCook = (ImageView) holder.getView(R.id.iv_customer_cook);
        TextView tvCustomerCook = (TextView) holder.getView(R.id.tv_customer_cook);

        // Runs only with a non-null list, because getItemCount reports zero rows for a null one.
        final Taste taste = mTasteList.get(position);
        GlideUtils.showUrl(this.mContext, taste.getIcon(), ivCustomerCook);
        String tasteName = taste.getName();
        if (tasteName != null) {
            tvCustomerCook.setText(tasteName);
        }
        // A null name leaves stale text from a recycled view in place but INVISIBLE, so the layout
        // keeps its size.
        tvCustomerCook.setVisibility(tasteName != null ? View.VISIBLE : View.INVISIBLE);

        if (mSelectTaste != null && mSelectTaste.getId() == taste.getId()) {
            llCustomerCook.setBackground(this.mContext.getResources().getDrawable(R.drawable.epc_customer_cook_item_select_bg));
        } else {
            llCustomerCook.setBackground(this.mContext.getResources().getDrawable(R.drawable.epc_customer_cook_item_normal_bg));
        }

        // Replaced on every bind, so the click always reports the taste the row currently
        // displays.
        llCustomerCook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(CustomerCookTasteAdapter.this, taste);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.mTasteList != null ? this.mTasteList.size() : 0;
    }

    public void setOnCustomerCookTasteAdapterListener(OnCustomerCookTasteAdapterListener listener) {
        this.mListener = listener;
    }

    public void setData(List<Taste> tasteList) {
        this.mTasteList = tasteList;
        notifyDataSetChanged();
    }

    public void setSelectTaste(Taste selectTaste) {
        this.mSelectTaste = selectTaste;
        // A full refresh repaints both the previously and the newly selected rows.
        notifyDataSetChanged();
    }
}
