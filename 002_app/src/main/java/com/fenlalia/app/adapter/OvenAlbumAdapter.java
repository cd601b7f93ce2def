/*
 * Binds per-device album rows, each showing a device name, a picture count and at most two square
 * thumbnails from that device's album list. Row i takes its name from the devices list at the same
 * index as data item i, so setDevices must be called first with a list aligned to the data and at
 * least as long. Thumbnail width is computed when a holder is created, and is used when the
 * thumbnail views are first added to a holder.
 */
package com.fenlalia.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.bean.DeviceOvenAlbum;
import com.fenlalia.app.bean.OvenAlbum;
import com.fenlalia.app.utils.GlideUtils;
import com.fenlalia.app.utils.Utils;
import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.iot.device.CDevice;

import java.util.List;

public class OvenAlbumAdapter extends BaseAdapter<DeviceOvenAlbum> {

    /**
     * Must be index-aligned with getData(); a null list or a shorter list makes the bind throw.
     */
    private List<CDevice> devices;
    /**
     * Side of each square thumbnail in pixels, set in onCreateView; it stays 0 until the first
     * holder is created.
     */
    private int item_width = 0;

    public void setDevices(List<CDevice> devices) {
        this.devices = devices;
    }

    @Override
    public BaseViewHolder onCreateView(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Half of the screen width less Utils.dipToPx(context, 73): on a 1080px screen where that
        // call returns 219, each thumbnail is (1080 - 219) / 2 = 430px with integer division.
        item_width = (screenWidth - Utils.dipToPx(context, 73)) / 2;
        return BaseViewHolder.create(parent, R.layout.recycle_item_oven_album);
    }

    @Override
    public void onBindView(BaseViewHolder holder, int position) {
        DeviceOvenAlbum deviceOvenAlbum = getData().get(position);
        holder.setText(R.id.tv_name, devices.get(position).getName());
        holder.setText(R.id.tv_num, String.valueOf(deviceOvenAlbum.countPics));

        LinearLayout ll_content = (LinearLayout) holder.getView(R.id.ll_content);
        Context context = holder.getContext();
        // The two thumbnail views are added only once per holder and reused on later binds; the
        // second has a 13dp left margin.
        if (ll_content.getChildCount() == 0) {
            View child_1 = View.inflate(context, R.layout.recycle_item_oven_pic, null);
            View child_2 = View.inflate(context, R.layout.recycle_item_oven_pic, null);
            LinearLayout.LayoutParams param_1 =
                    new LinearLayout.LayoutParams(item_width, item_width);
            LinearLayout.LayoutParams param_2 =
                    new LinearLayout.LayoutParams(item_width, item_width);
            param_2.leftMargin = Utils.dipToPx(context, 13);

            ll_content.addView(child_1, param_1);
            ll_content.addView(child_2, param_2);
        }


        List<OvenAlbum> childList = deviceOvenAlbum.ovenAlbumList;
        int count = 0;
        if (childList != null) {
            count = childList.size();
        }

        // There are always exactly two slots. With one picture the second slot is hidden, with
        // none or a null list both are, and pictures beyond two are not shown.
        for (int i = 0; i < 2; i++) {
            View child = ll_content.getChildAt(i);
            if (i < count) {
                child.setVisibility(View.VISIBLE);
                setChildData(child, childList.get(i));
            } else {
                child.setVisibility(View.GONE);
            }
        }

    }

    private void setChildData(View child, OvenAlbum ovenAlbum) {
        ImageView pic = (ImageView) child.findViewById(R.id.iv_pic);
        TextView tv_time = (TextView) child.findViewById(R.id.tv_time);

        Context context = child.getContext();
        GlideUtils.showUrl(context, ovenAlbum.coverImg, pic);

        // Only type '1' items show a time label, formatted from duration by Utils.secondToStr;
        // other items hide it so a reused view drops a stale label.
        if ("1".equals(ovenAlbum.type)) {
            tv_time.setVisibility(View.VISIBLE);
            tv_time.setText(Utils.secondToStr(ovenAlbum.duration));
        } else {
            tv_time.setVisibility(View.GONE);
        }
    }
}
