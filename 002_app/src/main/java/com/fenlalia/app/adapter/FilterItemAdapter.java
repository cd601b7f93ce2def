/*
 * Lists video filters from the PLBuiltinFilter array as icon rows, decoding each icon bitmap from
 * the app assets at bind time. In type 0 the list starts with a "None" entry, filter names are
 * shown and the tapped row gets a selection mark, so adapter position p maps to filter p-1. In any
 * other type, position p maps straight to filter p, with no names and no mark. A tap hands the
 * chosen filter, or null for "None", to the OnItemClickListener.
 */
package com.fenlalia.app.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiniu.pili.droid.shortvideo.PLBuiltinFilter;
import com.fenlalia.app.R;
import com.fenlalia.app.widget.listener.OnItemClickListener;

import java.io.IOException;
import java.io.InputStream;

public class FilterItemAdapter extends RecyclerView.Adapter {

    /**
     * Null until provided; getItemCount reports 0 while it is null.
     */
    private PLBuiltinFilter[] mFilters;
    private OnItemClickListener onItemClickListener;
    // 0: with a leading "None" entry, names and selection mark; otherwise icons only
    private int type = 0;
    /**
     * Holds the adapter position of the marked row, not a filter index; position 0 marks "None" in
     * type 0.
     */
    private int selectPosition = 0;


    public FilterItemAdapter(PLBuiltinFilter[] filters) {
        this.mFilters = filters;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * A null array is ignored and the current filters stay.
     */
    public void setmFilters(PLBuiltinFilter[] mFilters) {
        if (mFilters != null) {
            this.mFilters = mFilters;
            notifyDataSetChanged();
        }
    }

    /**
     * The type changes both the position mapping and the item count, so every row is redrawn.
     */
    public void setType(int type) {
        this.type = type;
        this.notifyDataSetChanged();
    }

    public int getType() {
        return type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_item_filter, parent, false);
        return new FilterVH(view);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final FilterVH filterVH = (FilterVH) holder;
        // The selection mark is hidden first because a recycled holder keeps the mark from its
        // previous row.
        filterVH.tv_select_filter.setVisibility(View.GONE);
        try {

            if (position == 0) {
                if (type == 0) {
                    filterVH.name.setText("None");
                    // The "None" icon comes from the asset "none.png", and its click reports null
                    // as the filter.
                    InputStream is = filterVH.itemView.getContext().getAssets().open("none.png");
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    filterVH.icon.setImageBitmap(bitmap);
                    filterVH.icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (type == 0) {
                                selectPosition = position;
                                notifyDataSetChanged();
                            }
                            if (onItemClickListener != null) {
                                onItemClickListener.onSuccess(null);
                            }
                        }
                    });
                    if (selectPosition == position) {
                        filterVH.tv_select_filter.setVisibility(View.VISIBLE);
                    } else {
                        filterVH.tv_select_filter.setVisibility(View.GONE);
                    }
                    // Returns early so the filter lookup below, which would read mFilters[-1] for
                    // this row, is skipped.
                    return;
                } else {
                    // In other types, position 0 is an ordinary filter, so only the name is
                    // cleared and binding continues.
                    filterVH.name.setText("");
                }
            }
            PLBuiltinFilter filter = null;
            if (type == 0) {
                // Shifted by one for the leading "None" row: position 3 shows mFilters[2].
                filter = mFilters[position - 1];
                filterVH.name.setText(filter.getName());
                if (selectPosition == position) {
                    filterVH.tv_select_filter.setVisibility(View.VISIBLE);
                } else {
                    filterVH.tv_select_filter.setVisibility(View.GONE);
                }
            } else {
                filter = mFilters[position];
                filterVH.name.setText("");
            }

            // The icon is read from the filter's asset path on every bind. An IOException is only
            // printed, and the row is left without the new icon and click handler.
            InputStream is = filterVH.itemView.getContext().getAssets().open(filter.getAssetFilePath());
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            filterVH.icon.setImageBitmap(bitmap);
            final PLBuiltinFilter finalFilter = filter;
            filterVH.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection is tracked only in type 0. notifyDataSetChanged rebinds all rows,
                    // so the old mark is cleared and the new one is shown.
                    if (type == 0) {
                        selectPosition = position;
                        notifyDataSetChanged();
                    }
                    if (onItemClickListener != null) {
                        onItemClickListener.onSuccess(finalFilter);
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {

        // Type 0 adds the "None" row, so 10 filters give 11 items. Other types give 10, and a null
        // array gives 0.
        return mFilters != null ? type == 0 ? mFilters.length + 1 : mFilters.length : 0;
    }

    /**
     * Inner holder that looks up the icon, name and selection mark views once per inflated row.
     */
    public class FilterVH extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView name;
        private TextView tv_select_filter;

        public FilterVH(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            tv_select_filter = itemView.findViewById(R.id.tv_select_filter);
        }
    }

}
