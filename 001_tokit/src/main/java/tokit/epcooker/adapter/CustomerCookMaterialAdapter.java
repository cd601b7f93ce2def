/*
 * Shows Material entries as RecyclerView rows. Each row has an icon loaded through GlideUtils, a
 * name, and a background that marks the selected entry. Callers set the list with setData and the
 * highlighted entry with setSelectMaterial, and either call rebinds every row. A tap goes to the
 * listener with the tapped entry, but the adapter never changes the selection itself, so the
 * listener must call setSelectMaterial for the highlight to move.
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
import tokit.net.bean.epc.Material;

public class CustomerCookMaterialAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private Context mContext;
    private List<Material> mMaterialList;
    /**
     * The entry drawn with the selected background. Null highlights no row, and rows match it by
     * getId rather than by object identity.
     */
    private Material mSelectMaterial;
    private OnCustomerCookMaterialAdapterListener mListener;

    public CustomerCookMaterialAdapter(Context context) {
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

        // Reached only while the list is non-null, since a null list makes getItemCount return
        // zero and no row is bound.
        final Material material = mMaterialList.get(position);
        GlideUtils.showUrl(this.mContext, material.getIcon(), ivCustomerCook);
        String materialName = material.getName();
        if (materialName != null) {
            tvCustomerCook.setText(materialName);
        }
        // A nameless row keeps the recycled view's old text but hides it as INVISIBLE, which still
        // reserves the label's space so row heights match.
        tvCustomerCook.setVisibility(materialName != null ? View.VISIBLE : View.INVISIBLE);

        if (mSelectMaterial != null && mSelectMaterial.getId() == material.getId()) {
            llCustomerCook.setBackground(this.mContext.getResources().getDrawable(R.drawable.epc_customer_cook_item_select_bg));
        } else {
            llCustomerCook.setBackground(this.mContext.getResources().getDrawable(R.drawable.epc_customer_cook_item_normal_bg));
        }

        // A fresh listener is set on every bind, so a recycled row reports the entry it shows now
        // and not one it held before.
        llCustomerCook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(CustomerCookMaterialAdapter.this, material);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.mMaterialList != null ? this.mMaterialList.size() : 0;
    }

    public void setOnCustomerCookMaterialAdapterListener(OnCustomerCookMaterialAdapterListener listener) {
        this.mListener = listener;
    }

    public void setData(List<Material> materialList) {
        this.mMaterialList = materialList;
        notifyDataSetChanged();
    }

    public void setSelectMaterial(Material selectMaterial) {
        this.mSelectMaterial = selectMaterial;
        // A full refresh is needed because the previously selected row and the newly selected row
        // both have to swap backgrounds.
        notifyDataSetChanged();
    }
}
