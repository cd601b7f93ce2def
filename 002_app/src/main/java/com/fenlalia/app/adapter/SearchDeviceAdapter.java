/*
 * Lists found devices, labelling each row with the product name from setProName followed by the
 * last four characters of the device address.
 */
package com.fenlalia.app.adapter;

import android.view.ViewGroup;

import com.fenlalia.app.R;
import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.utils.CookUtils;

public class SearchDeviceAdapter extends BaseAdapter {

    /**
     * Shared prefix for every row. setProName does not refresh the list, so rows that are already
     * bound keep the old value.
     */
    private String proName;

    @Override
    public BaseViewHolder onCreateView(ViewGroup parent, int viewType) {
        return BaseViewHolder.create(parent, R.layout.recycle_item_device);
    }

    public void setProName(String proName) {
        this.proName = proName;
    }

    @Override
    public void onBindView(BaseViewHolder holder, int index) {
        Object o = getData().get(index);
        // Items that are not CDevice are skipped, and the row's text is left as it was.
        if (o instanceof CDevice) {
            CDevice device = (CDevice) o;

            String mac = device.getAddress();
            if (mac != null) {
                // Colons are stripped first so that only address digits remain. A 17-character
                // address becomes 12 characters, and the range 8 to 12 is then passed to
                // CookUtils.subString.
                mac = mac.replace(":", "");
                mac = CookUtils.subString(mac, mac.length() - 4, mac.length());
            }
            holder.setText(R.id.tv_name, proName + " " + mac);
        }
    }
}
