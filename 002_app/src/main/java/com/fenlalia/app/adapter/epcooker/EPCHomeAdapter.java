/*
 * Binds a list of mixed function tiles from BaseAdapter's data, all with one layout. A
 * DeviceFunction tile shows a circular image loaded through GlideUtils and its name. A
 * CustomFunction tile shows its name with the first character as a text icon. A shared
 * device-empty flag dims every tile, and isCustomerOverCount reports when custom entries reach a
 * limit of 20.
 */
package com.fenlalia.app.adapter.epcooker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.bean.CustomFunction;
import com.fenlalia.app.bean.DeviceFunction;
import com.fenlalia.app.utils.GlideUtils;
import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.utils.CookUtils;

import java.util.List;

public class EPCHomeAdapter extends BaseAdapter {
    /**
     * When true, every bound tile's name, icon and picture are drawn at 0.4 alpha instead of 1.
     */
    private boolean isDeviceEmpty;
    private Context mContext;

    public EPCHomeAdapter(Context context) {
        mContext = context;
    }

    @Override
    public BaseViewHolder onCreateView(ViewGroup parent, int viewType) {
        return BaseViewHolder.create(parent, R.layout.recycle_item_state);
    }

    @Override
    public void onBindView(BaseViewHolder holder, int position) {
        TextView stateName = holder.getView(R.id.tv_state_name);
        TextView icon = holder.getView(R.id.tv_icon);
        ImageView statePic = holder.getView(R.id.iv_state_pic);
        // Items that are neither function type leave the recycled views as they were, except for
        // the alpha set below.
        Object obj = getData().get(position);
        if (obj instanceof DeviceFunction) {
            DeviceFunction deviceFunction = ((DeviceFunction) obj);
            GlideUtils.showCircle(mContext, deviceFunction.getIcon(), statePic);
            String name = deviceFunction.getFunctionName();
            // A null name keeps the old text but hides it with INVISIBLE, which keeps its space in
            // the layout.
            if (name != null) {
                stateName.setText(name);
            }
            stateName.setVisibility(name != null ? View.VISIBLE : View.INVISIBLE);
            icon.setVisibility(View.INVISIBLE);
            statePic.setVisibility(View.VISIBLE);
        } else if (obj instanceof CustomFunction) {
            CustomFunction customerFunction = (CustomFunction) obj;
            String name = customerFunction.getName();
            if (name != null) {
                // The text icon is built from CookUtils.subString(name, 0, 1), and the picture
                // view is hidden, so text takes the image's place.
                icon.setText(CookUtils.subString(name, 0, 1));
                stateName.setText(name);
            }
            stateName.setVisibility(name != null ? View.VISIBLE : View.INVISIBLE);
            icon.setVisibility(name != null ? View.VISIBLE : View.INVISIBLE);
            statePic.setVisibility(View.INVISIBLE);
        }
        // Alpha is applied after the type branches, so it covers every item kind. For example,
        // isDeviceEmpty true gives 0.4 on all three views.
        stateName.setAlpha(!isDeviceEmpty ? 1 : 0.4f);
        icon.setAlpha(!isDeviceEmpty ? 1 : 0.4f);
        statePic.setAlpha(isDeviceEmpty ? 0.4f : 1);
    }

    public void setDeviceEmpty(boolean isEmpty) {
        this.isDeviceEmpty = isEmpty;
        // A full refresh is needed because the alpha of every tile depends on this flag.
        notifyDataSetChanged();
    }

    public boolean isDeviceEmpty(){
        return isDeviceEmpty;
    }

    /**
     * Counts only CustomFunction entries, and returns true at 20 or more. A null or empty list
     * gives false.
     */
    public boolean isCustomerOverCount() {
        List<Object> data = getData();
        boolean isOverCount = false;
        if (data != null && !data.isEmpty()) {
            int customerCount = 0;
            for (int i = 0; i < data.size(); i++) {
                Object obj = data.get(i);
                if (obj instanceof CustomFunction) {
                    customerCount++;
                }
            }
            if (customerCount >= 20) {
                isOverCount = true;
            }
        }
        return isOverCount;
    }
}
