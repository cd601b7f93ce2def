/*
 * Callback for a tap on a Material in a CustomerCookMaterialAdapter.
 */
package tokit.epcooker.adapter;

import tokit.net.bean.epc.Material;

public interface OnCustomerCookMaterialAdapterListener {
    void onItemClick(CustomerCookMaterialAdapter adapter, Material material);
}
