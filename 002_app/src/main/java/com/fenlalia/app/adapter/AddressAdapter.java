/*
 * Lists one level of an address choice, picked by type, with a section title above the first row
 * only. For type 2, setData also inserts a "not selected" entry at the head of the list. A tap
 * hands the row's position to the listener, so for type 2 position 0 is the inserted entry and the
 * real items start at 1.
 */
package com.fenlalia.app.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlalia.app.BuglyTinkerApplicarion;
import com.fenlalia.app.R;
import com.fenlalia.app.bean.AddressListInfo;
import com.fenlalia.app.widget.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressVH> {

    /**
     * Starts empty so getItemCount and binding work before setData is called.
     */
    private List<AddressListInfo> data = new ArrayList<>();

    /**
     * Call setType before this, because addFirstItem reads type. The caller's list is kept and, for
     * type 2, changed in place.
     */
    public void setData(List<AddressListInfo> result) {
        if (result != null) {
            data = result;
            addFirstItem(result);
            notifyDataSetChanged();
        }
    }

    /**
     * The inserted entry sets only districtName, to the not_select string, because type 2 rows
     * display districtName.
     */
    private void addFirstItem(List<AddressListInfo> result) {
        if (type == 2) {
            AddressListInfo info = new AddressListInfo();
            info.districtName = BuglyTinkerApplicarion.context.getResources().getString(R
                    .string.not_select);
            result.add(0, info);
        }
    }

    private OnItemClickListener onItemClickListener;


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    /**
     * With 0 rows show provinceName, with 1 cityName and with 2 districtName. It defaults to 0 and
     * is read both by addFirstItem and during binding.
     */
    private int type;

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    @NonNull
    @Override
    public AddressVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .recycle_item_address, parent, false);
        return new AddressVH(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull AddressVH holder, final int position) {
        AddressListInfo info = data.get(position);
        // The title acts as a section header: it shows only on the first row and is hidden again
        // on recycled holders.
        if (position == 0) {
            holder.tv_title.setVisibility(View.VISIBLE);
        } else {
            holder.tv_title.setVisibility(View.GONE);
        }

        // Each level shows a different name field and a different title string.
        if (type == 0) {
            holder.tv_address_name.setText(info.provinceName);
            holder.tv_title.setText(R.string.province);
        } else if (type == 1) {
            holder.tv_address_name.setText(info.cityName);
            holder.tv_title.setText(R.string.area);
        } else if (type == 2) {
            holder.tv_address_name.setText(info.districtName);
            holder.tv_title.setText(R.string.street);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // Passes the position rather than the item, so the listener looks the item up
                    // in the same list it passed to setData.
                    onItemClickListener.onSuccess(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class AddressVH extends RecyclerView.ViewHolder {

        private TextView tv_title, tv_address_name;

        public AddressVH(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_address_name = (TextView) itemView.findViewById(R.id.tv_address_name);
        }
    }
}
