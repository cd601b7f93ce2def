/*
 * Lists temperature steps, each row showing the value and its duration as mm:ss. Row clicks pass
 * the step and its current position to OnItemClickListener. The edit flag only shows or hides the
 * navigation arrow.
 */
package tokit.ihcooker.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.fenlalia.core.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import tokit.ihcooker.R;
import tokit.net.bean.FunctionStep;

public class EditTempAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private List<FunctionStep> data;
    private OnItemClickListener itemClickListener;
    /**
     * Starts true, so the arrow shows until setEdit(false) is called.
     */
    private boolean edit = true;

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return BaseViewHolder.create(parent, R.layout.ih_recycle_item_temp_step);
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        final FunctionStep step = getData().get(position);
        holder.setText(R.id.tv_temp, step.value + "");
        holder.setText(R.id.tv_time, String.format("%02d:%02d", step.duration / 60, step.duration % 60));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The step is looked up by its position at click time, so it still matches the
                    // row after the list has shifted.
                    FunctionStep step = getData().get(holder.getAdapterPosition());
                    itemClickListener.onClick(v, step, holder.getAdapterPosition());
                }
            }
        });

        if (edit) {
            holder.setVisible(R.id.iv_next_icon);
        } else {
            holder.setInvisible(R.id.iv_next_icon);
        }
    }

    @Override
    public int getItemCount() {
        return getData().size();
    }

    public List<FunctionStep> getData() {
        // A missing list is created and stored here, so getItemCount and binding never see null.
        if (data == null) data = new ArrayList<>();
        return data;
    }

    public void setData(List<FunctionStep> data) {
        // Nothing is refreshed here, so callers must notify the adapter after replacing the list.
        this.data = data;
    }

    public boolean isEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onClick(View view, FunctionStep step, int position);
    }

}
