/*
 * Lists up to three function steps, each with its duration and temperature value, and adds an
 * extra add row in edit mode while there are fewer than three. In edit mode, tapping a step sends
 * it to the listener, and its delete icon removes it from the list; tapping the add row sends
 * null. Binding stores each step's position in its tag, and updateList uses that tag to replace
 * the step at that index. So updateList only hits the right row for a step that has been bound at
 * its current position.
 */
package tokit.soven.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.core.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import tokit.net.bean.FunctionStep;
import tokit.soven.R;
import tokit.soven.listener.OnItemClickListener;

public class CustomFunctionAdapter extends RecyclerView.Adapter {
    private static final int TYPE_FUNCTION = 1;
    private static final int TYPE_ADD = 2;
    /**
     * Controls delete icons, click handling and whether the add row is counted.
     */
    private boolean isEdit = false;
    private List<FunctionStep> list = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    /**
     * A null list is ignored and the current list is kept; otherwise the given list is stored as
     * is.
     */
    public void setList(List<FunctionStep> list) {
        if (list != null) {
            this.list = list;
            notifyDataSetChanged();
        }
    }

    /**
     * Appends without a size check; once the list reaches three, getItemCount stops adding the add
     * row.
     */
    public void addList(FunctionStep functionStep) {
        if (functionStep != null) {
            this.list.add(functionStep);
            notifyDataSetChanged();
        }
    }

    public void updateList(FunctionStep functionStep) {
        if (functionStep != null) {
            // Uses the tag set in onBindViewHolder; a step bound at position 1 replaces list
            // element 1, and a tag outside the list size throws.
            this.list.set(functionStep.tag, functionStep);
            notifyDataSetChanged();
        }
    }

    public List<FunctionStep> getList() {
        return list;
    }

    /**
     * Every row is rebound so delete icons, step labels and the add row appear or disappear at
     * once.
     */
    public void setEdit(boolean edit) {
        this.isEdit = edit;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case TYPE_FUNCTION:
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.so_layout_item_function, viewGroup, false);
                holder = new CustomFunctionVH(view);
                break;
            // Any type other than TYPE_FUNCTION, so only TYPE_ADD in practice, gets the add layout
            // in a plain holder.
            default:
                View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.so_recycle_item_custom_function_add, viewGroup, false);
                holder = new BaseViewHolder(inflate);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof CustomFunctionVH) {
            final FunctionStep functionStep = list.get(i);
            // Records the current position for later use by updateList; it changes whenever a
            // deletion shifts the rows.
            functionStep.tag = i;
            CustomFunctionVH customFunctionVH = (CustomFunctionVH) viewHolder;
            if (isEdit) {
                customFunctionVH.functionStep.setVisibility(View.VISIBLE);
                customFunctionVH.functionDelete.setVisibility(View.VISIBLE);
                customFunctionVH.functionDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes by object rather than by index, and the full refresh rebinds
                        // every row so the numbers and tags move up.
                        list.remove(functionStep);
                        notifyDataSetChanged();
                    }
                });
                customFunctionVH.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Listeners set during edit mode are not cleared when editing ends, so
                        // this check stops those clicks from reaching the listener afterwards.
                        if (isEdit) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onSuccess(functionStep);
                            }
                        }
                    }
                });
            } else {
                // Outside edit mode a single step hides its step label, because there is nothing
                // to number.
                if (list.size() == 1) {
                    customFunctionVH.functionStep.setVisibility(View.GONE);
                } else {
                    customFunctionVH.functionStep.setVisibility(View.VISIBLE);
                }
                customFunctionVH.functionDelete.setVisibility(View.GONE);
            }

            // The label uses 1-based numbering, so position 0 shows step 1.
            String str = String.format(customFunctionVH.functionStep.getContext().getResources().getString(R.string.so_fire_step_str), String.valueOf(i + 1));
            customFunctionVH.functionStep.setText(str);

            customFunctionVH.functionDuration.setText(functionStep.getDuration());
            customFunctionVH.functionTemp.setText(String.valueOf(functionStep.value));

            // Positions 0, 1 and 2 each get their own background.
            if(i == 0){
                customFunctionVH.itemView.setBackgroundResource(R.drawable.so_item_function_bg);
            } else if(i == 1) {
                customFunctionVH.itemView.setBackgroundResource(R.drawable.so_item_function_bg2);
            } else if(i == 2) {
                customFunctionVH.itemView.setBackgroundResource(R.drawable.so_item_function_bg3);
            }
        } else if (viewHolder instanceof BaseViewHolder) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(onItemClickListener != null) {
                        // Null tells the listener the add row was tapped, not an existing step.
                        onItemClickListener.onSuccess(null);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // In edit mode with two steps this returns 3, and the third row is the add row; with three
        // steps it stays 3 and there is no add row.
        int i = list.size();
        if (isEdit && i < 3) {
            i++;
        }
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the same condition as getItemCount, so the last row is the add row exactly when the
        // count was raised by one.
        boolean isAdd = isEdit && list.size() < 3 && position == getItemCount() - 1;
        return isAdd ? TYPE_ADD : TYPE_FUNCTION;
    }

    public class CustomFunctionVH extends RecyclerView.ViewHolder {
        private TextView functionStep;
        private ImageView functionDelete;
        private TextView functionTemp;
        private TextView functionDuration;

        public CustomFunctionVH(View itemView) {
            super(itemView);
            functionStep = itemView.findViewById(R.id.tv_custom_function_step);
            functionDelete = itemView.findViewById(R.id.iv_custom_function_step_delete);
            functionTemp = itemView.findViewById(R.id.tv_function_temp);
            functionDuration = itemView.findViewById(R.id.tv_function_duration);
        }
    }
}
