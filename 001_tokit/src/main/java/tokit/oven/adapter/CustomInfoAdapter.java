/*
 * Lists custom cooking steps as cards, in a read mode and an edit mode switched by setEdit. In
 * edit mode each step row has a delete button, and an add row follows the steps while there are
 * fewer than three. Read mode shows only the steps. getItemCount adds the extra row, and
 * getItemType maps its position, which equals the data size, to TYPE_ITEM_ADD.
 */
package tokit.oven.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.base.BaseViewHolder;

import tokit.net.bean.OvenFunctionStep;
import tokit.oven.R;

public class CustomInfoAdapter extends BaseAdapter<OvenFunctionStep> {

    public static final int TYPE_ITEM_ADD = 291;
    public static final int TYPE_ITEM_EDIT = 292;
    public static final int TYPE_ITEM = 293;

    /**
     * getItemType and getItemCount read this flag. Change it through setEdit so the list rebinds.
     */
    private boolean edit = false;

    @Override
    public BaseViewHolder onCreateView(ViewGroup parent, int viewType) {

        BaseViewHolder holder = null;
        switch (viewType) {
            case TYPE_ITEM_ADD:
                // The add row has no case in onBindView, so it shows the layout as inflated.
                holder = BaseViewHolder.create(parent, R.layout.oven_recycle_item_coustom_add);
                break;
            case TYPE_ITEM_EDIT:
                holder = BaseViewHolder.create(parent, R.layout.oven_recycle_item_coustom_step);
                break;
            case TYPE_ITEM:
                holder = BaseViewHolder.create(parent, R.layout.oven_recycle_item_coustom_step);
                break;
        }
        return holder;
    }

    @Override
    public void onBindView(final BaseViewHolder holder, final int position) {
        int type = getItemType(position);
        switch (type) {
            case TYPE_ITEM_EDIT: {
                final OvenFunctionStep step = getData().get(position);
                // Writes the row's position back into the step on every bind, so index follows the
                // order after deletions.
                step.index = position;
                setCardView(step, holder, position);
                holder.setText(R.id.tv_step, String.format("第%d段", position + 1));
                holder.getView(R.id.iv_del).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes by object rather than by position, so the step bound to this row
                        // goes even if positions shifted since the bind. The rebind then renumbers
                        // the remaining steps.
                        getData().remove(step);
                        notifyDataSetChanged();
                    }
                });

                break;
            }
            case TYPE_ITEM: {
                OvenFunctionStep step = getData().get(position);
                // Read mode hides the delete button.
                holder.setGone(R.id.iv_del);
                holder.setText(R.id.tv_step, String.format("第%d段", position + 1));
                holder.setVisible(R.id.tv_step);
                // A single step needs no step number, so the label is hidden.
                if (getItemCount() == 1) {
                    holder.setGone(R.id.tv_step);
                }
                setCardView(step, holder, position);
                break;
            }

        }

    }

    private void setCardView(OvenFunctionStep step, BaseViewHolder holder, int position) {
        // Only positions 0 to 2 set a card background, each a different one.
        if (position == 0) {
            holder.setBackgroundResource(R.id.cl_card_content, R.drawable.bg_cooking_card_run);
        }
        if (position == 1) {
            holder.setBackgroundResource(R.id.cl_card_content, R.drawable.bg_cooking_card_run_2);
        }
        if (position == 2) {
            holder.setBackgroundResource(R.id.cl_card_content, R.drawable.bg_cooking_card_run_3);
        }
        holder.setVisible(R.id.group_temp_top);
        ImageView iv_heat_type = holder.getView(R.id.iv_heat_type);
        // Made visible first because the unknown-mode branch below hides it and holders are
        // reused.
        iv_heat_type.setVisibility(View.VISIBLE);
        ImageView iv_fan = holder.getView(R.id.iv_fan);
        // Duration is in minutes: 90 gives 5400 seconds, shown as 01:30:00.
        int second = step.duration * 60;
        int h = second / 60 / 60;
        int m = second / 60 - h * 60;
        int s = second % 60;
        holder.setText(R.id.tv_time,
                String.format("%02d:%02d:%02d", h, m, s));
        if ("0".equals(step.warmMode)) {
            iv_heat_type.setImageResource(R.mipmap.ic_heat_all);
            holder.setText(R.id.tv_tag_top, "上管");
            holder.setText(R.id.tv_temp_top, String.valueOf(step.topTubeTemp));
            holder.setText(R.id.tv_temp_bottom, String.valueOf(step.bottomTubeTemp));
            holder.setVisible(R.id.group_temp_bottom);
        } else if ("1".equals(step.warmMode)) {
            iv_heat_type.setImageResource(R.mipmap.ic_heat_up);
            holder.setText(R.id.tv_tag_top, "上管");
            holder.setText(R.id.tv_temp_top, String.valueOf(step.topTubeTemp));
            holder.setGone(R.id.group_temp_bottom);

        } else if ("2".equals(step.warmMode)) {
            iv_heat_type.setImageResource(R.mipmap.ic_heat_down);
            holder.setGone(R.id.group_temp_bottom);
            holder.setText(R.id.tv_tag_top, "下管");
            holder.setText(R.id.tv_temp_top, String.valueOf(step.bottomTubeTemp));
        } else {
            iv_heat_type.setVisibility(View.GONE);
        }
        if ("0".equals(step.windMode)) {
            iv_fan.setImageResource(R.mipmap.ic_fan_heat);
            // The fan icon is made visible again because the last branch hides it on reused
            // holders.
            iv_fan.setVisibility(View.VISIBLE);
            if (!"0".equals(step.warmMode) && !"1".equals(step.warmMode) && !"2".equals(step.warmMode)) {
                holder.setGone(R.id.group_temp_bottom);
                holder.setText(R.id.tv_tag_top, "热风");
                holder.setText(R.id.tv_temp_top, String.valueOf(step.windTemp));

            }
        } else if ("1".equals(step.windMode))
        {
            iv_fan.setImageResource(R.mipmap.ic_fan);
            iv_fan.setVisibility(View.VISIBLE);
            // Fan mode with no tube mode hides both temperature groups.
            if (!"0".equals(step.warmMode) && !"1".equals(step.warmMode) && !"2".equals(step.warmMode)) {
                holder.setGone(R.id.group_temp_bottom);
                holder.setGone(R.id.group_temp_top);
            }
        } else {
            iv_fan.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemType(int position) {
        int count = getData().size();

        if (isEdit()) {
            // Example in edit mode with 2 steps: positions 0 and 1 are edit rows, and position 2
            // is the add row.
            return position < count ? TYPE_ITEM_EDIT : TYPE_ITEM_ADD;
        } else {
            return TYPE_ITEM;
        }
    }


    @Override
    public int getItemCount() {
        int count = super.getItemCount();
        // The add row appears only below three steps: 2 steps give 3 rows, and 3 steps give 3 rows
        // with no add row.
        if (isEdit() && count < 3) {
            count += 1;
        }
        return count;
    }

    public boolean isEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
        notifyDataSetChanged();
    }
}
