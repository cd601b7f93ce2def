/*
 * Lists Bluetooth search results, showing a result's name when the item is a SearchResult and the
 * circular image from the pic given at construction.
 */
package com.fenlalia.app.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.inuker.bluetooth.library.search.SearchResult;
import com.fenlalia.app.R;
import com.fenlalia.app.utils.GlideUtils;
import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.base.BaseViewHolder;

public class SearchBluetoothDeviceAdapter extends BaseAdapter {
    String pic = "";

    public SearchBluetoothDeviceAdapter(String pic) {
        this.pic = pic;
    }

    @Override
    public BaseViewHolder onCreateView(ViewGroup parent, int viewType) {
        return BaseViewHolder.create(parent,R.layout.recycle_item_device);
    }

    @Override
    public void onBindView(BaseViewHolder holder, int index) {
        // Only SearchResult items set the name text, while every row loads the same pic.
        Object item = getData().get(index);
        if(item instanceof SearchResult){
            holder.setText(R.id.tv_name,((SearchResult) item).getName());
        }
        ImageView iv_pic = (ImageView) holder.getView(R.id.iv_pic);
        GlideUtils.showCircle(holder.getContext(),pic,iv_pic);
    }
}
