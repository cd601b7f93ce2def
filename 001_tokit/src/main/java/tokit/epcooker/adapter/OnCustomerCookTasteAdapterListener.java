/*
 * Callback for a tap on a Taste in a CustomerCookTasteAdapter.
 */
package tokit.epcooker.adapter;

import tokit.net.bean.epc.Taste;

public interface OnCustomerCookTasteAdapterListener {
    void onItemClick(CustomerCookTasteAdapter adapter, Taste taste);
}
