/*
 * Callbacks from DeviceShowSortAdapter: a sort press gives the row's view holder, and a delete
 * press gives its position.
 */
package tokit.epcooker.adapter;

import com.fenlalia.core.base.BaseViewHolder;

public interface OnDeviceShowSortAdapterListener {
    void onSortClick(DeviceShowSortAdapter adapter, BaseViewHolder baseViewHolder);
    void onDeleteClick(DeviceShowSortAdapter adapter, int position);
}
