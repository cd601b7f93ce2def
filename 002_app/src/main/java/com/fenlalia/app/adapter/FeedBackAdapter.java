/*
 * Shows the pictures picked for a feedback form as thumbnails with delete buttons, followed by an
 * add-photo tile while fewer than five pictures are present. Positions inside the data list use
 * view type 0, and the single trailing position uses type 1. The add tile's click behaviour comes
 * from setOnClickListener. addPic and removePic add or remove pictures, and each one redraws the
 * whole list.
 */
package com.fenlalia.app.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenlalia.app.R;
import com.fenlalia.app.utils.GlideUtils;
import com.fenlalia.app.utils.Utils;
import com.fenlalia.core.base.BaseViewHolder;

import java.util.ArrayList;

public class FeedBackAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private ArrayList<String> data;
    private View.OnClickListener onClickListener;

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Type 0 inflates the picture row. Type 1 builds the add tile in code as a 100dp square
        // ImageView with 9dp margins.
        BaseViewHolder holder = null;
        switch (viewType) {
            case 0:
                holder = BaseViewHolder.create(parent, R.layout.recycle_item_feedback_pic);
                break;
            case 1:
                ImageView view = new ImageView(parent.getContext());
                int width = Utils.dipToPx(parent.getContext(), 100);
                int pd = Utils.dipToPx(parent.getContext(), 9);
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(width, width);
                params.setMargins(pd, pd, pd, pd);
                view.setLayoutParams(params);
                view.setImageResource(R.mipmap.icon_add_photo);
                holder = new BaseViewHolder(view);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {

        switch (getItemViewType(position)) {
            case 0:
                String str = getData().get(position);
                ImageView imageView = holder.getView(R.id.iv_pic);
                GlideUtils.showUrl(imageView.getContext(), str, imageView);
                holder.getView(R.id.iv_del).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read again at click time because earlier removals shift
                        // rows; NO_POSITION means the holder is no longer bound.
                        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                            removePic(holder.getAdapterPosition());
                        }
                    }
                });
                break;
            case 1:
                // The listener is attached only when one exists, so a listener set after the tile
                // was bound takes effect at the next bind.
                if (onClickListener != null) {
                    holder.itemView.setOnClickListener(onClickListener);
                }
                break;
        }
    }


    @Override
    public int getItemViewType(int position) {

        // Any position past the last picture is the add tile. With 3 pictures, positions 0 to 2
        // are type 0 and position 3 is type 1.
        return position >= getData().size() ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // Caps the add tile. With 4 pictures the count is 5, the four pictures plus the tile; with
        // 5 or more it equals the picture count and no tile is shown. Nothing here stops more than
        // five from being added.
        return getData().size() >= 5 ? getData().size() : getData().size() + 1;
    }

    /**
     * Creates the list on first use, so callers and counts never see null; a setData(null) is
     * replaced by an empty list on the next call.
     */
    public ArrayList<String> getData() {
        if (data == null) {
            data = new ArrayList<>();
        }
        return data;
    }

    public void setData(ArrayList<String> data) {
        // The list is stored by reference and no notify is sent, so the caller must refresh the
        // view itself.
        this.data = data;
    }

    public void addPic(String picPath) {
        getData().add(picPath);
        notifyDataSetChanged();
    }

    public void addPic(ArrayList<String> picPath) {
        getData().addAll(picPath);
        notifyDataSetChanged();
    }

    public void removePic(int position) {
        getData().remove(position);
        notifyDataSetChanged();
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

}
