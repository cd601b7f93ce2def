/*
 * Lists the heat steps of a cooking function, with different rows for editing and for viewing.
 * getItemViewType and getItemCount together derive the rows from the step count and the edit flag.
 * In edit mode an add row follows up to two steps, and an empty list shows an empty view plus the
 * add row. In view mode a single step gets its own layout, and two or more steps get a hidden
 * bottom spacer. Each step row shows its power value, its duration as mm:ss and a numbered label.
 * Its delete icon calls removeItem, which reports through ISaveListener whether any step remains.
 */
package tokit.ihcooker.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.fenlalia.core.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import tokit.ihcooker.R;
import tokit.net.bean.FunctionStep;

public class EditFireStepAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private static final int TYPE_EMPTY = 0;
    private static final int TYPE_ADD = 1;
    private static final int TYPE_STEP_E = 2;
    private static final int TYPE_STEP = 3;
    private static final int TYPE_BOTTOM = 4;

    /**
     * The list passed to setData is kept as is, so addItem and removeItem change the caller's
     * list.
     */
    private List<FunctionStep> data;
    private View.OnClickListener addStepOnClickListener;
    private OnItemClickListener itemClickListener;
    private ISaveListener saveListener;
    /**
     * Starts in view mode. setEdit switches modes and rebinds every row.
     */
    private boolean edit = false;

    @Override
    public int getItemViewType(int position) {
        // Every branch here relies on getItemCount producing the matching number of rows, so the
        // two methods must be changed together.
        if (edit) {
            // with no steps the two rows are the empty view (0) and the add button (1)
            if (getData() == null || getData().size() == 0) return position;
            else if (getData().size() == position) return TYPE_ADD;
        } else {
            // In view mode a lone step uses the single-fire layout instead of a numbered step row.
            // With no steps, getItemCount is 0, so no type is requested.
            if (getData().size() == 1) return TYPE_STEP_E;
        }
        if (getData() != null && getData().size() > 0) {
            // The position just past the last step is the add row in edit mode, which is caught
            // above, or the hidden bottom row in view mode.
            if (getData().size() == position) return TYPE_BOTTOM;
            return TYPE_STEP;
        }

        return super.getItemViewType(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        switch (viewType) {
            case TYPE_EMPTY:
                holder = BaseViewHolder.create(parent, R.layout.ih_recyle_item_fire_step_empty);
                break;
            case TYPE_ADD:
                holder = BaseViewHolder.create(parent, R.layout.ih_recyle_item_fire_step_add);
                break;
            case TYPE_STEP_E:
                holder = BaseViewHolder.create(parent, R.layout.ih_recyle_item_fire);
                break;
            case TYPE_STEP:
                holder = BaseViewHolder.create(parent, R.layout.ih_recyle_item_fire_step);
                break;
            case TYPE_BOTTOM:
                holder = BaseViewHolder.create(parent, R.layout.ih_recyle_item_fire_step_empty);
                // The bottom row only takes up space. It is hidden here and again in
                // onBindViewHolder.
                holder.itemView.setVisibility(View.INVISIBLE);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case TYPE_ADD:
                if (addStepOnClickListener != null) {
                    // Both the button and the whole row trigger adding a step. If no listener has
                    // been set, the row does nothing when clicked.
                    holder.itemView.findViewById(R.id.tv_btn_action).setOnClickListener(addStepOnClickListener);
                    holder.itemView.setOnClickListener(addStepOnClickListener);
                }
                break;
            case TYPE_STEP_E:
                FunctionStep step3 = getData().get(position);
                holder.setText(R.id.tv_fire, String.valueOf(step3.value));
                // Example: a duration of 125 seconds shows as "02:05". Minutes do not wrap into
                // hours, so 3600 seconds shows as "60:00".
                holder.setText(R.id.tv_time, String.format("%02d:%02d", step3.duration / 60, step3.duration % 60));
                break;
            case TYPE_STEP:
                FunctionStep step2 = getData().get(position);
                holder.getView(R.id.iv_del).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time rather than captured at bind, so the
                        // correct step is removed even after earlier rows have moved. removeItem
                        // ignores -1.
                        removeItem(holder.getAdapterPosition());
                    }
                });
                holder.setText(R.id.tv_fire, String.valueOf(step2.value));
                holder.setText(R.id.tv_time, String.format("%02d:%02d", step2.duration / 60, step2.duration % 60));
                String str = holder.itemView.getContext().getString(R.string.ih_fire_step_str);
                holder.setText(R.id.tv_step, String.format(str, String.valueOf(position + 1)));

                // Only the first three positions get their own background. Later positions keep
                // whatever background the view already has.
                Drawable bg = holder.itemView.getBackground();
                Context context = holder.itemView.getContext();
                switch (position) {
                    case 0:
                        bg = context.getResources().getDrawable(R.drawable.fire_item_bg);
                        break;
                    case 1:
                        bg = context.getResources().getDrawable(R.drawable.fire_item_bg_2);
                        break;
                    case 2:
                        bg = context.getResources().getDrawable(R.drawable.fire_item_bg_3);
                        break;
                }
                holder.itemView.setBackground(bg);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignores clicks on a row that no longer has an adapter position, for
                        // example while it is being removed.
                        if (itemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                            FunctionStep step = data.get(holder.getAdapterPosition());
                            itemClickListener.onClick(v, step, holder.getAdapterPosition());
                        }

                    }
                });

                // In view mode the arrow and the delete icon are made invisible rather than gone,
                // so they still take up space and the row layout does not shift.
                if (edit) {
                    holder.setVisible(R.id.iv_next_icon);
                    holder.setVisible(R.id.iv_del);
                } else {
                    holder.setInvisible(R.id.iv_next_icon);
                    holder.setInvisible(R.id.iv_del);
                }
                break;
            case TYPE_BOTTOM:
                holder.itemView.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Edit mode examples: 0 steps give 2 rows (empty view and add row), and 2 steps give 3
        // rows with the add row last. With 3 or more steps there is one row per step and no add
        // row.
        if (edit) {
            if (getData().size() == 0) {
                return 2;
            }
            if (getData().size() < 3) return getData().size() + 1;
            return getData().size();
        } else {
            // View mode examples: 0 steps give no rows and 1 step gives 1 row. 3 steps give 4
            // rows, with the hidden bottom row last.
            return getData().size() > 1 ? getData().size() + 1 : getData().size();
        }
    }

    public List<FunctionStep> getData() {
        // When no list is set, a fresh empty list is returned but not stored, so adding to it has
        // no effect on the adapter.
        return data == null ? new ArrayList<FunctionStep>() : data;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
        notifyDataSetChanged();
    }

    public boolean isEdit() {
        return edit;
    }

    public void setData(List<FunctionStep> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void addItem(FunctionStep item) {
        if (data == null) data = new ArrayList<>();
        this.data.add(item);
        // A full rebind is needed because the row count does not always grow by one. Going from
        // two to three steps in edit mode keeps three rows, because the add row gives way to the
        // third step.
        notifyDataSetChanged();

        // Tells the listener whether at least one step now exists.
        if (saveListener != null) saveListener.onSave(isSave());
    }

    public void setAddStepOnClick(View.OnClickListener onClick) {
        this.addStepOnClickListener = onClick;
    }

    public void removeItem(int index) {
        // -1 is RecyclerView.NO_POSITION, which the delete click passes when its row is no longer
        // bound.
        if (index == -1) return;
        List<FunctionStep> data = getData();
        if (data != null && data.size() > index) {
            data.remove(index);
            notifyItemRemoved(index);
            if (saveListener != null) saveListener.onSave(isSave());
        }
        // The full rebind renumbers step labels and backgrounds, which depend on position. It also
        // brings back rows such as the add row when the count drops below three.
        notifyDataSetChanged();
    }

    public boolean isSave() {
        return getData().size() > 0;
    }

    public void setSaveListener(ISaveListener listener) {
        this.saveListener = listener;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onClick(View view, FunctionStep step, int position);
    }

    public interface ISaveListener {
        void onSave(boolean isSave);
    }


}
