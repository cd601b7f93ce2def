/*
 * Shows Practice entries as RecyclerView rows built from the same item layout as the material
 * list: an icon loaded through GlideUtils, a name, and a selected or normal background. setData
 * replaces the list and setSelectPractice moves the highlight, each followed by a full rebind.
 * Taps go only to the registered listener with the tapped entry; nothing here updates the
 * selection, so the listener has to call setSelectPractice.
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
import tokit.net.bean.epc.Practice;

public class CustomerCookPracticeAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private Context mContext;
    private List<Practice> mPracticeList;
    /**
     * The highlighted entry, compared to each row by getId. Null leaves every row on the normal
     * background.
     */
    private Practice mSelectPractice;
    private OnCustomerCookPracticeAdapterListener mListener;

    public CustomerCookPracticeAdapter(Context context) {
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

        // A null list gives a zero item count, so this lookup only runs with a list present.
        final Practice practice = mPracticeList.get(position);
        GlideUtils.showUrl(this.mContext, practice.getIcon(), ivCustomerCook);
        String practiceName = practice.getName();
        if (practiceName != null) {
            tvCustomerCook.setText(practiceName);
        }
        // INVISIBLE rather than GONE keeps the label's space, and it hides any text left in a
        // recycled view when the name is null.
        tvCustomerCook.setVisibility(practiceName != null ? View.VISIBLE : View.INVISIBLE);

        if (mSelectPractice != null && mSelectPractice.getId() == practice.getId()) {
            llCustomerCook.setBackground(this.mContext.getResources().getDrawable(R.drawable.epc_customer_cook_item_select_bg));
        } else {
            llCustomerCook.setBackground(this.mContext.getResources().getDrawable(R.drawable.epc_customer_cook_item_normal_bg));
        }

        // The practice captured on this bind is what the click reports, so rebinding a recycled
        // row also replaces its listener.
        llCustomerCook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(CustomerCookPracticeAdapter.this, practice);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.mPracticeList != null ? this.mPracticeList.size() : 0;
    }

    public void setOnCustomerCookPracticeAdapterListener(OnCustomerCookPracticeAdapterListener listener) {
        this.mListener = listener;
    }

    public void setData(List<Practice> practiceList) {
        this.mPracticeList = practiceList;
        notifyDataSetChanged();
    }

    public void setSelectPractice(Practice selectPractice) {
        this.mSelectPractice = selectPractice;
        // Every row is rebound so both the old and the new selected rows pick up their
        // backgrounds.
        notifyDataSetChanged();
    }
}
